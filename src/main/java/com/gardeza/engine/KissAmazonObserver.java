/*
 * Receives the Amazon purchasing service's asynchronous responses for AmazonBilling and turns them
 * into engine results through the billing object's buyResult. onStart registers it with the
 * service using the application context. A purchase response is logged and mapped from its status
 * to "purchased", "error" or "restored". On success its receipt goes to handleReceipt, which
 * notifies fulfillment only for entitlement products. A purchase-updates response reports only its
 * first receipt.
 */
package com.gardeza.engine;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

class KissAmazonObserver implements PurchasingListener {
	/**
	 * Owner used for reporting results and for reaching the activity's application context.
	 */
	AmazonBilling billing;
	
	public KissAmazonObserver(AmazonBilling billing) {
		this.billing = billing;
	}


	private void grantEntitlementPurchase(Receipt receipt, UserData purchasingUserData) {
		
	}

	
    private boolean verifyReceiptRemotely(String requestId, UserData purchasingUserData) {
        // No remote verification is done; every receipt is accepted
    	return true;
    }
    
       
	   private void handleEntitlementPurchase(Receipt receipt, UserData purchasingUserData) {
		   // The outer catch swallows anything thrown here, so fulfillment problems never escape
		   // into onPurchaseResponse.
		   try {
		// notify the appstore sdk that fulfillment is complete
		if(receipt.isCanceled()) {
		    // A canceled receipt is only logged and is not fulfilled.
		    Kiss.Log("Purchase has been revoked - Wut?");
		} else {			
		    if(verifyReceiptRemotely(receipt.getReceiptId(), purchasingUserData)) {
		        try {
		        	// Marks the receipt fulfilled with the service; a failure is logged, and the
		        	// caller still reports "purchased".
		        	PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
		        } catch(Throwable ex) {
		        	Kiss.Log("Failed to grant entitlement purchase, with error " + ex.getMessage());
		        }
		    }
		}
		   } catch (Throwable any) {
		   }
	   }
    
    
    public void handleReceipt(String requestId, Receipt receipt, UserData purchasingUserData) {
        // Determine how to grant customers their goods
        // based on what is being purchased
        final ProductType productType = receipt.getProductType();

        // Only ENTITLED products are fulfilled; consumable and subscription receipts fall through
        // without any notification.
        switch (productType) {
            case ENTITLED:
            	handleEntitlementPurchase(receipt, purchasingUserData);
                break;
            default:
                break;
        }

    }
    
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    	Kiss.Log("onPurchaseUpdatesResponse");
    	// Only the first receipt is reported
    	Receipt foundReceipt = null;
    	// The loop stops after the first receipt; for example, with three receipts only the first
    	// SKU is reported as restored.
    	for (Receipt r : response.getReceipts()) {
    		foundReceipt = r;
    		break;
    	}
    	// With no receipts, an error is reported using the placeholder SKU "<nothing restored>".
    	if (foundReceipt != null) {
    		Kiss.Log("SKU: %s", foundReceipt.getSku());
    		buyResult(foundReceipt.getSku(), "restored");
    	} else buyResult("<nothing restored>", "error");
    	
    }
    
    private void buyResult(String sku, String result) {
    	billing.buyResult(sku, result);
    }
    
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
    	String requestId = response.getRequestId().toString();
    	String userId = response.getUserData().getUserId();
    	Receipt receipt = response.getReceipt();
    	final PurchaseResponse.RequestStatus status = response.getRequestStatus();
    	// Stays empty when the response has no receipt, because the NullPointerException is
    	// caught; failed responses then report "".
    	String sku = "";
    	try {
    		Kiss.Log("Response: #1 %s", response.toString());
    		Kiss.Log("Response: #2 %s", response.getReceipt().toString());
    		sku = response.getReceipt().getSku();
    	}
    	catch (NullPointerException npe) {
    		Kiss.Log("<null>");
    	}	
    	Kiss.Log("onPurchaseResponse (%s)", sku);
        // The ALREADY_PURCHASED status counts as "restored"; any status not listed, such as
        // NOT_SUPPORTED, reports nothing.
        switch (status) {
        	case SUCCESSFUL:
        		Kiss.Log("RESPONSE SUCCESSFUL ");
        		// Fulfillment is attempted before the purchase is reported to the engine.
        		handleReceipt(response.getRequestId().toString(), receipt, response.getUserData());
        		buyResult(sku, "purchased");
        		break;	        		        		
        	case FAILED:
        		Kiss.Log("RESPONSE FAILED ");
        		buyResult(sku, "error");
        		break;
        	case INVALID_SKU:
        		Kiss.Log("RESPONSE INVALID_SKU ");
        		buyResult(sku, "error");
        		break;
        	case ALREADY_PURCHASED:
        		Kiss.Log("RESPONSE ALREADY_ENTITLED ");
        		buyResult(sku, "restored");
        		break;
        	default:
        		break;        	
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
    	Kiss.Log("onItemDataResponse");
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
    	// The status is read, but every branch does nothing.
    	UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                break;
            case FAILED:
            default:
                break;
        }
    }
	public void onStart() {
		// Must run before any purchase request; AmazonBilling.onStart calls this before it calls
		// restore.
		PurchasingService.registerListener(billing.activity.getApplicationContext(), this);
	}



}
