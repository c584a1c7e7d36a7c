/*
 * Turns tracking events into URLs: the event name, the app's package and any extra name/value
 * pairs become the query string. It then sends them one at a time, in order, through
 * URLUploadRequest. queueEvent appends to the shared queue and calls sendNext, which starts a
 * request for the head unless one is already running. The callback removes the head only on
 * SUCCESS and then sends the next. A failed head stays first and is retried only when a later
 * event is queued. Every access to the list and to sSending happens under sQueue's lock.
 */
package com.elleno.asotracking;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class EllenoTrackingManager {
    public enum PurchaseEvent { EVENT1 }

    /** The application's meta-data that replaces BASE_URL where it is set. */
    static final String URL_SETTING = "ELLENO_TRACKING_URL";
    private static final String BASE_URL = "https://tracking.example/track";

    private static boolean sDebugModeEnabled = false;
    /** Events not yet delivered, oldest first; the first one is sent, one at a time. */
    private static final List<URL> sQueue = new ArrayList<URL>();
    /**
     * True while the head's request runs; it is read and written only under sQueue's lock, so at
     * most one request is ever in flight.
     */
    private static boolean sSending = false;

    private EllenoTrackingManager() {
    }

    public static void initialize(Application application) {
        new ForegroundTesterActivityLifecycle(application);
    }

    public static void setDebugModeEnabled(boolean enabled) {
        sDebugModeEnabled = enabled;
    }

    static void logDebug(String message) {
        if (sDebugModeEnabled) {
            Log.d("EllenoTracking", message);
        }
    }

    public static void uploadPurchase(Context context, PurchaseEvent event, double price, String currency) {
        // Example: EVENT1 at 4.99 in "USD" adds purchase_event=EVENT1, price=4.99 and currency=USD
        // after event=purchase and the app's package.
        queueEvent(context, "purchase", "purchase_event", event.name(), "price", String.valueOf(price), "currency", currency);
    }

    /** Queues the event with the app's package and the given name/value pairs, then sends what is queued. */
    static void queueEvent(Context context, String event, String... values) {
        URLParameters parameters = new URLParameters();
        String baseURL = BASE_URL;
        try {
            parameters.add("event", event);
            parameters.add("app", context.getPackageName());
            // Pairs are taken two at a time, so an odd trailing name with no value is dropped;
            // three values add only the first pair.
            for (int i = 0; i + 1 < values.length; i += 2) {
                parameters.add(values[i], values[i + 1]);
            }
            // With no meta-data, or no ELLENO_TRACKING_URL key in it, the default base URL stays.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                baseURL = metaData.getString(URL_SETTING, BASE_URL);
            }
            URL url = new URL(baseURL + "?" + parameters.queryString());
            logDebug("Queued tracking event: " + url);
            synchronized (sQueue) {
                sQueue.add(url);
            }
        } catch (UnsupportedEncodingException | PackageManager.NameNotFoundException | MalformedURLException e) {
            // A failed event is logged and not queued, but sendNext still runs so that anything
            // already waiting goes out.
            Log.e("EllenoTracking", "Failed to queue tracking event " + event + ": " + e);
        }
        sendNext();
    }

    /** A SUCCESS leaves the queue and the next one goes; a FAILED one stays first until the next event. */
    private static void sendNext() {
        synchronized (sQueue) {
            if (sSending || sQueue.isEmpty()) {
                return;
            }
            sSending = true;
            // The head is sent but not removed; the callback removes it only once the request
            // reports SUCCESS.
            URLUploadRequest.startRequest(sQueue.get(0), new URLUploadRequest.Callback() {
                @Override
                public void requestDidFinish(URLUploadRequest request) {
                    boolean succeeded = request.getStatus() == URLUploadRequest.Status.SUCCESS;
                    synchronized (sQueue) {
                        // Cleared under the lock, so a later sendNext from any thread can start
                        // the next request.
                        sSending = false;
                        if (succeeded) {
                            sQueue.remove(0);
                        }
                    }
                    if (succeeded) {
                        // Called outside the lock; sendNext takes the lock again and stops once
                        // the queue is empty.
                        sendNext();
                    }
                }
            });
        }
    }
}
