// Stand-in for HasOffers' MobileAppTracker SDK, whose measurement server cannot be had: it logs what it receives.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker instance;

    private String packageName;

    private MobileAppTracker(Context context) {
        packageName = context.getPackageName();
    }

    public static void init(Context context, String advertiserId, String conversionKey) {
        Log.i(TAG, "init(" + advertiserId + ", " + conversionKey + ")");
        instance = new MobileAppTracker(context);
    }

    public static MobileAppTracker getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode(" + debug + ")");
    }

    public void setAllowDuplicates(boolean allow) {
        Log.i(TAG, "setAllowDuplicates(" + allow + ")");
    }

    public void setReferralSources(Activity activity) {
        Log.i(TAG, "setReferralSources(" + activity.getCallingPackage() + ")");
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Only logs, unlike the MobileAppTracker SDK, which reports sessions and events to its
     * measurement server.
     */
    public void measureSession() {
        Log.i(TAG, "measureSession(" + packageName + ")");
    }

    public void measureEvent(MATEvent event) {
        Log.i(TAG, "measureEvent(" + packageName + ", " + event + ")");
    }
}
