/*
 * Reports sessions and in-app purchases to the MobileAppTracker SDK. onInitialize sets up the
 * tracker, onResume measures a session and onPurchase builds a revenue event. onShutdown clears
 * the tracker, so onPurchase ignores later purchases.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.os.Bundle;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.List;

class HasOffersBloatware implements IActivityListener
{
    @Override
    public void onInitialize(Activity activity)
    {
        MobileAppTracker.init(activity, "YOUR_ADVERTISER_ID", m_apiKey);

        // The debug flag controls both debug mode and whether duplicate events are accepted.
        m_tracker = MobileAppTracker.getInstance();
        m_tracker.setDebugMode(m_isDebugMode);
        m_tracker.setAllowDuplicates(m_isDebugMode);
        m_tracker.setReferralSources(activity);
        // A null or empty override leaves the package name unset here.
        if (m_packageNameOverride != null && !m_packageNameOverride.isEmpty())
            m_tracker.setPackageName(m_packageNameOverride);
    }

    @Override
    public void onReport(long timestamp, String type, String[] values)
    {
    }

    @Override
    public void onSuspend()
    {
    }

    @Override
    public void onResume()
    {
        // There is no null check here, so this needs onInitialize to have run and onShutdown not
        // to have run yet.
        m_tracker.measureSession();
    }

    @Override
    public void onShutdown()
    {
        m_tracker = null;
    }

    @Override
    public void onPurchase(Object data, String signature, int type, String purchaseToken)
    {
        if (m_tracker == null || signature == null)
            return;

        // The int type is read as hundredths of a dollar for both the event revenue and the item
        // unit price, so 499 gives 4.99 USD. The event name is "inapp_purchase:" followed by the
        // signature.
        MATEvent event = new MATEvent("inapp_purchase:" + signature).withRevenue(type * 0.01).withCurrencyCode("USD");

        // Only a Bundle adds a receipt, built from its purchase data and data signature strings.
        if (data != null && data instanceof Bundle)
        {
            String signedData = ((Bundle) data).getString("INAPP_PURCHASE_DATA");
            String signature64 = ((Bundle) data).getString("INAPP_DATA_SIGNATURE");

            event = event.withReceipt(signedData, signature64);
        }

        List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
        MATEventItem item = new MATEventItem(signature).withUnitPrice(type * 0.01).withQuantity(1);
        eventItems.add(item);

        event = event.withEventItems(eventItems);

        m_tracker.measureEvent(event);
    }

    @Override
    public void onShowOffer(String url)
    {
    }

    HasOffersBloatware(String apiKey, boolean isDebugMode, String packageNameOverride)
    {
        m_apiKey = apiKey;
        m_isDebugMode = isDebugMode;
        m_packageNameOverride = packageNameOverride;
    }

    private MobileAppTracker m_tracker;

    final String m_apiKey;
    final boolean m_isDebugMode;
    final String m_packageNameOverride;
}
