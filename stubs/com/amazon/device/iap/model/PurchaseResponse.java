// Stand-in for Amazon's in-app purchasing SDK: the answer to a purchase.
package com.amazon.device.iap.model;

public class PurchaseResponse
{
	public enum RequestStatus
	{
		/**
		 * This stub has no NOT_SUPPORTED status, unlike Amazon's enum, which has one.
		 */
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED
	}
	
	private final RequestId requestId;
	private final UserData userData;
	private final Receipt receipt;
	private final RequestStatus status;
	
	public PurchaseResponse(RequestId requestId, UserData userData, Receipt receipt, RequestStatus status)
	{
		this.requestId = requestId;
		this.userData = userData;
		this.receipt = receipt;
		this.status = status;
	}
	
	public RequestId getRequestId()
	{ return requestId; }
	
	public UserData getUserData()
	{ return userData; }
	
	/** Null unless the purchase succeeded. */
	public Receipt getReceipt()
	{ return receipt; }
	
	public RequestStatus getRequestStatus()
	{ return status; }
	
	@Override public String toString()
	{ return "PurchaseResponse " + requestId + " " + status; }
}
