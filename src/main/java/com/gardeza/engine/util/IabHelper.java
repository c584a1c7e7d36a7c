/*
 * startSetup's connection callback keeps the service in m_service only when isBillingSupported
 * answers OK. Each later call reads that volatile field once and reports notSetUp when it is null.
 * A purchase passes from launchPurchaseFlow through the activity's result to handleActivityResult,
 * with m_requestCode and m_purchaseListener carrying the pending flow between the two. Inventory
 * queries and consumption are Jobs: each runs once on a new thread to get its result, then is
 * posted to m_handler and runs again to pass that stored result to report. dispose unbinds and
 * clears both the service and any pending purchase listener.
 */
package com.gardeza.engine.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.gardeza.engine.Kiss;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing (version 3) through Google Play's billing service: binds it, asks whether in-app
 * billing is supported, starts the purchase screen that the service hands back, checks each purchase's signature
 * against the app's public key, lists owned purchases and product details, and consumes. Queries and consumption
 * run on a worker thread; every listener is called on the main thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	/**
	 * Also reported by the helper when the service cannot be bound or gives no interface.
	 */
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	// Failures found by the helper itself rather than answered by the service
	static final int HELPER_ERROR = -1000;
	static final int HELPER_VERIFICATION_FAILED = -1003;

	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Sent with every service call; setup fails unless the service supports this version for
	 * in-app items.
	 */
	static final int API_VERSION = 3;

	// Keys of the service's bundles and of the purchase screen's result
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String BUY_INTENT = "BUY_INTENT";
	static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	static final String ITEM_ID_LIST = "ITEM_ID_LIST";
	static final String DETAILS_LIST = "DETAILS_LIST";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The application context, so the binding does not hang on whichever activity was passed in.
	 */
	Context m_context;
	String m_publicKey;
	boolean m_debugLog;
	/**
	 * Main-looper handler that each Job posts its second run to, so listeners are called on the
	 * main thread.
	 */
	Handler m_handler = new Handler(Looper.getMainLooper());
	ServiceConnection m_serviceConn;
	/**
	 * volatile because a Job's worker thread reads it while the main thread may set or clear it.
	 */
	volatile IInAppBillingService m_service; // set once billing is supported
	/**
	 * Request code of the last purchase flow started; handleActivityResult ignores results with
	 * any other code.
	 */
	int m_requestCode;
	OnIabPurchaseFinishedListener m_purchaseListener; // of the purchase flow that waits for its result

	/** base64PublicKey: the app's public key (X.509, Base64), which each purchase's signature must verify against. */
	public IabHelper(Context context, String base64PublicKey) {
		m_context = context.getApplicationContext();
		m_publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		m_debugLog = enable;
	}

	void logDebug(String message) {
		if (m_debugLog) {
			Kiss.Log("IabHelper: %s", message);
		}
	}

	/** Binds the billing service and tells the listener whether in-app billing can be used. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Binding the billing service.");
		m_serviceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				// Default result, kept when asInterface returns null.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable.");
				try {
					if (service != null) {
						int response = service.isBillingSupported(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing is not supported.");
					}
				} catch (RemoteException e) {
					result = new IabResult(HELPER_ERROR, "Failed to ask the billing service: " + e);
				}
				// Any failure leaves m_service null, so later calls report notSetUp instead of
				// using a service that failed the check.
				m_service = result.isSuccess() ? service : null;
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Calls then report notSetUp until onServiceConnected runs again, which repeats
				// the check and calls the setup listener again.
				m_service = null;
			}
		};
		// setPackage sends the bind only to Google Play's package.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When the bind is refused, the connection is dropped so dispose will not unbind it, and
		// the listener hears of the failure at once.
		if (!m_context.bindService(intent, m_serviceConn, Context.BIND_AUTO_CREATE)) {
			m_serviceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		// Unbinding a connection that was never bound would throw IllegalArgumentException, hence
		// the null check.
		if (m_serviceConn != null) {
			m_context.unbindService(m_serviceConn);
		}
		m_serviceConn = null;
		m_service = null;
		// A purchase result that arrives after dispose is then ignored by handleActivityResult.
		m_purchaseListener = null;
	}

	static IabResult notSetUp() {
		return new IabResult(HELPER_ERROR, "In-app billing is not set up.");
	}

	/** Starts the service's purchase screen for sku; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		// Read once, so a disconnect on another thread cannot null the field between the check and
		// the call.
		IInAppBillingService service = m_service;
		IabResult result = notSetUp();
		try {
			if (service != null) {
				logDebug("Buying " + sku);
				Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, m_context.getPackageName(), sku, itemType, developerPayload);
				int response = buyIntentBundle.getInt(RESPONSE_CODE);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
					// Stored before the screen starts, because its result arrives later through
					// the activity's onActivityResult.
					m_requestCode = requestCode;
					m_purchaseListener = listener;
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					// Success returns without calling the listener; handleActivityResult calls it.
					return;
				}
				result = new IabResult(response, "Unable to buy " + sku);
			}
		} catch (RemoteException | IntentSender.SendIntentException e) {
			// Clears a listener stored just before startIntentSenderForResult failed, so no later
			// result is taken for this flow.
			m_purchaseListener = null;
			result = new IabResult(HELPER_ERROR, "Failed to start the purchase: " + e);
		}
		// Every failure path reaches this point and reports a null purchase.
		listener.onIabPurchaseFinished(result, null);
	}

	/** Reads the purchase screen's result: a purchase is reported only when its signature verifies. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		// With a different request code or no pending flow, it returns false so the result goes to
		// the caller's other handlers.
		if (requestCode != m_requestCode || listener == null) {
			return false;
		}
		// Cleared first so that one flow reports at most once.
		m_purchaseListener = null;
		Purchase purchase = null;
		IabResult result;
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase canceled.");
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			result = new IabResult(HELPER_ERROR, "Unknown purchase result " + resultCode);
		} else if (data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Purchase failed.");
		} else {
			String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
			// Starts as a verification failure and is replaced only when the signature checks and
			// the purchase JSON parses.
			result = new IabResult(HELPER_VERIFICATION_FAILED, "Signature verification failed.");
			try {
				if (verifyPurchase(purchaseData, signature)) {
					purchase = new Purchase(purchaseData, signature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
				}
			} catch (JSONException e) {
				result = new IabResult(HELPER_ERROR, "Bad purchase data: " + purchaseData);
			}
		}
		logDebug("Purchase result: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** True when signature (Base64) is the app's key's SHA1withRSA signature of purchaseData. */
	boolean verifyPurchase(String purchaseData, String signature) {
		// Null or empty data or signature fails at once, without building a key.
		if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The key is decoded and built on every call. Bad Base64 or a bad key spec throws one
			// of the caught exceptions and yields false.
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(m_publicKey, Base64.DEFAULT))));
			// The signed bytes are the UTF-8 of purchaseData exactly as received, so the text must
			// not be reformatted before the check.
			verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}

	/** Work for the worker thread, whose result the same object then reports on the main thread. */
	abstract class Job implements Runnable {
		/**
		 * null on the first run, on the worker thread; once set there, it makes the second run, on
		 * the main thread, report instead of working.
		 */
		IabResult m_result;

		abstract IabResult work(IInAppBillingService service) throws RemoteException, JSONException;

		abstract void report(IabResult result);

		void start() {
			// Each job gets a thread of its own.
			new Thread(this, "IabHelper").start();
		}

		public void run() {
			if (m_result != null) {
				report(m_result);
				return;
			}
			IInAppBillingService service = m_service;
			try {
				// m_service is read when the job runs, so a job started before setup finishes
				// reports notSetUp.
				m_result = service == null ? notSetUp() : work(service);
			} catch (RemoteException | JSONException e) {
				// A failed call or bad JSON becomes a HELPER_ERROR result, so report is still
				// reached.
				m_result = new IabResult(HELPER_ERROR, "Billing service call failed: " + e);
			}
			// Posting this same object makes run execute again on the main thread, where it takes
			// the report branch.
			m_handler.post(this);
		}
	}

	/** Lists the owned purchases (those whose signature verifies). */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/** Lists the owned purchases and, when querySkuDetails, the details of the products moreSkus. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// Filled on the worker thread and handed to the listener even on failure, when it may be
		// only partly filled.
		final Inventory inventory = new Inventory();
		new Job() {
			IabResult work(IInAppBillingService service) throws RemoteException, JSONException {
				String packageName = m_context.getPackageName();
				String continuationToken = null;
				// Pages through owned purchases: the first call sends a null token, each reply may
				// carry a token for the next page, and an empty or missing token ends the loop.
				do {
					Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuationToken);
					if (owned.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK) {
						return new IabResult(owned.getInt(RESPONSE_CODE), "Failed to list owned purchases.");
					}
					ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
					ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
					// The lists run in parallel: the signature at index i belongs to the purchase
					// data at index i.
					for (int i = 0; i < data.size(); ++i) {
						if (verifyPurchase(data.get(i), signatures.get(i))) {
							Purchase purchase = new Purchase(data.get(i), signatures.get(i));
							// Keyed by SKU, so a later purchase of the same SKU replaces an
							// earlier one.
							inventory.m_purchases.put(purchase.getSku(), purchase);
						} else {
							logDebug("Skipping a purchase whose signature does not verify: " + data.get(i));
						}
					}
					continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
				} while (!TextUtils.isEmpty(continuationToken));

				// Product details are asked for only when requested and at least one SKU is given.
				if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
					Bundle query = new Bundle();
					// Copied because putStringArrayList takes an ArrayList while moreSkus is any
					// List.
					query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(moreSkus));
					Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
					if (details.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK) {
						return new IabResult(details.getInt(RESPONSE_CODE), "Failed to get product details.");
					}
					for (String json : details.getStringArrayList(DETAILS_LIST)) {
						SkuDetails skuDetails = new SkuDetails(json);
						inventory.m_skuDetails.put(skuDetails.m_sku, skuDetails);
					}
				}
				return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory query successful.");
			}

			void report(IabResult result) {
				logDebug("Inventory query: " + result);
				listener.onQueryInventoryFinished(result, inventory);
			}
		}.start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Job() {
			IabResult work(IInAppBillingService service) throws RemoteException {
				// The purchase's token names what to consume, and the listener gets the same
				// Purchase back together with the result.
				int response = service.consumePurchase(API_VERSION, m_context.getPackageName(), purchase.getToken());
				return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Failed to consume ") + purchase.getSku());
			}

			void report(IabResult result) {
				listener.onConsumeFinished(purchase, result);
			}
		}.start();
	}
}
