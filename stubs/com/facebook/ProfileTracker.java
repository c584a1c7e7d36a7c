// Stand-in for the Facebook SDK's ProfileTracker: while tracking, it is told each change of the current profile.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker
{
	private static final List<ProfileTracker> s_tracking = new CopyOnWriteArrayList<>();
	
	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
	
	public void startTracking()
	{
		s_tracking.add(this);
	}
	
	public void stopTracking()
	{
		s_tracking.remove(this);
	}
	
	static void notifyChanged(Profile oldProfile, Profile currentProfile)
	{
		for (ProfileTracker tracker : s_tracking)
			tracker.onCurrentProfileChanged(oldProfile, currentProfile);
	}
}
