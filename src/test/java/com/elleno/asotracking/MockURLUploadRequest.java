package com.elleno.asotracking;

import android.os.Looper;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** URLUploadRequest.create's test hook: a real request that hands itself to the test once finished on the main thread. */
class MockURLUploadRequest extends URLUploadRequest {
    static final BlockingQueue<URLUploadRequest> finished = new LinkedBlockingQueue<>();

    MockURLUploadRequest(URL url) { super(url); }

    public static URLUploadRequest create(URL url) { return new MockURLUploadRequest(url); }

    @Override protected void didSendURL() {
        // Only completions on the main thread are handed over, so the test sees that the
        // main-thread step ran.
        if (Looper.myLooper() == Looper.getMainLooper()) finished.add(this);
    }
}
