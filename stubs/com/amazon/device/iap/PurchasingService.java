// Stand-in for Amazon's in-app purchasing SDK: it answers unpaid unless a test's own call sets it paid.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Answers each request later on the main looper, through the registered listener. */
public class PurchasingService
{
	private static final String TAG = "PurchasingService";
	private static final UserData USER = new UserData("user.1");
	private static Context context;
	private static PurchasingListener listener;
	private static final Map<String, Receipt> owned = new LinkedHashMap<>(); // sku -> receipt
	private static boolean paid;
	
	/** Keeps the listener; another application (a new process) starts unpaid, owning nothing. */
	public static void registerListener(Context context, PurchasingListener listener)
	{
		Log.i(TAG, "registerListener(" + listener + ")");
		if (context != PurchasingService.context)
		{
			owned.clear();
			paid = false;
		}
		PurchasingService.context = context;
		PurchasingService.listener = listener;
	}
	
	/** A test's call: from now on a purchase succeeds, with an entitlement receipt. */
	public static void setPaid()
	{
		paid = true;
	}
	
	private static void answer(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}
	
	public static RequestId purchase(final String sku)
	{
		final RequestId id = new RequestId();
		Log.i(TAG, "purchase(" + sku + ") " + id);
		final PurchaseResponse.RequestStatus status = owned.containsKey(sku) ? PurchaseResponse.RequestStatus.ALREADY_PURCHASED
				: paid ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED;
		final Receipt receipt = status == PurchaseResponse.RequestStatus.SUCCESSFUL ? new Receipt(sku) : null;
		if (receipt != null)
			owned.put(sku, receipt);
		answer(new Runnable()
		{
			@Override public void run()
			{ listener.onPurchaseResponse(new PurchaseResponse(id, USER, receipt, status)); }
		});
		return id;
	}
	
	/** Answers with the receipts of everything owned. */
	public static RequestId getPurchaseUpdates(boolean reset)
	{
		// reset is ignored: with false, Amazon's service answers only the receipts since the last
		// call, but this stub always answers every receipt owned.
		RequestId id = new RequestId();
		Log.i(TAG, "getPurchaseUpdates(" + reset + ") " + id);
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(new ArrayList<>(owned.values()));
		answer(new Runnable()
		{
			@Override public void run()
			{ listener.onPurchaseUpdatesResponse(response); }
		});
		return id;
	}
	
	public static void notifyFulfillment(String receiptId, FulfillmentResult result)
	{
		Log.i(TAG, "notifyFulfillment(" + receiptId + ", " + result + ")");
	}
}
