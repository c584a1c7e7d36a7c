/*
 * Answers the downloader's access check by probing the expansion file URL over HTTP on a
 * background thread. The constructor fixes the file name and URL from the package version and
 * optional meta-data. checkAccess stores the callback and starts run. run records the
 * Content-Length of a 200 response as the file size and then calls exactly one of allow, dontAllow
 * or applicationError. The URL and file name getters return null until a non-zero size has been
 * recorded.
 */
package com.g5e;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class G5ExpansionPolicy implements IExpansionPolicy, Runnable
{
    private static final String LOG_TAG = "G5ExpansionPolicy";
    private static final String BASE_URL = "https://files.example/extra";

    private LicenseCheckerCallback m_Callback;

    private final String m_MainURL;
    private final String m_MainFileName;

    private long m_MainSize ;

    public G5ExpansionPolicy(Context context)
    {
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        m_MainFileName = "main." + packageInfo.versionCode + "." + context.getPackageName() + ".obb";
        // The application's meta-data G5_EXPANSION_URL replaces BASE_URL where it is set.
        Bundle metaData = packageInfo.applicationInfo.metaData;
        // Example: versionCode 7 in package p gives main.7.p.obb, and the URL is the meta-data
        // value or BASE_URL followed by /main.7.p.obb.
        m_MainURL = (metaData != null ? metaData.getString("G5_EXPANSION_URL", BASE_URL) : BASE_URL) + "/" + m_MainFileName;
     }

    @Override
    public void checkAccess(LicenseCheckerCallback callback)
    {
        // The callback is stored before the thread starts, so run always finds it set.
        m_Callback = callback;
        (new Thread(this)).start();
    }

    @Override
    public String getExpansionFileName()
    {
        // A zero size, meaning no successful probe yet, hides both the file name and the URL.
        return (m_MainSize != 0) ? m_MainFileName : null;
    }

    @Override
    public long getExpansionFileSize()
    {
        return m_MainSize;
    }

    @Override
    public String getExpansionURL()
    {
        return (m_MainSize != 0) ? m_MainURL : null;
    }

    @Override
    public void run()
    {
        boolean error = false;
        HttpURLConnection connection = null;
        try
        {
            URL url = new URL(m_MainURL);
            connection = (HttpURLConnection)url.openConnection();
            connection.connect();

            Log.i(LOG_TAG, String.valueOf(connection.getResponseMessage()));

            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK)
            {
                // The size is taken only from the Content-Length header of a 200 response; without
                // that header it stays 0.
                String size = connection.getHeaderField("Content-Length");
                if (size != null)
                {
                    Log.i(LOG_TAG, size);
                    m_MainSize = Long.parseLong(size);
                }
            }
            else if (status != HttpURLConnection.HTTP_NOT_FOUND)
                error = true;
        }
        catch (IOException e)
        {
            error = true;
            e.printStackTrace();
        }
        finally
        {
            if (connection != null) connection.disconnect();
        }

        // A network error or a status other than 200 or 404 gives dontAllow(291); a recorded size
        // gives allow(256); a 404, or a 200 without a size, gives applicationError(1).
        if (error)
            m_Callback.dontAllow(291);
        else if (m_MainSize != 0)
            m_Callback.allow(256);
        else
            m_Callback.applicationError(1);
    }

}
