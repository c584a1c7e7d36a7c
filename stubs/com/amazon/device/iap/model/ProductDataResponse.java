// Stand-in for Amazon's in-app purchasing SDK: the answer to a product data request, which the app only logs.
package com.amazon.device.iap.model;

public class ProductDataResponse
{
}
