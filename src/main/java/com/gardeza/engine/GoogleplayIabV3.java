/*
 * Implements billing against Google Play In-app Billing v3 through IabHelper. The constructor
 * loads a public key, creates the helper and starts its setup. buy saves the request details in
 * fields and launches a purchase flow whose result comes back through onActivityResult into
 * m_purchaseFinishedListener. restore queries owned purchases, reports each one as restored and
 * keeps them in purchases for consumeProduct. requestProductData fetches prices into m_inventory,
 * which the purchase listener reads for analytics. Each outcome reaches the engine as a result
 * string via buyResult, and onDestroy nulls the helper, which the listeners check.
 */
package com.gardeza.engine;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.gameanalytics.sdk.GameAnalytics;
import com.gardeza.engine.util.IabHelper;
import com.gardeza.engine.util.IabResult;
import com.gardeza.engine.util.Inventory;
import com.gardeza.engine.util.Purchase;
import com.gardeza.engine.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GoogleplayIabV3 extends AndroidBilling {

	/**
	 * Passed to launchPurchaseFlow so the helper can match the activity result that comes back
	 * through onActivityResult.
	 */
	static final int RC_REQUEST = 10002; // (arbitrary) request code for the purchase flow
	// State variables
	IabHelper m_helper;
	/**
	 * Set by buy and cleared after one auto consume, so only the purchase that asked for it is
	 * consumed.
	 */
	boolean m_autoConsume;
	/**
	 * Product id of the pending buy; the purchase listener reports only a purchase whose SKU
	 * equals this value.
	 */
	String m_pid;
	/**
	 * These three are only passed through to the analytics business event.
	 */
	String m_itemId;
	String m_itemType;
	String m_cartType;
	/**
	 * Filled by requestProductData or by a restore that found purchases; the purchase listener
	 * reads SKU details from it.
	 */
	Inventory m_inventory;
	/**
	 * Purchases found by the last successful restore; consumeProduct searches this list.
	 */
	List<Purchase> purchases;

	// Called when consume finishes
	IabHelper.OnConsumeFinishedListener m_consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Kiss.Log("Consumption finished. Purchase: " + purchase + ", result: " + result);
			// A null helper means onDestroy already disposed it, so late results are dropped.
			if (m_helper == null) {
				return;
			}

			if (result.isSuccess()) {
				Kiss.Log("Item consumed successfully: " + purchase.getSku());
			}
			else {
				Kiss.Log("Failed to consume product" + purchase.getSku() + ". Retrying");
			}
		}
	};

	// Called when query inventory finishes
	IabHelper.QueryInventoryFinishedListener m_gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Kiss.Log("Query inventory finished.");
			if (m_helper == null) {
				return;
			}
			if (result.isFailure()) {
				Kiss.Log("Failed to query inventory: " + result);
				// The failure is reported with an empty product id, so the engine still sees the
				// restore end.
				buyResult("", "error");
				return;
			}

			Kiss.Log("Query inventory was successful.");
			purchases = inventory.getAllPurchases();

			// An empty inventory gives one error callback with an empty id instead of no callback
			// at all.
			if (purchases.size() == 0) {
				Kiss.Log("Googleplay Store has no record of any previous orders of this player. Returning error. " +
						"Restore product failed!");
				buyResult("", "error");
			}
			else {
				// Each owned purchase produces its own "restored" callback; for example, two owned
				// SKUs give two calls.
				for (Purchase p : purchases) {
					Kiss.Log("Restoring purchase " + p.getSku());
					buyResult(p.getSku(), "restored");
				}
				m_inventory = inventory;
			}

		}
	};

	// Called when product is bought in a purchase flow
	IabHelper.OnIabPurchaseFinishedListener m_purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Kiss.Log("Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, report an error and quit.
			if (m_helper == null) {
				buyResult(purchase.getSku(), "error");
				return;
			}

			if (result.isFailure()) {
				Kiss.Log("Error purchasing: " + result);
				buyResult(m_pid, resultToString(result));
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Kiss.Log("Error purchasing. Authenticity verification failed.");
				buyResult(m_pid, resultToString(result));
				return;
			}

			Kiss.Log("Purchase successful.");

			if (purchase.getSku().equals(m_pid)) {
				Kiss.Log("Purchase matches saved product ID - Running successful purchase callback");
				if (activity.useGameAnalytics) {
					// Needs m_inventory to hold details for this SKU, from requestProductData or
					// restore.
					SkuDetails details = m_inventory.getSkuDetails(purchase.getSku());
					GameAnalytics.addBusinessEventWithCurrency(details.getCurrencyCode(),
							details.getPriceInCents(),
							m_itemType,
							m_itemId,
							m_cartType,
							purchase.getOriginalJson(),
							"google_play",
							purchase.getSignature());
				}

				if (m_autoConsume) {
					Kiss.Log("Item is autoConsume. Running async consume");
					// Consumption runs asynchronously, so the buyResult below is reported before
					// it finishes.
					m_helper.consumeAsync(purchase, m_consumeFinishedListener);
					m_autoConsume = false;
				}

				// A successful result maps to "purchased" in resultToString.
				buyResult(purchase.getSku(), resultToString(result));
			}
		}
	};



	public GoogleplayIabV3(KissEngineActivity activity ) {
		super(activity);

		// The key comes from manifest metadata or else from the default in getPublicKey.
		String base64EncodedPublicKey = getPublicKey();

		m_helper = new IabHelper(activity, base64EncodedPublicKey);
		m_helper.enableDebugLogging(true);
		m_autoConsume = false;
		Kiss.Log("##### InApp Billing Version 3 startup! ######");

		// Soft fail if a problem occurs - only log it
		m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Kiss.Log("IABv3 Setup finished!");
				// A setup failure is only logged; the helper stays non-null, so available() still
				// returns 1.
				if (!result.isSuccess()) {
					Kiss.Log("Problem setting up in-app billing: " + result);
				}
			}
		});
	}

	@Override
	public int available() {
		// Availability depends only on the helper and drops to 0 after onDestroy.
		return m_helper != null ? 1 : 0;
	}

	// Does the actual buying of a product
	@Override
	public void buy(final String m_pid,
					boolean m_autoConsume,
					String m_itemType,
					String m_itemId,
					String m_cartType) {

		if (m_helper != null) {
			// The parameters shadow the fields, so this. is needed to store them for the purchase
			// listener.
			this.m_pid = m_pid;
			this.m_autoConsume = m_autoConsume;
			this.m_itemType = m_itemType;
			this.m_itemId = m_itemId;
			this.m_cartType = m_cartType;

			try {
				// Every product is bought as an in-app item with an empty developer payload.
				m_helper.launchPurchaseFlow(activity, m_pid, IabHelper.ITEM_TYPE_INAPP,
						RC_REQUEST, m_purchaseFinishedListener, "");

			} catch (Exception e) { //Handle exception if purchase flow in iabv3 fails
				// An exception from launching is reported as an error for that product; when the
				// helper is null, nothing is reported at all.
				buyResult(m_pid, "error");
			}
		}
		else {
			Kiss.Log("In-app Billing is not available! Buy product failed: helper object is null!");
		}

	}

	@Override
	public void consumeProduct(String productId) { //Consumes a previously restored purchase with the given product id
			Kiss.Log("Consume product id: " + productId);

			// Uses the list from the last restore, and each entry with a matching SKU is consumed.
			for (Purchase p : purchases) {
				if (productId.equals(p.getSku())){
					Kiss.Log("Found product. Token is: " + p.getToken());
					m_helper.consumeAsync(p, m_consumeFinishedListener);
				}
			}
	}

	public String getPublicKey() { //Retrieve public key from app metadata
		// Default key, used in case storeConfig was not found
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiinHQVaxfdZDARaOmKRyAqI+QO" +
				"x1VMmpvD8uTf3+emI1rwp8XUVPStP3MgkN3uUD033b57OmonB7JfD8YDie9S2217wdvtGfSIihzLvtjF" +
				"i5e6rYGWaiThcTmlCeeKyruXDWvdH8Kst1etvb0ZY9fWhjde1/gN+xUeVfsd8EgabBmUF7LRKjjxZ/Pf" +
				"lC0tUW1uZ/yiubaPkwOabQGhEfckgnDF4BIPK/iFlz1r9hde7vtZgD5zUlpVTaBg6ciZ2z+mAFUHvbWu2" +
				"Qtvv4Pwwatve89g5l9eL7KxZaYNCd71uAnJExzV5XY7KeFr/oEcXitfU3KsFIyymhL6R0CJ4VMwIDAQAB";

		// Any failure caught here, such as bad JSON or a missing RSA_KEY, leaves the default key
		// in place.
		try {
			Bundle meta;
			String key;

			PackageManager packageManager = activity.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

			meta = applicationInfo.metaData;
			if (meta != null) {
				// The metadata key is the package name plus ".STORE_CONFIG", for example
				// "com.example.game.STORE_CONFIG"; its value is parsed as JSON.
				key = activity.getPackageName() + ".STORE_CONFIG";
				Object storeConfig = meta.get(key);
				if (storeConfig != null) {
					JSONObject json = new JSONObject(storeConfig.toString());
					String extractedKey = json.getString("RSA_KEY");
					if (extractedKey != null) {
						Kiss.Log("Restored base64 public key!");
						base64EncodedPublicKey = extractedKey;
					}
				}
			}
		}
		catch(Throwable any)
		{
			Kiss.Log("Failed to retrieve public RSA encryption key from application meta-data");
		}
		return base64EncodedPublicKey;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		return m_helper == null ? false : m_helper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		if (m_helper != null) {
			// Nulling after dispose is what the listeners and available() check.
			m_helper.dispose();
			m_helper = null;
		}
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}


	@Override
	public void requestProductData(String[] skus) { //Get a list of all products from the store

		// Copying into a new list detaches it from the caller's array before the asynchronous
		// query and the game-thread loop read it.
		final List<String> skusList = new ArrayList(Arrays.asList(skus));

		// Passing true requests SKU details for these SKUs along with the owned purchases.
		m_helper.queryInventoryAsync(true, skusList, new IabHelper.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(IabResult result, final Inventory inventory)
			{
				// On failure the error is only logged, and productDataCompleted is not called.
				if (result.isFailure())
				{
					Kiss.Log("Failed to retrieve product data");
				}
				else
				{
					// Stored so the purchase listener can look up prices for analytics.
					m_inventory = inventory;
					activity.runOnGameThread(new Runnable()
					{
						public final void run()
						{
							for (int i = 0; i < skusList.size(); ++i)
							{
								String sku = skusList.get(i);
								SkuDetails skuDetails = inventory.getSkuDetails(sku);
								// SKUs that the store returned no details for are logged and
								// skipped.
								if (skuDetails != null)
								{
									KissEngineActivity.addProductData(sku, skuDetails.getPrice());
								}
								else
								{
									Log.v("Menu", "sku RETURNED NULL" + sku);
								}

							}
							// Completion is signalled once, after every requested SKU has been
							// handled.
							KissEngineActivity.productDataCompleted();
						}
					});
				}
			}
		});
	}

	@Override
	public void restore() {
		// The query is started on the UI thread; any exception thrown while starting it is
		// reported as an error with an empty id.
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				try {
					m_helper.queryInventoryAsync(m_gotInventoryListener);
				}
				catch (Exception e) { //Catch any errors
					buyResult("", "error");
				}
			}

		});
	}

	public String resultToString(IabResult result) { //Maps a billing response code to the result string reported to the engine

		// An already-owned response counts as "restored", a user cancel as "cancelled", and any
		// other code as "error".
		if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_OK) {
			return "purchased";
		}
		else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
			return "restored";
		}
		else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
			return "cancelled";
		}
		else {
			return "error";
		}
	}

	boolean verifyDeveloperPayload(Purchase p) { //This does nothing presently
		String payload = p.getDeveloperPayload();
		return true;
	}



}
