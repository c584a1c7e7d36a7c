// Stand-in for Amazon's in-app purchasing SDK: the id of a request, which its response carries.
package com.amazon.device.iap.model;

public class RequestId
{
	private static int count;
	private final String id = "request." + (++count);
	
	@Override public String toString()
	{ return id; }
}
