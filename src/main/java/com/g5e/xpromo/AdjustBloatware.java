/*
 * Forwards app lifecycle and in-app purchase reports to the Adjust SDK. onInitialize builds the
 * config and starts the SDK, and until then m_config is null so onReport drops every report.
 * onSuspend and onResume pass straight to Adjust.onPause and Adjust.onResume.
 */
package com.g5e.xpromo;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

class AdjustBloatware implements IActivityListener
{
    @Override
    public void onInitialize(Activity activity)
    {
        // Debug mode picks the sandbox environment; otherwise the production environment is used.
        m_config = new AdjustConfig(activity, m_apiKey, m_isDebugMode ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        
        m_config.setEventBufferingEnabled(true);
        
        if (m_isDebugMode)
            m_config.setLogLevel(LogLevel.DEBUG);

        Adjust.onCreate(m_config);
    }

    @Override
    public void onReport(long timestamp, String type, String[] values)
    {
        if (m_config == null)
            return;

        if (type.equals("inapp_purchase"))
        {
            // The price is the last value when there are more than two, so {"a","b","4.99"} gives
            // 4.99, and two or fewer values give 0; a non-numeric last value throws
            // NumberFormatException.
            double price = values.length > 2 ? Double.parseDouble(values[values.length - 1]) : 0;
            // Every purchase is tracked under the same event token given to the constructor.
            AdjustEvent event = new AdjustEvent(m_purchaseToken);
            event.setRevenue(price, "USD");
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void onSuspend()
    {
        Adjust.onPause();
    }

    @Override
    public void onResume()
    {
        Adjust.onResume();
    }

    @Override
    public void onShutdown()
    {
    }

    @Override
    public void onPurchase(Object data, String signature, int type, String purchaseToken)
    {
    }

    @Override
    public void onShowOffer(String url)
    {
    }

    AdjustBloatware(String apiKey, boolean isDebugMode, String purchaseToken)
    {
        m_apiKey = apiKey;
        m_isDebugMode = isDebugMode;
        m_purchaseToken = purchaseToken;
    }

    final String m_apiKey;
    final String m_purchaseToken;
    final boolean m_isDebugMode;
    AdjustConfig m_config;
}
