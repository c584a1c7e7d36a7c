// Stand-in for the Facebook SDK's receiver of app call results: a broadcast with an "error" extra is a failed call, any other a successful one.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class FacebookBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String appCallId = intent.getStringExtra("app_call_id");
		String action = intent.getStringExtra("action");
		if (intent.hasExtra("error"))
			onFailedAppCall(appCallId, action, intent.getExtras());
		else
			onSuccessfulAppCall(appCallId, action, intent.getExtras());
	}
	
	protected abstract void onSuccessfulAppCall(String appCallId, String action, Bundle extras);
	
	protected abstract void onFailedAppCall(String appCallId, String action, Bundle extras);
}
