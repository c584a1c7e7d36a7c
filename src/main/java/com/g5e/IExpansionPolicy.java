package com.g5e;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Where the expansion file comes from: checkAccess answers through the callback, after which the
 * file's name, size and URL are known (null, 0 and null when they are not).
 */
public interface IExpansionPolicy
{
	/**
	 * Callers read the getters only after the callback has answered.
	 */
	void checkAccess(LicenseCheckerCallback callback);
	
	String getExpansionFileName();
	
	long getExpansionFileSize();
	
	String getExpansionURL();
}
