// Stand-in for Amazon's in-app purchasing SDK: the answer to a user data request.
package com.amazon.device.iap.model;

public class UserDataResponse
{
	public enum RequestStatus
	{
		SUCCESSFUL, FAILED
	}
	
	private final RequestStatus status;
	
	public UserDataResponse(RequestStatus status)
	{ this.status = status; }
	
	public RequestStatus getRequestStatus()
	{ return status; }
}
