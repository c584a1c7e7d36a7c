/*
 * Sends in-app purchase revenue to the Elleno tracking SDK. onInitialize initializes it with the
 * application object, applies the debug flag and stores the activity as the context, and onReport
 * does nothing until that context is set.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.content.Context;

import com.elleno.asotracking.EllenoTrackingManager;

/**
 * Reports in-app purchases to Elleno; the api key passed to the constructor is not kept.
 */
class EllenoBloatware implements IActivityListener {
    @Override
    public void onInitialize(Activity activity) {
        EllenoTrackingManager.initialize(activity.getApplication());
        EllenoTrackingManager.setDebugModeEnabled(m_isDebugMode);
        m_context = activity;
    }

    @Override
    public void onReport(long timestamp, String type, String[] values) {
        if (m_context == null)
            return;

        if (type.equals("inapp_purchase")) {
            // With more than two values the last one is the price, so {"a","b","1.99"} gives 1.99;
            // otherwise the price is 0. Every purchase is sent as EVENT1 in USD.
            double price = values.length > 2 ? Double.parseDouble(values[values.length - 1]) : 0;
            EllenoTrackingManager.uploadPurchase(m_context, EllenoTrackingManager.PurchaseEvent.EVENT1, price, "USD");
        }
    }

    @Override
    public void onSuspend() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onShutdown() {
    }

    @Override
    public void onPurchase(Object data, String signature, int type, String purchaseToken) {
    }

    @Override
    public void onShowOffer(String url) {
    }

    EllenoBloatware(String apiKey, boolean isDebugMode) {
        m_isDebugMode = isDebugMode;
    }

    private Context m_context;

    private boolean m_isDebugMode;
}
