// Stand-in for the Facebook SDK's access token: the current token of the signed-in user, with the permissions the sign-in screen granted.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken
{
	private static AccessToken s_current;
	private final Set<String> m_permissions;
	
	public AccessToken(Collection<String> permissions)
	{
		m_permissions = new HashSet<>(permissions);
	}
	
	public static AccessToken getCurrentAccessToken()
	{
		return s_current;
	}
	
	public static void setCurrentAccessToken(AccessToken token)
	{
		s_current = token;
	}
	
	public Set<String> getPermissions()
	{
		return m_permissions;
	}
}
