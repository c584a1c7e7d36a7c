/*
 * Starts Chartboost with the app id and signature and mirrors the activity lifecycle into it. The
 * activity stored by onInitialize is the one passed to each later pause, stop, start, resume and
 * destroy call, while reports, purchases and offers are ignored.
 */
package com.g5e.xpromo;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

class ChartboostBloatware implements IActivityListener {
    @Override
    public void onInitialize(Activity activity) {
        Chartboost.startWithAppId(activity, m_appId, m_appSig);

        Chartboost.onCreate(activity);
        m_activity = activity;
    }

    @Override
    public void onReport(long timestamp, String type, String[] values) {
    }

    @Override
    public void onSuspend() {
        // Suspend pauses and then stops; resume runs the same steps in reverse, starting and then
        // resuming.
        Chartboost.onPause(m_activity);
        Chartboost.onStop(m_activity);
    }

    @Override
    public void onResume() {
        Chartboost.onStart(m_activity);
        Chartboost.onResume(m_activity);
    }

    @Override
    public void onShutdown() {
        Chartboost.onDestroy(m_activity);
    }

    @Override
    public void onPurchase(Object data, String signature, int type, String purchaseToken) {
    }

    @Override
    public void onShowOffer(String url) {
    }

    ChartboostBloatware(String appId, String appSig) {
        m_appId = appId;
        m_appSig = appSig;
    }

    private Activity m_activity;

    final String m_appId;
    final String m_appSig;
}
