/*
 * Receives Facebook SDK app-call results and only logs, under the HelloFacebook tag, whether the
 * call with the given appCallId succeeded or failed.
 */
package com.gardeza.engine;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookBroadcastReceiver;

public class KissEngineFacebookBroadcastReceiver extends FacebookBroadcastReceiver {
    @Override
    protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) {
    	Log.d("HelloFacebook", String.format("Photo uploaded by call " + appCallId + " succeeded."));
    }
    
    @Override
    protected void onFailedAppCall(String appCallId, String action, Bundle extras) {
    	Log.d("HelloFacebook", String.format("Photo uploaded by call " + appCallId + " failed."));
    }
}
