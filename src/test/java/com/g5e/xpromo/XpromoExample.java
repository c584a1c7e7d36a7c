package com.g5e.xpromo;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import com.g5e.KDNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

/** Plays the native engine's part: creates each adapter and drives it through IActivityListener (see README). */
@RunWith(RobolectricTestRunner.class)
public class XpromoExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5d3c0a11e2f4b697");
        Bundle purchase = new Bundle();
        purchase.putString("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\"}");
        purchase.putString("INAPP_DATA_SIGNATURE", "signature");
        for (IActivityListener adapter : new IActivityListener[] { new AdjustBloatware("adjust-key", true, "token"), new ChartboostBloatware("app", "sig"),
                new FlurryBloatware("flurry-key", true), new HasOffersBloatware("mat-key", true, null), new PushwooshBloatware("pw-app"),
                new SwrveBloatware(1, "swrve-key", "udid") }) {
            adapter.onInitialize(activity);
            adapter.onResume();
            adapter.onPurchase(purchase, "gems", 199, "token");
            adapter.onReport(System.currentTimeMillis(), "inapp_purchase", new String[] { "product", "gems", "price", "1.99" });
            adapter.onShowOffer("offer");
            adapter.onSuspend();
            adapter.onShutdown();
        }
    }
}
