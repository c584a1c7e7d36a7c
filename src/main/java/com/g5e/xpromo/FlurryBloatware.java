/*
 * Maps the app's event reports onto Flurry events and ties Flurry sessions to the activity
 * lifecycle. The constructor sets Flurry logging from the debug flag, and onInitialize initializes
 * the agent with the key and stores the context. onSuspend and onResume then end and start the
 * session with that context. onReport is ignored until the context is set; after that it turns
 * each report into a plain, timed or ending event.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class FlurryBloatware implements IActivityListener
{
    @Override
    public void onInitialize(Activity activity)
    {
        FlurryAgent.init(activity, m_apiKey);
        m_context = activity;
    }

    @Override
    public void onReport(long timestamp, String type, String[] values)
    {
        if (m_context == null)
            return;

        boolean isTimed = false;
        boolean endTimedEvent = false;

        // Slot 1 marks timing: "true" starts a timed event, "false" ends one, and the first two
        // values are then removed.
        if (values.length > 1)
        {
            if (values[1].equals("true"))
                isTimed = true;
            else if (values[1].equals("false"))
            {
                isTimed = true;
                endTimedEvent = true;
            }

            if (isTimed)
                values = Arrays.copyOfRange(values, 2, values.length);
        }

        if (endTimedEvent)
        {
            // Ending a timed event uses only the type, so any values after slot 1 are dropped.
            FlurryAgent.endTimedEvent(type);
        }
        else if (values.length == 0)
        {
            // {"x","true"} leaves no values after trimming, so this logs a timed event with no
            // parameters.
            FlurryAgent.logEvent(type, isTimed);
        }
        else
        {
            // The remaining values are key, value pairs; for example {"a","1","b","2"} gives a=1,
            // b=2. A last key with no value is left out.
            Map<String, String> data = new HashMap<String, String>(values.length >> 1);
            // When slot 1 holds neither marker, slot 0 is kept and paired as well:
            // {"x","maybe","a"} gives x=maybe and drops "a".
            for (int i = 0; i + 1 < values.length; i += 2)
                data.put(values[i], values[i + 1]);
            FlurryAgent.logEvent(type, data, isTimed);
        }
    }

    @Override
    public void onSuspend()
    {
        FlurryAgent.onEndSession(m_context);
    }

    @Override
    public void onResume()
    {
        FlurryAgent.onStartSession(m_context);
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

    FlurryBloatware(String apiKey, boolean isDebugMode)
    {
        m_apiKey = apiKey;
        FlurryAgent.setLogEnabled(isDebugMode);
    }

    private Context m_context;

    final String m_apiKey;
}
