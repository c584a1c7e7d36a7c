// Stand-in for the Facebook SDK's user profile: the current profile, told to the profile trackers when it changes.
package com.facebook;

public class Profile
{
	private static Profile s_current;
	private final String m_firstName;
	
	public Profile(String firstName)
	{
		m_firstName = firstName;
	}
	
	public static Profile getCurrentProfile()
	{
		return s_current;
	}
	
	public static void setCurrentProfile(Profile profile)
	{
		Profile old = s_current;
		s_current = profile;
		if (old != profile)
			ProfileTracker.notifyChanged(old, profile);
	}
	
	public String getFirstName()
	{
		return m_firstName;
	}
}
