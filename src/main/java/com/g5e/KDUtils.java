/*
 * Reads the default display's metrics through the window service into a new DisplayMetrics for the
 * given context.
 */
package com.g5e;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class KDUtils
{
	public static DisplayMetrics getDisplayMetrics(Context context)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}
}
