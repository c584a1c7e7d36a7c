package com.g5e;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * The Google Play build's policy: the expansion file's name, size and URL come with the licence
 * server's answer.
 */
class GoogleExpansionPolicy implements IExpansionPolicy
{
	private final LicenseChecker m_Checker;
	
	public GoogleExpansionPolicy(Context context)
	{
		// One checker per policy, kept for the policy's lifetime.
		m_Checker = new LicenseChecker(context);
	}
	
	@Override public void checkAccess(LicenseCheckerCallback callback)
	{
		// The getters below give their values only once the callback has answered.
		m_Checker.checkAccess(callback);
	}
	
	@Override public String getExpansionFileName()
	{ return m_Checker.getExpansionFileName(); }
	
	@Override public long getExpansionFileSize()
	{ return m_Checker.getExpansionFileSize(); }
	
	@Override public String getExpansionURL()
	{ return m_Checker.getExpansionURL(); }
}
