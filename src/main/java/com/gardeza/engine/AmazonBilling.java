/*
 * Routes store purchases through the Amazon in-app purchasing service. buy and restore only send
 * asynchronous requests, and their outcomes arrive later in the KissAmazonObserver created here,
 * which reports them through the inherited buyResult. onStart must run before any request because
 * it registers that observer and then asks for purchase updates.
 */
package com.gardeza.engine;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;

public class AmazonBilling extends AndroidBilling{
	
	public KissEngineActivity activity;
	KissAmazonObserver observer;
	RequestId requestId;
	
	public AmazonBilling(KissEngineActivity activity) {
		super(activity);
		this.activity = activity;
		observer = new KissAmazonObserver(this);
	}

	@Override
	public int available() {
		return 1;
	}

	
	@Override
	public void buy(final String pid, boolean autoConsume, String itemType, String itemId, String cartType) {
		Kiss.Log("Amazon buy: %s, autoConsume %b", pid, autoConsume);
		// The request id is kept, but the outcome arrives in the observer's onPurchaseResponse.
		requestId = PurchasingService.purchase(pid);

	}

	
	@Override
	public void onStart() {

		observer.onStart();
		restore();
	}

	@Override
	public void restore() {
		Kiss.Log("### Amazon.restore()");
		PurchasingService.getPurchaseUpdates(true);
	}
}
