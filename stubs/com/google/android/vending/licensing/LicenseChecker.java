// Stand-in for the Google Play licensing library's (LVL) checker: the licence server cannot be had, so it always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
	/** The server's answer for a refused licence. */
	private static final int NOT_LICENSED = 561;
	
	public LicenseChecker(Context context)
	{
	}
	
	/** Answers from its own thread, as the licence server's answer would. */
	public void checkAccess(final LicenseCheckerCallback callback)
	{
		new Thread(new Runnable()
		{
			@Override public void run()
			{ callback.dontAllow(NOT_LICENSED); }
		}).start();
	}
	
	/** A refused licence carries no expansion file. */
	public String getExpansionFileName()
	{ return null; }
	
	public long getExpansionFileSize()
	{ return 0; }
	
	public String getExpansionURL()
	{ return null; }
}
