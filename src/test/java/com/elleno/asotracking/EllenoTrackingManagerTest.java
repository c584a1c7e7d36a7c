package com.elleno.asotracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EllenoTrackingManagerTest {
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private volatile int status = 200;
    private HttpServer server;
    private Application app;

    @Before public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MockURLUploadRequest.finished.clear();
        serve(0);
        EllenoTrackingManager.setDebugModeEnabled(false);
        EllenoTrackingManager.initialize(app);
    }

    @After public void tearDown() { server.stop(0); }

    private void serve(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", x -> { received.add(x.getRequestURI().getQuery()); x.sendResponseHeaders(status, -1); x.close(); });
        server.start();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(EllenoTrackingManager.URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/t");
    }

    private String next() throws Exception { return received.poll(5, TimeUnit.SECONDS); }

    /** Runs the main looper until an upload has finished there; returns its status. */
    private URLUploadRequest.Status finish() throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            URLUploadRequest request = MockURLUploadRequest.finished.poll(10, TimeUnit.MILLISECONDS);
            if (request != null) return request.getStatus();
        }
        throw new AssertionError("no upload finished on the main thread");
    }

    private String purchase(int price) {
        EllenoTrackingManager.uploadPurchase(app, EllenoTrackingManager.PurchaseEvent.EVENT1, price, "EUR");
        return "event=purchase&app=com.g5e&purchase_event=EVENT1&price=" + price + ".0&currency=EUR";
    }

    @Test public void launchEvent() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("event=launch&app=com.g5e", next());
        finish();
        assertTrue(ShadowLog.getLogsForTag("EllenoTracking").isEmpty());
    }

    @Test public void resumeEventAfterTenSecondsAway() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("event=launch&app=com.g5e", next());
        finish();
        activity.pause().stop();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        activity.restart().resume();
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        activity.pause().stop();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        activity.restart();
        assertEquals("event=resume&app=com.g5e", next());
        finish();
    }

    @Test public void purchaseSendsPriceAndCurrency() throws Exception {
        EllenoTrackingManager.setDebugModeEnabled(true);
        assertEquals(purchase(2), next());
        finish();
        assertTrue(ShadowLog.getLogsForTag("EllenoTracking").stream().anyMatch(l -> l.msg.startsWith("Successfully uploaded")));
    }

    @Test public void failedUploadsStayQueuedUntilTheNextEvent() throws Exception {
        status = 500;
        String first = purchase(1);
        assertEquals(first, next());
        assertEquals(URLUploadRequest.Status.FAILED, finish());
        status = 404;
        String second = purchase(2);
        assertEquals(first, next());
        assertEquals(URLUploadRequest.Status.SUCCESS, finish());
        assertEquals(second, next());
        assertEquals(URLUploadRequest.Status.SUCCESS, finish());
        int port = server.getAddress().getPort();
        server.stop(0);
        String third = purchase(3);
        assertEquals(URLUploadRequest.Status.FAILED, finish());
        serve(port);
        status = 200;
        String fourth = purchase(4);
        assertEquals(third, next());
        assertEquals(URLUploadRequest.Status.SUCCESS, finish());
        assertEquals(fourth, next());
        assertEquals(URLUploadRequest.Status.SUCCESS, finish());
        assertEquals(purchase(5), next());
        finish();
        assertTrue(received.isEmpty());
    }

    @Test public void urlParameters() throws Exception {
        URLParameters p = new URLParameters();
        p.add(null, "x");
        p.add("a b", "1&2");
        p.add("f", null);
        p.add("c", "\u00e9");
        assertEquals("a+b=1%262&f&c=%C3%A9", p.queryString());
    }
}
