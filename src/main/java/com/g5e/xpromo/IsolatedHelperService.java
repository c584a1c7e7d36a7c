/*
 * Runs as a service backed by the native xpromo library. It serves IHelperService to binding
 * clients, and on a package-removed intent it logs an uninstall line and sends it through the same
 * binder. Both binder calls are native methods on Impl, so onCreate must load the library and do
 * native setup before any request is handled.
 */
package com.g5e.xpromo;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.g5e.KDNativeContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class IsolatedHelperService extends IntentService {
    public IsolatedHelperService() {
        super(IsolatedHelperService.class.getName());
    }

    @Override
    public void onCreate() {
        System.loadLibrary("xpromo");

        m_NativeContext = new KDNativeContext(this);
        m_NativeContext.start();
        nativeCreate();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Teardown runs in the reverse order of setup, and then System.exit ends the whole
        // process.
        nativeDestroy();
        m_NativeContext.stop();
        m_NativeContext = null;
        super.onDestroy();

        System.exit(0);
    }

    @SuppressLint("SimpleDateFormat")
    private void onHandleUninstall(Intent intent) {
        String id = "";
        try {
            // The binder is called in-process here. If the call or the JSON parsing fails, or "id"
            // is missing, id stays empty and the report is still sent.
            String json = m_Binder.getPlaygroundJson();
            JSONObject reader = new JSONObject(json);
            id = reader.getString("id");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // Package-removed data is a package: URI, so dropping its first 8 characters leaves
            // the name of the removed package.
            final String packageName = intent.getData().toString().substring(8);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String time = formatter.format(new Date());
            // The line has the shape [yyyy-MM-dd HH:mm:ss GMT] uninstall_android('removed', 'this
            // app', 'id') with a trailing newline.
            String logLine = "[" + time + " GMT] uninstall_android('" + packageName + "', '" + getPackageName() + "', '" + id + "')\n";
            Log.d("xpromo", logLine);
            m_Binder.sendReport("com.g5e.uninstalltracker", logLine);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            onHandleUninstall(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only an action equal to the interface's class name gets the binder; any other bind
        // returns null.
        if (IHelperService.class.getName().equals(intent.getAction())) {
            return m_Binder;
        }
        return null;
    }

    private final IHelperService.Stub m_Binder = new Impl();

    private class Impl extends IHelperService.Stub {
        @Override
        public native String getPlaygroundJson() throws RemoteException;

        @Override
        public native boolean sendReport(String filename, String data) throws RemoteException;
    }

    private KDNativeContext m_NativeContext;

    private native void nativeCreate();

    private native void nativeDestroy();
}
