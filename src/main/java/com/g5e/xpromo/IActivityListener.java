package com.g5e.xpromo;

import android.app.Activity;

/**
 * What the native engine calls on each cross-promotion adapter: the activity's life, reports,
 * purchases and offers.
 */
interface IActivityListener {
    void onInitialize(Activity activity);

    void onReport(long timestamp, String type, String[] values);

    void onSuspend();

    void onResume();

    void onShutdown();

    /**
     * data's type is not fixed by this interface.
     */
    void onPurchase(Object data, String signature, int type, String purchaseToken);

    void onShowOffer(String url);
}
