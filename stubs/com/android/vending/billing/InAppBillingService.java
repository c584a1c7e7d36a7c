// Stand-in for Google Play's in-app billing service: it answers unpaid unless a test's own call sets it paid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The binder that binding "com.android.vending.billing.InAppBillingService.BIND" gives. */
public class InAppBillingService extends IInAppBillingService.Stub
{
	private static final String TAG = "InAppBillingService";
	private static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	
	private final Context context;
	private final Map<String, String> products = new HashMap<>(); // sku -> details (JSON)
	private final Map<String, String[]> owned = new LinkedHashMap<>(); // sku -> purchase data, signature, token
	private PrivateKey paidKey;
	private String buySku, buyPayload; // of the last buy intent
	private int orders;
	
	public InAppBillingService(Context context)
	{
		this.context = context;
	}
	
	/** A test's call: the store sells sku. */
	public synchronized void addProduct(String sku, String price, long priceMicros, String currency) throws JSONException
	{
		products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
				.put("price_amount_micros", priceMicros).put("price_currency_code", currency).toString());
	}
	
	/** A test's call: from now on a buy ends paid, its purchase signed with key (SHA1withRSA). */
	public synchronized void setPaid(PrivateKey key)
	{
		paidKey = key;
	}
	
	/** What the purchase screen of the last buy intent hands back with RESULT_OK: unpaid, the user cancelled. */
	public synchronized Intent purchaseScreenResult() throws GeneralSecurityException, JSONException
	{
		if (paidKey == null)
			return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
		String token = "token." + (++orders);
		String data = new JSONObject().put("orderId", "order." + orders).put("packageName", context.getPackageName())
				.put("productId", buySku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", buyPayload).put("purchaseToken", token).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(paidKey);
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		owned.put(buySku, new String[] { data, signature, token });
		Log.i(TAG, "paid " + data);
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
	}
	
	@Override public synchronized int isBillingSupported(int apiVersion, String packageName, String type)
	{
		Log.i(TAG, "isBillingSupported(" + apiVersion + ", " + packageName + ", " + type + ")");
		// Always OK in this stub, whatever the API version or type, where Play answers an error
		// code for versions or types it does not support.
		return OK;
	}
	
	@Override public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST"), details = new ArrayList<>();
		Log.i(TAG, "getSkuDetails(" + skus + ")");
		// The type argument is ignored here, where Play returns only details of products of the
		// requested type.
		for (String sku : skus)
			if (products.containsKey(sku))
				details.add(products.get(sku));
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}
	
	@Override public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Log.i(TAG, "getBuyIntent(" + sku + ", " + type + ", " + developerPayload + ")");
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", owned.containsKey(sku) ? ITEM_ALREADY_OWNED : products.containsKey(sku) ? OK : ITEM_UNAVAILABLE);
		buySku = sku;
		buyPayload = developerPayload;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}
	
	@Override public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Log.i(TAG, "getPurchases(" + type + "): " + owned.keySet());
		ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
		for (String[] purchase : owned.values())
		{
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		// Unlike Play, which also sends INAPP_PURCHASE_ITEM_LIST and filters by type, this stub
		// omits that list and returns every owned sku for any type.
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}
	
	@Override public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		Log.i(TAG, "consumePurchase(" + purchaseToken + ")");
		for (Iterator<String[]> i = owned.values().iterator(); i.hasNext();)
			if (i.next()[2].equals(purchaseToken))
			{
				i.remove();
				return OK;
			}
		return ITEM_NOT_OWNED;
	}
}
