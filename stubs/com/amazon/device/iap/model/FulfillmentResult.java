// Stand-in for Amazon's in-app purchasing SDK: what the app tells of a receipt's fulfillment.
package com.amazon.device.iap.model;

public enum FulfillmentResult
{
	FULFILLED
}
