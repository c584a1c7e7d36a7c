package com.g5e;

import android.app.Activity;

/**
 * Hands the activity that shows notifications on to the native KD runtime.
 */
public class KDNativeNotification
{
	/**
	 * Passes the activity on; nothing is kept on the Java side.
	 */
	public static void init(Activity activity)
	{ nativeInit(activity); }
	
	private static native void nativeInit(Activity activity);
}
