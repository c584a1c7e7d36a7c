/*
 * Reports one purchase to a local HttpServer and prints what arrived, asserting nothing. The
 * tracking URL is put into the app's manifest metadata before initialize, and debug mode makes the
 * manager's log visible.
 */
package com.elleno.asotracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Tracking for an Application and a purchase reported to a server on this machine; the README names its command. */
@RunWith(RobolectricTestRunner.class)
public class TrackingExample {
    @Test public void purchase() throws Exception {
        // Routing ShadowLog to System.out shows the manager's log lines in the console.
        ShadowLog.stream = System.out;
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> { received.add(x.getRequestURI().toString()); x.sendResponseHeaders(200, -1); x.close(); });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("ELLENO_TRACKING_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/track");
        EllenoTrackingManager.initialize(app);
        EllenoTrackingManager.setDebugModeEnabled(true);
        EllenoTrackingManager.uploadPurchase(app, EllenoTrackingManager.PurchaseEvent.EVENT1, 0.99, "USD");
        // poll waits up to 5 s and prints null if nothing arrived; the test passes either way.
        System.out.println("server received: " + received.poll(5, TimeUnit.SECONDS));
        server.stop(1);
    }
}
