// Stand-in for the Flurry analytics SDK, whose service cannot be had: it logs what it receives.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled(" + enabled + ")");
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init(" + context.getPackageName() + ", " + apiKey + ")");
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "onStartSession()");
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession()");
    }

    /**
     * Returns nothing in this stub, unlike Flurry's, which returns a FlurryEventRecordStatus for
     * the event.
     */
    public static void logEvent(String eventId, boolean timed) {
        Log.i(TAG, "logEvent(" + eventId + ", " + timed + ")");
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "logEvent(" + eventId + ", " + new TreeMap<String, String>(parameters) + ", " + timed + ")");
    }

    public static void endTimedEvent(String eventId) {
        Log.i(TAG, "endTimedEvent(" + eventId + ")");
    }
}
