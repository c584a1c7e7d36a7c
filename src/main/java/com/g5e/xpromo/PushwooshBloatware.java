/*
 * Registers the app for push notifications through the g5e.pushwoosh copy of the Pushwoosh manager
 * and passes the resulting hardware id to native code. The constructor refuses to run alongside a
 * separate Pushwoosh SDK. onInitialize stores the context, writes the registration prefs and then
 * starts the manager, and sendTags depends on that stored context.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.content.Context;

import g5e.pushwoosh.PushManager;
import g5e.pushwoosh.internal.utils.RegistrationPrefs;

import java.util.Map;

class PushwooshBloatware implements IActivityListener {

    /**
     * Class.forName also initializes the class when it is found; a missing class gives false.
     */
    static boolean classExists(String classname) {
        try {
            Class.forName(classname);
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    PushwooshBloatware(String apiKey) {
        if (classExists("com.pushwoosh.PushManager") || classExists("com.arellomobile.android.push.PushManager"))
            throw new Error("[xpromo] error: Pushwoosh SDK detected, remove it");

        m_apiKey = apiKey;
    }

    @Override
    public void onInitialize(Activity activity) {
        m_context = activity;

        RegistrationPrefs.setProjectId(activity, "YOUR_GCM_PROJECT_ID");
        RegistrationPrefs.setApplicationId(activity, m_apiKey);

        // Any exception during startup clears m_manager and is rethrown as an Error, so
        // initialization fails loudly instead of continuing.
        try {
            m_manager = PushManager.getInstance(activity);
            m_manager.onStartup(activity);
            m_manager.registerForPushNotifications();
            gotHardwareID(PushManager.getPushwooshHWID(activity));
        } catch (Exception e) {
            m_manager = null;
            throw new Error(e);
        }
    }

    /**
     * Implemented in native code; it receives the Pushwoosh hardware id.
     */
    native void gotHardwareID(String id);

    @Override
    public void onReport(long timestamp, String type, String[] values) {
    }

    @Override
    public void onSuspend() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onShutdown() {
        m_manager = null;
    }

    @Override
    public void onPurchase(Object data, String signature, int type, String purchaseToken) {
    }

    @Override
    public void onShowOffer(String url) {
    }

    public void sendTags(Map<String, Object> tags) {
        PushManager.sendTags(m_context, tags, null);
    }

    final String m_apiKey;

    private PushManager m_manager;

    private Context m_context;
}
