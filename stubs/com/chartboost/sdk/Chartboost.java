// Stand-in for the Chartboost ad SDK, whose service cannot be had: it logs what it receives.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    private static final String TAG = "Chartboost";

    /**
     * Only logs in this stub, unlike Chartboost's, which starts the SDK session.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.i(TAG, "startWithAppId(" + activity.getLocalClassName() + ", " + appId + ", " + appSignature + ")");
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate(" + activity.getLocalClassName() + ")");
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart(" + activity.getLocalClassName() + ")");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume(" + activity.getLocalClassName() + ")");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause(" + activity.getLocalClassName() + ")");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop(" + activity.getLocalClassName() + ")");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy(" + activity.getLocalClassName() + ")");
    }
}
