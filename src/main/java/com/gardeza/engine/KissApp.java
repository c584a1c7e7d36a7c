/*
 * Application subclass that, at process start, compares the hash code of the first APK signing
 * certificate with a fixed value and ends the process on a mismatch. It then logs an error when
 * the application metadata in the manifest is absent.
 */
package com.gardeza.engine;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class KissApp extends Application {
    private static final String TAG = "KissApp";

    // Kills the process when the APK signing certificate does not match the expected one
    private void checkSignature() {
        try {
            // Only the first signature's hash code is compared.
            if (1961694519 != getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].hashCode()) {
                android.os.Process.killProcess(android.os.Process.myPid());
                // Throws ArithmeticException if the process is still running after the kill, and
                // the catch then rethrows it.
                int crash = 0 / 0;
            }
        } catch (Throwable thrown) {
            // The original throwable is rethrown unchanged, so a failed package lookup also aborts
            // onCreate.
            throw KissApp.<RuntimeException>sneakyThrow(thrown);
        }
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate and before any other startup work.
        checkSignature();
        Log.d(TAG, "##########     KissApp.onCreate     ##########");
        super.onCreate();
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                Log.e(TAG, "metaData was null");
            }
        } catch(PackageManager.NameNotFoundException e) {
        }
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so any throwable, checked ones included, passes
        // through without being wrapped.
        throw (T) thrown;
    }
}
