/*
 * Connects the app to the Swrve SDK for purchases, level and currency events, in-app message
 * buttons and remote resource attributes. onInitialize gets the shared instance and routes custom
 * button actions to the native onEvent. It then reads a push project id from manifest meta-data
 * and starts Swrve with the app id, key and user id. onPurchase stores a receipt Bundle that the
 * next inapp_purchase report uses. The lifecycle, report and offer methods skip their work while
 * the instance is null, which it is before onInitialize and after onShutdown.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.swrve.sdk.ISwrve;
import com.swrve.sdk.SwrveInstance;
import com.swrve.sdk.SwrveResourceManager;
import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.HashMap;
import java.util.Map;

class SwrveBloatware implements IActivityListener {
    public String getResourceAttribute(String name, String defaultValue) {
        // Returns null, not defaultValue, while there is no instance or no resource manager.
        if (m_swrveInstance != null) {
            SwrveResourceManager resourceManager = m_swrveInstance.getResourceManager();
            if (resourceManager != null) {
                return resourceManager.getAttributeAsString(name, defaultValue, null);
            }
        }
        return null;
    }

    @Override
    public void onInitialize(Activity activity) {
        m_activity = activity;
        m_swrveInstance = SwrveInstance.getInstance();

        m_swrveInstance.setCustomButtonListener(new ISwrveCustomButtonListener() {
            @Override
            public void onAction(String type, String action) {
                SwrveBloatware.this.onEvent(type, action);
            }
        });

        String pushwooshProjectId = "YOUR_GCM_PROJECT_ID";
        try {
            // The meta-data value loses its first character. Any failure, such as missing
            // meta-data or a missing key, keeps the default.
            pushwooshProjectId = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("PW_PROJECT_ID").substring(1);
        } catch (Exception e) {
        }
        Log.i("SwrveBloatware", "GCM Project ID: \"" + pushwooshProjectId + "\"");
        SwrveConfig config = SwrveConfig.withPush(pushwooshProjectId);
        config.setUserId(m_clientUDID);
        m_swrveInstance.onCreate(m_activity, m_appId, m_apiKey, config);
    }

    @Override
    public void onReport(long timestamp, String type, String[] params) {
        if (m_swrveInstance == null)
            return;

        if (params.length == 0)
            return;

        if (type.equals("inapp_purchase")) {
            double price = params.length > 2 ? Double.parseDouble(params[params.length - 1]) : 0;
            // A stored receipt is used once with iapPlay and then cleared; without one, the
            // purchase goes through iap with a first argument of 1. The price is the last param
            // when there are more than two, and 0 otherwise.
            if (m_iapData != null) {
                m_swrveInstance.iapPlay(params[1], price, "USD", m_iapData.getString("INAPP_PURCHASE_DATA"), m_iapData.getString("INAPP_DATA_SIGNATURE"));
                m_iapData = null;
            } else
                m_swrveInstance.iap(1, params[1], price, "USD");
        } else if (type.equals("inc_level")) {
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("level", params[1]);
            m_swrveInstance.userUpdate(attributes);
        } else if (type.equals("item_buy_for_resource")) {
            // Needs at least 8 params and reads slots 1, 3, 5 and 7 as item name, item count,
            // resource and resource count; shorter reports are ignored.
            if (params.length >= 8) {
                String itemName = params[1];
                int itemCount = Integer.parseInt(params[3]);
                String resource = params[5];
                int resourceCount = Integer.parseInt(params[7]);
                m_swrveInstance.purchase(itemName, resource, resourceCount, itemCount);
            }
        } else if (type.equals("resource_change")) {
            if (params.length >= 12) {
                String resource = params[1];
                // The total subtracts slot 5 and adds slots 7, 9 and 11, so 10, 3, 2 and 1 give
                // -4.
                int totalCount = -Integer.parseInt(params[5]) + Integer.parseInt(params[7]) + Integer.parseInt(params[9]) + Integer.parseInt(params[11]);
                m_swrveInstance.currencyGiven(resource, totalCount);
            }
        }
    }

    @Override
    public void onSuspend() {
        if (m_swrveInstance != null) {
            m_swrveInstance.onPause();
        }
    }

    @Override
    public void onResume() {
        if (m_swrveInstance != null) {
            m_swrveInstance.onResume(m_activity);
        }
    }

    @Override
    public void onShutdown() {
        if (m_swrveInstance != null) {
            m_swrveInstance.onDestroy(m_activity);
        }
        m_swrveInstance = null;
    }

    @Override
    public void onPurchase(Object data, String signature, int type, String purchaseToken) {
        // Only a Bundle is kept, and it replaces any earlier one that onReport has not used yet.
        if (data instanceof Bundle)
            m_iapData = (Bundle) data;
    }

    @Override
    public void onShowOffer(String url) {
        if (m_swrveInstance != null) {
            // The offer url is sent as the event name.
            m_swrveInstance.event(url);
        }
    }

    SwrveBloatware(int appId, String apiKey, String clientUDID) {
        m_appId = appId;
        m_apiKey = apiKey;
        m_clientUDID = clientUDID;
        m_swrveInstance = null;
    }

    /**
     * Native handler for custom button actions from Swrve messages.
     */
    native void onEvent(String type, String action);

    protected Activity m_activity;
    protected String m_apiKey;
    protected int m_appId;
    protected String m_clientUDID;
    protected Bundle m_iapData;
    protected ISwrve m_swrveInstance;
}
