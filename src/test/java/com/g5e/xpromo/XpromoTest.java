/*
 * Checks each xpromo adapter by the lines its library calls leave in the log under that library's
 * tag. The helper service is checked by the lines logged under "native". Every test starts from a
 * fresh activity built in setUp and compares one string joined by log, so calls made before
 * onInitialize or after onShutdown show only by their absence. The last two tests cover the helper
 * service: one starts it with a package-removed intent, and the other binds it and calls through a
 * forwarding binder, so the proxy path runs.
 */
package com.g5e.xpromo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;

import com.g5e.KDNativeActivity;
import com.swrve.sdk.SwrveInstance;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class XpromoTest {
    /**
     * An event name that several adapters turn into purchase calls; report values alternate
     * between name and value.
     */
    static final String P = "inapp_purchase";
    Activity activity;
    /**
     * Filled in setUp with both purchase keys; the expected logs show its two strings as the
     * receipt data and signature.
     */
    Bundle iap = new Bundle();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(KDNativeActivity.class).setup().get();
        iap.putString("INAPP_PURCHASE_DATA", "data");
        iap.putString("INAPP_DATA_SIGNATURE", "sig");
    }

    /**
     * Joins every message under the tag and ends each one with '|', so a whole call sequence
     * compares as one string: two calls give "a()|b()|", and no calls give an empty string.
     */
    static String log(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            lines.append(item.msg).append('|');
        return lines.toString();
    }

    /**
     * A varargs shortcut for report values, which come in name, value pairs.
     */
    static String[] v(String... values) {
        return values;
    }

    @Test
    public void adjust() {
        // The report made before onInitialize must leave no line, and the report without a price
        // is expected as 0.0 USD. A second adapter built with false logs production instead of
        // sandbox, and no DEBUG.
        AdjustBloatware a = new AdjustBloatware("key", true, "tok");
        a.onReport(0, P, v("p", "gem", "1.5"));
        a.onInitialize(activity);
        a.onResume();
        a.onReport(0, P, v("p", "gem", "1.5"));
        a.onReport(0, P, v("p", "gem"));
        a.onSuspend();
        new AdjustBloatware("key", false, "tok").onInitialize(activity);
        assertEquals("onCreate(key, sandbox, buffered, DEBUG)|onResume()|trackEvent(tok, 1.5 USD)|trackEvent(tok, 0.0 USD)|onPause()|onCreate(key, production, buffered)|",
                log("Adjust"));
    }

    @Test
    public void chartboost() {
        // The expected log maps onSuspend to onPause then onStop, onResume to onStart then
        // onResume, and onShutdown to onDestroy; the replace shortens the activity's class name to
        // A.
        ChartboostBloatware a = new ChartboostBloatware("app", "sig");
        a.onInitialize(activity);
        a.onSuspend();
        a.onResume();
        a.onShutdown();
        assertEquals("startWithAppId(A, app, sig)|onCreate(A)|onPause(A)|onStop(A)|onStart(A)|onResume(A)|onDestroy(A)|", log("Chartboost").replace("KDNativeActivity", "A"));
    }

    @Test
    public void elleno() {
        // No server is started for this URL, so the replaceAll strips failure lines and the queue
        // prefix, leaving only each event's query string.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.g5e").applicationInfo.metaData.putString("ELLENO_TRACKING_URL", "http://127.0.0.1:1/t");
        EllenoBloatware a = new EllenoBloatware("key", true);
        a.onReport(0, P, v("p", "gem", "1.5"));
        a.onInitialize(activity);
        // A second activity starts between initialization and the report. The expected log holds a
        // launch event ahead of the purchase, and nothing for the report made before onInitialize.
        Robolectric.buildActivity(Activity.class).setup();
        a.onReport(0, P, v("p", "gem", "1.5"));
        assertEquals("event=launch&app=com.g5e|event=purchase&app=com.g5e&purchase_event=EVENT1&price=1.5&currency=USD|",
                log("EllenoTracking").replaceAll("Failed[^|]*\\||Queued tracking event: http://127.0.0.1:1/t\\?", ""));
    }

    @Test
    public void flurry() {
        // A "t" value of true makes the event timed, and false ends it; "t" itself is expected in
        // no parameter map. The lone key in "tap" gives an empty map, and the report made before
        // onInitialize logs nothing.
        FlurryBloatware a = new FlurryBloatware("key", true);
        a.onReport(0, "early", v());
        a.onInitialize(activity);
        a.onResume();
        a.onReport(0, "level", v("t", "true", "a", "1"));
        a.onReport(0, "level", v("t", "false"));
        a.onReport(0, "buy", v("a", "1", "b", "2"));
        a.onReport(0, "open", v());
        a.onReport(0, "tap", v("a"));
        a.onSuspend();
        assertEquals("setLogEnabled(true)|init(com.g5e, key)|onStartSession()|logEvent(level, {a=1}, true)|endTimedEvent(level)|"
                + "logEvent(buy, {a=1, b=2}, false)|logEvent(open, false)|logEvent(tap, {}, false)|onEndSession()|", log("FlurryAgent"));
    }

    @Test
    public void hasOffers() {
        // Prices come in cents, so 250 is expected as 2.5 and 100 as 1.0. A null bundle still logs
        // the event, without the receipt. A null SKU logs nothing, and so does a purchase after
        // onShutdown.
        HasOffersBloatware a = new HasOffersBloatware("key", true, "com.other");
        a.onInitialize(activity);
        a.onResume();
        a.onPurchase(iap, "gem", 250, "tok");
        a.onPurchase(null, "gem", 100, "tok");
        a.onPurchase(iap, null, 100, "tok");
        a.onShutdown();
        a.onPurchase(iap, "gem", 100, "tok");
        assertEquals("init(YOUR_ADVERTISER_ID, key)|setDebugMode(true)|setAllowDuplicates(true)|setReferralSources(null)|measureSession(com.other)|"
                + "measureEvent(com.other, inapp_purchase:gem 2.5 USD receipt data/sig [1x gem @2.5])|measureEvent(com.other, inapp_purchase:gem 1.0 USD [1x gem @1.0])|",
                log("MobileAppTracker"));
        // With an empty package argument, the session is expected under the activity's own
        // package, com.g5e.
        a = new HasOffersBloatware("key", true, "");
        a.onInitialize(activity);
        a.onResume();
        assertTrue(log("MobileAppTracker").endsWith("measureSession(com.g5e)|"));
    }

    @Test
    public void pushwoosh() {
        // The ANDROID_ID set here is expected as the hardware id in both registration and
        // sendTags, and as the value handed to the native side.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "hw1");
        PushwooshBloatware a = new PushwooshBloatware("app");
        a.onInitialize(activity);
        a.sendTags(Collections.<String, Object>singletonMap("level", 3));
        assertEquals("onStartup(app)|registerForPushNotifications(YOUR_GCM_PROJECT_ID, app, hw1)|sendTags(app, hw1, {level=3})|", log("Pushwoosh"));
        assertTrue(log("native").contains("PushwooshBloatware.gotHardwareID(hw1)"));
    }

    @Test
    public void swrve() throws Exception {
        // getResourceAttribute gives null before onInitialize and its default afterwards.
        // onPurchase's 50 cents shows as 0.5, with the bundle's data and signature.
        SwrveBloatware a = new SwrveBloatware(7, "key", "udid");
        assertNull(a.getResourceAttribute("color", "red"));
        a.onInitialize(activity);
        a.onResume();
        a.onPurchase(iap, "gem", 50, "tok");
        a.onReport(0, P, v("p", "gem", "0.5"));
        // Two identical reports are expected to leave a single iap line.
        a.onReport(0, P, v("p", "gem", "0.5"));
        a.onReport(0, "inc_level", v("p", "5"));
        a.onReport(0, "item_buy_for_resource", v("p", "sword", "c", "2", "r", "gold", "n", "30"));
        a.onReport(0, "resource_change", v("p", "gold", "", "", "a", "2", "b", "3", "c", "4", "d", "5"));
        a.onShowOffer("offer");
        assertEquals("red", a.getResourceAttribute("color", "red"));
        // The button listener is read by reflection from the library's singleton and invoked
        // directly, as if a button had been pressed; the native log must then show
        // SwrveBloatware.onEvent.
        Field listener = SwrveInstance.class.getDeclaredField("customButtonListener");
        listener.setAccessible(true);
        ((ISwrveCustomButtonListener) listener.get(SwrveInstance.getInstance())).onAction("deeplink", "shop");
        a.onSuspend();
        a.onShutdown();
        // A show-offer call after onShutdown must not reach the library, so the expected log ends
        // at onDestroy.
        a.onShowOffer("late");
        assertEquals("onCreate(7, key, YOUR_GCM_PROJECT_ID, udid)|onResume()|iapPlay(gem, 0.5, USD, data, sig)|iap(1, gem, 0.5, USD)|"
                + "userUpdate({level=5})|purchase(sword, gold, 30, 2)|currencyGiven(gold, 10)|event(offer)|getAttributeAsString(color, red, null)|"
                + "onPause()|onDestroy()|", log("Swrve"));
        assertTrue(log("native").contains("SwrveBloatware.onEvent(deeplink, shop)|"));
    }

    @Test
    public void reportsUninstallInGmt() throws Exception {
        // A default zone five and a half hours off GMT makes a stamp written in local time differ
        // from the GMT stamp checked below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Robolectric.buildService(IsolatedHelperService.class).create()
                .withIntent(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:some.game"))).startCommand(0, 1);
        // Every looper is idled, so that work the service posted on any of them runs before the
        // log is read.
        for (Looper looper : ShadowLooper.getAllLoopers())
            shadowOf(looper).idle();
        String line = log("native");
        // Starts at the last sendReport entry, which drops the earlier native lines.
        line = line.substring(line.lastIndexOf("IHelperService.sendReport"));
        // The timestamp sits at characters 53 to 76. The prefix through "[" is
        // "IHelperService.sendReport(" (26), the file name (24) and ", [" (3), which makes 53, and
        // a yyyy-MM-dd HH:mm:ss GMT stamp is 23 characters long. The rest of the line is compared
        // with the stamp cut out.
        assertEquals("IHelperService.sendReport(com.g5e.uninstalltracker, [] uninstall_android('some.game', 'com.g5e', '')\n)|", line.substring(0, 53) + line.substring(76));
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT'");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The stamp, parsed as GMT, must land within a minute of now, which fails if it was
        // written in the local zone set above.
        assertTrue(Math.abs(gmt.parse(line.substring(53, 76)).getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void bindsAndAnswersThroughProxy() throws Exception {
        Intent bind = new Intent("com.g5e.xpromo.IHelperService").setPackage("com.g5e");
        // The package manager must map the bind action to IsolatedHelperService.
        assertEquals(IsolatedHelperService.class.getName(), activity.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        IsolatedHelperService service = Robolectric.buildService(IsolatedHelperService.class).create().get();
        IBinder binder = service.onBind(bind);
        assertNull(service.onBind(new Intent("other")));
        // On the binder from onBind, asInterface returns the same object, because the service is
        // local.
        assertSame(binder, IHelperService.Stub.asInterface(binder));
        // A plain Binder holds no local interface, so asInterface wraps it in a proxy, and every
        // call then goes through transact and the stub's unmarshalling.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
        IHelperService proxy = IHelperService.Stub.asInterface(remote);
        assertSame(remote, proxy.asBinder());
        assertEquals("{}", proxy.getPlaygroundJson());
        assertTrue(proxy.sendReport("file", "data"));
        assertTrue(log("native").endsWith("IHelperService.sendReport(file, data)|"));
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        // A wrong interface token must make the stub write a SecurityException into the reply,
        // which readException then rethrows.
        data.writeInterfaceToken("other");
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        assertThrows(SecurityException.class, reply::readException);
    }
}
