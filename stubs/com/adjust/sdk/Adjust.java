// Stand-in for the Adjust attribution SDK, whose service cannot be had: it logs what it receives.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate(" + config + ")");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent(" + event + ")");
    }

    public static void onResume() {
        Log.i(TAG, "onResume()");
    }

    public static void onPause() {
        Log.i(TAG, "onPause()");
    }
}
