// Stand-in for the Facebook SDK's error of a failed sign-in.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException
{
	public FacebookAuthorizationException(String message)
	{
		super(message);
	}
}
