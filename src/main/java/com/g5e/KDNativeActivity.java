/*
 * Hosts the native "main" library. onCreate loads it, starts the native context and passes the
 * package name plus an optional "-2x" flag to native code. Pause, resume and destroy are forwarded
 * to native methods, and activity and permission results go to the native context. Destroy ends
 * the whole process, and a finishing pause posts that destroy itself.
 */
package com.g5e;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class KDNativeActivity extends KDActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{
	private final KDNativeContext m_NativeContext = new KDNativeContext(this);
	private final BackupManager m_BackupManager = new BackupManager(this);
	
	private native void onCreateNative(String[] arguments);
	private native void onDestroyNative();
	private native void onPauseNative();
	private native void onResumeNative();
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		m_NativeContext.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Empty body, so the back key never finishes this activity.
	 */
	@Override public void onBackPressed()
	{}
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		// Any Throwable here, such as a failed library load, finishes the activity, while
		// super.onCreate still runs afterwards.
		try
		{
			System.loadLibrary("main");
			
			m_NativeContext.start();
			KDNativeNotification.init(this);
			
			ArrayList<String> arguments = new ArrayList<String>();
			
			arguments.add(getPackageName());
			
			DisplayMetrics displayMetrics = KDUtils.getDisplayMetrics(this);
			// For example, 1280x720 and 800x480 get "-2x", but 640x480 does not, because its
			// longer side is under 720.
			if (Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) >= 720 && Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) >= 480)
				arguments.add("-2x");
			
			onCreateNative(arguments.toArray(new String[arguments.size()]));
		}
		catch (Throwable th)
		{
			th.printStackTrace();
			finish();
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override protected void onDestroy()
	{
		onDestroyNative();
		
		super.onDestroy();
		
		m_NativeContext.stop();
		
		// Ends the process once native and Java teardown are done.
		System.exit(0);
	}
	
	@Override protected void onPause()
	{
		onPauseNative();
		super.onPause();
		
		if (isFinishing())
		{
			// When finishing, onDestroy is posted so native teardown and the process exit follow
			// right after the pause.
			m_Handler.post(new Runnable()
			{
				@Override public void run()
				{ onDestroy(); }
			});
		}
		
		// Each pause tells the backup manager that data changed, so a backup gets scheduled.
		m_BackupManager.dataChanged();
	}
	
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		m_NativeContext.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override protected void onResume()
	{
		onResumeNative();
		super.onResume();
	}
	
	@Override public boolean onSearchRequested()
	{ return true; }
}
