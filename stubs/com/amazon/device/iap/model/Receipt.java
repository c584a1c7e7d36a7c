// Stand-in for Amazon's in-app purchasing SDK: the receipt of an entitlement purchase.
package com.amazon.device.iap.model;

public class Receipt
{
	private static int count;
	private final String receiptId = "receipt." + (++count);
	private final String sku;
	
	public Receipt(String sku)
	{ this.sku = sku; }
	
	public String getReceiptId()
	{ return receiptId; }
	
	public String getSku()
	{ return sku; }
	
	public ProductType getProductType()
	{ return ProductType.ENTITLED; }
	
	/**
	 * Always false, unlike Amazon's receipts.
	 */
	public boolean isCanceled()
	{ return false; }
	
	@Override public String toString()
	{ return "Receipt " + receiptId + " " + sku; }
}
