package com.g5e.xpromo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import com.g5e.KDNativeActivity;
import com.swrve.sdk.SwrveInstance;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BloatwareTest {
    static final String P = "inapp_purchase";
    Activity activity;
    Bundle iap = new Bundle();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        iap.putString("INAPP_PURCHASE_DATA", "data");
        iap.putString("INAPP_DATA_SIGNATURE", "sig");
    }

    static String log(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            lines.append(item.msg).append('|');
        return lines.toString();
    }

    static String[] v(String... values) {
        return values;
    }

    @Test
    public void adjust() {
        AdjustBloatware adjust = new AdjustBloatware("key", true, "tok");
        adjust.onReport(0, P, v("p", "gem", "1.5"));
        adjust.onInitialize(activity);
        adjust.onResume();
        adjust.onReport(0, P, v("p", "gem", "1.5"));
        adjust.onReport(0, P, v("p", "gem"));
        adjust.onReport(0, "other", v("p", "gem", "1.5"));
        adjust.onSuspend();
        new AdjustBloatware("key", false, "tok").onInitialize(activity);
        assertEquals("onCreate(appToken=key environment=sandbox eventBuffering=true logLevel=DEBUG)|onResume()|trackEvent(eventToken=tok revenue=1.5 USD)|"
                + "trackEvent(eventToken=tok revenue=0.0 USD)|onPause()|onCreate(appToken=key environment=production eventBuffering=true logLevel=null)|", log("Adjust"));
    }

    @Test
    public void chartboost() {
        ChartboostBloatware chartboost = new ChartboostBloatware("app", "sig");
        chartboost.onInitialize(activity);
        chartboost.onSuspend();
        chartboost.onResume();
        chartboost.onShutdown();
        assertEquals("startWithAppId(A, app, sig)|onCreate(A)|onPause(A)|onStop(A)|onStart(A)|onResume(A)|onDestroy(A)|", log("Chartboost").replace("KDNativeActivity", "A"));
    }

    @Test
    public void flurry() {
        FlurryBloatware flurry = new FlurryBloatware("key", true);
        flurry.onReport(0, "early", v());
        flurry.onInitialize(activity);
        flurry.onResume();
        flurry.onReport(0, "level", v("t", "true", "a", "1"));
        flurry.onReport(0, "level", v("t", "false"));
        flurry.onReport(0, "buy", v("a", "1", "b", "2"));
        flurry.onReport(0, "open", v());
        flurry.onSuspend();
        assertEquals("setLogEnabled(true)|init(com.g5e, key)|onStartSession()|logEvent(level, {a=1}, true)|endTimedEvent(level)|"
                + "logEvent(buy, {a=1, b=2}, false)|logEvent(open, false)|onEndSession()|", log("FlurryAgent"));
    }

    @Test
    public void hasOffers() {
        HasOffersBloatware hasOffers = new HasOffersBloatware("key", true, "com.other");
        hasOffers.onInitialize(activity);
        hasOffers.onResume();
        hasOffers.onPurchase(iap, "gem", 250, "tok");
        hasOffers.onPurchase(null, "gem", 100, "tok");
        hasOffers.onPurchase(iap, null, 100, "tok");
        hasOffers.onShutdown();
        hasOffers.onPurchase(iap, "gem", 100, "tok");
        assertEquals("init(YOUR_ADVERTISER_ID, key)|setDebugMode(true)|setAllowDuplicates(true)|setReferralSources(null)|measureSession(com.other)|"
                + "measureEvent(com.other, inapp_purchase:gem revenue=2.5 USD receipt=data/sig items=[1x gem @2.5])|"
                + "measureEvent(com.other, inapp_purchase:gem revenue=1.0 USD items=[1x gem @1.0])|", log("MobileAppTracker"));
        hasOffers = new HasOffersBloatware("key", false, "");
        hasOffers.onInitialize(activity);
        hasOffers.onResume();
        assertTrue(log("MobileAppTracker").endsWith("setAllowDuplicates(false)|setReferralSources(null)|measureSession(com.g5e)|"));
    }

    @Test
    public void pushwoosh() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "hw1");
        PushwooshBloatware pushwoosh = new PushwooshBloatware("app");
        pushwoosh.onInitialize(activity);
        pushwoosh.sendTags(Collections.<String, Object>singletonMap("level", 3));
        assertEquals("onStartup(app)|registerForPushNotifications(YOUR_GCM_PROJECT_ID, app, hw1)|sendTags(app, hw1, {level=3})|", log("Pushwoosh"));
        assertTrue(log("native").contains("PushwooshBloatware.gotHardwareID(hw1)"));
    }

    @Test
    public void swrve() throws Exception {
        SwrveBloatware swrve = new SwrveBloatware(7, "key", "udid");
        assertNull(swrve.getResourceAttribute("color", "red"));
        swrve.onInitialize(activity);
        swrve.onResume();
        swrve.onPurchase(iap, "gem", 50, "tok");
        swrve.onReport(0, P, v("p", "gem", "0.5"));
        swrve.onReport(0, P, v("p", "gem", "0.5"));
        swrve.onReport(0, "inc_level", v("p", "5"));
        swrve.onReport(0, "item_buy_for_resource", v("p", "sword", "c", "2", "r", "gold", "n", "30"));
        swrve.onReport(0, "item_buy_for_resource", v("p", "sword", "c", "2", "r", "gold"));
        swrve.onReport(0, "resource_change", v("p", "gold", "", "", "a", "2", "b", "3", "c", "4", "d", "5"));
        swrve.onShowOffer("offer");
        assertEquals("red", swrve.getResourceAttribute("color", "red"));
        Field listener = SwrveInstance.class.getDeclaredField("customButtonListener");
        listener.setAccessible(true);
        ((ISwrveCustomButtonListener) listener.get(SwrveInstance.getInstance())).onAction("deeplink", "shop");
        swrve.onSuspend();
        swrve.onShutdown();
        swrve.onShowOffer("late");
        assertEquals("onCreate(7, key, senderId=YOUR_GCM_PROJECT_ID userId=udid)|onResume()|iapPlay(gem, 0.5, USD, data, sig)|iap(1, gem, 0.5, USD)|"
                + "userUpdate({level=5})|purchase(sword, gold, 30, 2)|currencyGiven(gold, 10)|event(offer)|getAttributeAsString(color, red, null)|"
                + "onPause()|onDestroy()|", log("Swrve"));
        assertTrue(log("native").contains("SwrveBloatware.onEvent(deeplink, shop)|"));
    }
}
