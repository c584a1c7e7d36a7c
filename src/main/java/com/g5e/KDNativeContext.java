/*
 * Forwards one Context's lifecycle and results to native methods. start passes the stored context
 * and stop passes nothing. Activity results and permission results go through with their arguments
 * unchanged.
 */
package com.g5e;

import android.content.Context;
import android.content.Intent;

/**
 * The Java side of the native KD runtime: hands the context and its results on to native code.
 */
public class KDNativeContext
{
	private final Context m_Context;
	
	public KDNativeContext(Context context)
	{
		// Kept so that each start hands this same context to native code.
		m_Context = context;
	}
	
	public void start()
	{ nativeStart(m_Context); }
	
	public void stop()
	{ nativeStop(); }
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{ nativeActivityResult(requestCode, resultCode, data); }
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{ nativeRequestPermissionsResult(requestCode, permissions, grantResults); }
	
	private native void nativeStart(Context context);
	private native void nativeStop();
	private native void nativeActivityResult(int requestCode, int resultCode, Intent data);
	private native void nativeRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
