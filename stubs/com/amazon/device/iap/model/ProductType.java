// Stand-in for Amazon's in-app purchasing SDK: the kind of product a receipt is for.
package com.amazon.device.iap.model;

public enum ProductType
{
	ENTITLED
}
