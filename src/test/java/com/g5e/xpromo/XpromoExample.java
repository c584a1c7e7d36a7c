/*
 * Drives every xpromo adapter through one full lifecycle against a local HTTP server, so that
 * tracking requests and adapter log lines can be watched on standard output. The server starts
 * first, and its port goes into the application metadata before any adapter initializes. Each
 * adapter then gets the same calls from initialize to shutdown, and the test waits before stopping
 * the server.
 */
package com.g5e.xpromo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import com.g5e.KDNativeActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Does the native engine's part: creates each adapter and drives it (see README). */
@RunWith(RobolectricTestRunner.class)
public class XpromoExample {
    @Test
    public void run() throws Exception {
        // Sending Robolectric's log to standard output makes the adapters' log lines visible while
        // the example runs.
        ShadowLog.stream = System.out;
        // Port 0 lets the system pick a free port, which is read back when the tracking URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            System.out.println("tracking server received: " + exchange.getRequestURI());
            // A response length of -1 sends a 200 with no body, so each request is answered and
            // closed at once.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        Activity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        // The tracking URL is written into the metadata before any adapter is created, so
        // initialization already sees the local server.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.g5e").applicationInfo.metaData.putString("ELLENO_TRACKING_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/t");
        // Gives the device an ANDROID_ID, so adapters that read it get a fixed value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5d3c0a11e2f4b697");
        Bundle purchase = new Bundle();
        purchase.putString("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\"}");
        purchase.putString("INAPP_DATA_SIGNATURE", "signature");
        // Each adapter runs the whole sequence from onInitialize to onShutdown before the next one
        // starts.
        for (IActivityListener adapter : new IActivityListener[] { new AdjustBloatware("adjust-key", true, "token"), new ChartboostBloatware("app", "sig"),
                new EllenoBloatware("elleno-key", true), new FlurryBloatware("flurry-key", true), new HasOffersBloatware("mat-key", true, null),
                new PushwooshBloatware("pw-app"), new SwrveBloatware(1, "swrve-key", "udid") }) {
            adapter.onInitialize(activity);
            adapter.onResume();
            adapter.onPurchase(purchase, "gems", 199, "token");
            adapter.onReport(System.currentTimeMillis(), "inapp_purchase", new String[] { "product", "gems", "price", "1.99" });
            adapter.onShowOffer("offer");
            adapter.onSuspend();
            adapter.onShutdown();
        }
        // The pause gives background sends time to reach the server, and idling the main looper
        // runs whatever the adapters posted, before the server stops.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        server.stop(0);
    }
}
