// Stand-in for Amazon's in-app purchasing SDK: the answer to getPurchaseUpdates, with the receipts owned.
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse
{
	private final List<Receipt> receipts;
	
	public PurchaseUpdatesResponse(List<Receipt> receipts)
	{ this.receipts = receipts; }
	
	public List<Receipt> getReceipts()
	{ return receipts; }
}
