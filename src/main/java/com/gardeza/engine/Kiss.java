/*
 * Formats printf-style messages with String.format, then sends them to the native engine log (Log)
 * or to Android logcat under tag "KissEngine2" (Log2).
 */
package com.gardeza.engine;

import android.util.Log;

public class Kiss
{
	public static void Log(String fmt, Object... args)
	{
		String logString = String.format(fmt, args);
		KissEngineRenderer.nativeLog(logString);
	}

	public static void Log2(String fmt, Object... args)
	{
		String logString = String.format(fmt, args);
		Log.d("KissEngine2", logString);
	}
}
