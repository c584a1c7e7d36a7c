/*
 * Robolectric tests that run EllenoTrackingManager against a local HttpServer whose address is
 * written into the app's manifest metadata. Each request's query lands in received and is answered
 * with the current status. sent() checks both what the server got and the status of the upload
 * that finished on the main looper, which MockURLUploadRequest puts in its static finished queue.
 * setUp empties that queue, starts a server on a free port and initializes the manager with debug
 * mode off.
 */
package com.elleno.asotracking;

import static com.elleno.asotracking.URLUploadRequest.Status.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EllenoTrackingManagerTest {
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * The server's handler thread reads this while the test thread changes it between requests, so
     * it is volatile.
     */
    private volatile int status = 200;
    private HttpServer server;
    private Application app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        // finished is static and outlives each test instance, so leftovers from an earlier test
        // would satisfy finish().
        MockURLUploadRequest.finished.clear();
        serve(0);
        EllenoTrackingManager.setDebugModeEnabled(false);
        EllenoTrackingManager.initialize(app);
    }

    @After public void tearDown() { server.stop(0); }

    private void serve(int port) throws Exception {
        // Port 0 picks a free port; failedUploadsStayQueuedUntilTheNextEvent passes the old port
        // back in to restart on the same address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A length of -1 sends the status with no body.
        server.createContext("/", x -> { received.add(x.getRequestURI().getQuery()); x.sendResponseHeaders(status, -1); x.close(); });
        server.start();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(EllenoTrackingManager.URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/t");
    }

    /** Runs the main looper until an upload has finished there, and checks its status. */
    private void finish(URLUploadRequest.Status expected) throws Exception {
        // Up to 500 rounds of idling the main looper and a 10 ms poll; idling is needed because
        // didSendURL only records requests finished on the main thread.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            URLUploadRequest request = MockURLUploadRequest.finished.poll(10, TimeUnit.MILLISECONDS);
            if (request != null) { assertEquals(expected, request.getStatus()); return; }
        }
        fail("no upload finished on the main thread");
    }

    private void sent(String query, URLUploadRequest.Status expected) throws Exception {
        // poll gives null after 5 s with nothing received, which fails the comparison.
        assertEquals(query, received.poll(5, TimeUnit.SECONDS));
        finish(expected);
    }

    private String purchase(int price) {
        EllenoTrackingManager.uploadPurchase(app, EllenoTrackingManager.PurchaseEvent.EVENT1, price, "EUR");
        // The expected query; the int price travels as a double, so 2 appears as 2.0.
        return "event=purchase&app=com.g5e&purchase_event=EVENT1&price=" + price + ".0&currency=EUR";
    }

    @Test public void launchEvent() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        sent("event=launch&app=com.g5e", SUCCESS);
        assertTrue(ShadowLog.getLogsForTag("EllenoTracking").isEmpty());
    }

    @Test public void resumeEventAfterTenSecondsAway() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        sent("event=launch&app=com.g5e", SUCCESS);
        activity.pause().stop();
        // Away 9 s: the next restart sends nothing, as the 300 ms poll shows. Away a further 10 s:
        // the restart sends a resume event.
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        activity.restart().resume().pause().stop();
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        activity.restart();
        sent("event=resume&app=com.g5e", SUCCESS);
    }

    @Test public void purchaseSendsPriceAndCurrency() throws Exception {
        EllenoTrackingManager.setDebugModeEnabled(true);
        sent(purchase(2), SUCCESS);
        // With debug mode on, the success message is the second log entry under the tag.
        assertEquals("Successfully uploaded tracking information.", ShadowLog.getLogsForTag("EllenoTracking").get(1).msg);
    }

    @Test public void failedUploadsStayQueuedUntilTheNextEvent() throws Exception {
        // Trace: the 500 fails the first purchase; the second event resends it before the second,
        // and both finish SUCCESS under 404. With the server stopped the third fails unsent; once
        // restarted, the fourth sends third then fourth, and the fifth goes alone, so the queue is
        // empty.
        status = 500;
        String first = purchase(1);
        sent(first, FAILED);
        status = 404;
        String second = purchase(2);
        sent(first, SUCCESS);
        sent(second, SUCCESS);
        int port = server.getAddress().getPort();
        server.stop(0);
        String third = purchase(3);
        finish(FAILED);
        serve(port);
        status = 200;
        String fourth = purchase(4);
        sent(third, SUCCESS);
        sent(fourth, SUCCESS);
        sent(purchase(5), SUCCESS);
    }

    @Test public void urlParameters() throws Exception {
        URLParameters p = new URLParameters();
        p.add(null, "x");
        p.add("a b", "1&2");
        p.add("f", null);
        p.add("c", "\u00e9");
        // The null key is dropped, the space becomes +, & becomes %26, a null value leaves the
        // bare key, and é is UTF-8 encoded.
        assertEquals("a+b=1%262&f&c=%C3%A9", p.queryString());
    }
}
