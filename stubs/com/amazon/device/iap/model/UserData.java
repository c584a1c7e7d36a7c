// Stand-in for Amazon's in-app purchasing SDK: the user a response is for.
package com.amazon.device.iap.model;

public class UserData
{
	private final String userId;
	
	public UserData(String userId)
	{ this.userId = userId; }
	
	public String getUserId()
	{ return userId; }
}
