/*
 * Posts a runnable to the main thread's looper from any thread.
 */
package com.elleno.asotracking;

import android.os.Handler;
import android.os.Looper;

final class EllenoAsyncTask {
    static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
