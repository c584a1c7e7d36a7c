package com.g5e;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsoluteLayout;

/**
 * Base of the launcher's activities: an AbsoluteLayout as content, a main-looper handler and
 * readers of the application's meta-data.
 */
public class KDBaseActivity extends Activity
{
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
	 */
	protected final Handler m_Handler = new Handler(Looper.getMainLooper());
	private AbsoluteLayout m_AbsoluteLayout;
	
	/**
	 * Null until onCreate has run.
	 */
	public AbsoluteLayout getAbsoluteLayout()
	{ return m_AbsoluteLayout; }
	
	private Bundle getMetaData()
	{
		try
		{
			return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// No package info is treated like no meta-data, so both readers fall back to their
			// defaults.
			return null;
		}
	}
	
	public String getMetaDataString(String name)
	{
		Bundle metaData = getMetaData();
		return metaData == null ? null : metaData.getString(name);
	}
	
	public int getMetaDataInt(String name)
	{
		Bundle metaData = getMetaData();
		// A missing key also gives 0, so 0 cannot be told apart from an unset value.
		return metaData == null ? 0 : metaData.getInt(name);
	}
	
	/**
	 * True when every result is granted; an empty result means the request was interrupted.
	 */
	public static boolean verifyPermissions(int[] grantResults)
	{
		if (grantResults.length == 0) return false;
		for (int result : grantResults)
			if (result != PackageManager.PERMISSION_GRANTED) return false;
		return true;
	}
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		m_AbsoluteLayout = new AbsoluteLayout(this);
		setContentView(m_AbsoluteLayout);
	}
}
