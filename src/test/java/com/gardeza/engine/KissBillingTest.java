/*
 * Exercises the engine's store code against an in-process Google Play billing service and the
 * Amazon purchasing library, judging results by the native calls in the log. setUp creates a fresh
 * RSA key pair and puts its public half into the STORE_CONFIG metadata. It then registers the
 * billing service for the bind intent and starts the activity. Tests drive purchases through the
 * renderer and wait on log lines with await. Until setPaid is called, purchases fail: cancelled on
 * Google Play, an error on Amazon.
 */
package com.gardeza.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.InAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KissBillingTest
{
	/**
	 * Generated for each test: purchases signed with this private key must be accepted, and those
	 * signed with any other key refused.
	 */
	KeyPair keys;
	InAppBillingService play;
	ActivityController<KissEngineActivity> controller;
	KissEngineActivity activity;
	KissEngineRenderer renderer;
	
	/** Google Play's billing service is bound to the stand-in; the app's key (STORE_CONFIG) is the test's. */
	@Before public void setUp() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The public key goes in as unwrapped Base64 of its X.509 encoding, under RSA_KEY in a
		// JSON object.
		String config = new JSONObject().put("RSA_KEY", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP)).toString();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.g5e").applicationInfo.metaData.putString("com.g5e.STORE_CONFIG", config);
		play = new InAppBillingService(app);
		// Prices are also given in micros, so 990000 is 0.99 USD, which the first test expects as
		// 99 in the business event.
		play.addProduct("gem", "$0.99", 990000, "USD");
		play.addProduct("coin", "$1.99", 1990000, "USD");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Binding with this intent now hands back the service object directly, with no real
		// component looked up.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), play);
		controller = Robolectric.buildActivity(KissEngineActivity.class).setup();
		activity = controller.get();
		renderer = activity.surfaceView.mRenderer;
	}
	
	/** The log once it holds text (billing answers and the game thread come later), then cleared. */
	String await(String text) throws InterruptedException
	{
		String log = "";
		// Polls at most 500 times, 10 ms apart, about five seconds in all. Each round idles the
		// main looper so that posted billing callbacks run. On failure, the final assert prints
		// the whole log.
		for (int i = 0; i < 500 && !log.contains(text); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			log = ShadowLog.getLogs().stream().map(l -> l.msg).collect(Collectors.joining("\n"));
		}
		assertTrue(log, log.contains(text));
		// After clearing, the next await sees only lines logged after this one matched.
		ShadowLog.clear();
		return log;
	}
	
	/** The engine buys sku; the test hands the purchase screen's answer back, as Android would. */
	void buy(String sku, boolean autoConsume) throws Exception
	{
		renderer.storeBuy(sku, autoConsume, "gems", sku + "Pack", "shop");
		shadowOf(activity).callOnActivityResult(GoogleplayIabV3.RC_REQUEST, Activity.RESULT_OK, play.purchaseScreenResult());
	}
	
	@Test public void googlePlayBuyIsCancelledUnpaidAndPurchasedConsumedAndReportedPaid() throws Exception
	{
		assertEquals(1, renderer.storeCanMakePayments());
		buy("gem", true);
		await("nativeIAPFinished(gem, cancelled)");
		// Product data is fetched before the paid buy because the expected business event carries
		// the product's price: 990000 micros as 99 cents.
		activity.store.requestProductData(new String[] {"gem"});
		await("nativeIAPFinishProducts()");
		// From here on, purchases are signed with the key matching RSA_KEY, so the buy succeeds
		// and, with autoConsume set, is consumed.
		play.setPaid(keys.getPrivate());
		buy("gem", true);
		String log = await("Item consumed successfully: gem");
		assertTrue(log, log.contains("nativeIAPFinished(gem, purchased)") && log.contains("business event USD 99 gems gemPack shop google_play"));
	}
	
	@Test public void googlePlayRefusesPurchasesSignedWithAnotherKey() throws Exception
	{
		// A signature from an unrelated key must make the purchase an error, and the restore
		// afterwards finds nothing valid, so it reports an error with an empty SKU.
		play.setPaid(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		buy("gem", false);
		await("nativeIAPFinished(gem, error)");
		renderer.storeRestore();
		await("nativeIAPFinished(, error)");
	}
	
	@Test public void googlePlayBuyOfAnUnknownProductIsAnErrorAndABackedOutScreenCancelled() throws Exception
	{
		// An unknown SKU fails with no purchase screen result at all. A screen backed out of with
		// RESULT_CANCELED and null data counts as cancelled.
		renderer.storeBuy("none", false, "gems", "nonePack", "shop");
		await("nativeIAPFinished(none, error)");
		renderer.storeBuy("gem", false, "gems", "gemPack", "shop");
		shadowOf(activity).callOnActivityResult(GoogleplayIabV3.RC_REQUEST, Activity.RESULT_CANCELED, null);
		await("nativeIAPFinished(gem, cancelled)");
	}
	
	@Test public void googlePlayRestoreReportsEachOwnedPurchaseOrError() throws Exception
	{
		activity.useGameAnalytics = false; // its event needs the product data, which this test does not ask for
		renderer.storeRestore();
		await("nativeIAPFinished(, error)");
		// Neither buy consumes, so gem and coin both stay owned. Buying gem again reports restored
		// instead of purchasing, and a full restore reports both.
		play.setPaid(keys.getPrivate());
		buy("gem", false);
		buy("coin", false);
		await("nativeIAPFinished(coin, purchased)");
		renderer.storeBuy("gem", false, "gems", "gemPack", "shop");
		await("nativeIAPFinished(gem, restored)");
		renderer.storeRestore();
		assertTrue(await("nativeIAPFinished(coin, restored)").contains("nativeIAPFinished(gem, restored)"));
	}
	
	@Test public void googlePlayProductDataThenConsumingARestoredPurchase() throws Exception
	{
		// The unknown SKU none must be left out, and only the products registered in setUp are
		// added, in the order requested.
		activity.store.requestProductData(new String[] {"gem", "coin", "none"});
		String log = await("nativeIAPFinishProducts()");
		assertTrue(log, log.contains("nativeIAPAddProduct(gem, $0.99)\nnativeIAPAddProduct(coin, $1.99)\n") && !log.contains("Product(none"));
		play.setPaid(keys.getPrivate());
		buy("gem", false);
		renderer.storeRestore();
		await("nativeIAPFinished(gem, restored)");
		// Consuming the restored gem leaves nothing owned, so the next restore ends in an error.
		activity.store.consumeProduct("gem");
		await("Item consumed successfully: gem");
		renderer.storeRestore();
		await("nativeIAPFinished(, error)");
	}
	
	@Test public void amazonBuyIsErrorUnpaidPurchasedAndFulfilledPaidThenRestored() throws Exception
	{
		// Once AmazonBilling replaces activity.store, the renderer's store calls are expected to
		// reach it; onStart is called by hand because the activity does not start again after the
		// swap.
		AmazonBilling amazon = new AmazonBilling(activity);
		activity.store = amazon;
		assertEquals(1, renderer.storeCanMakePayments());
		amazon.onStart();
		renderer.storeBuy("gem", true, "gems", "gemPack", "shop");
		// Unpaid, the buy is an error with an empty SKU. Paid, it is purchased and fulfilled.
		// Buying the same SKU a third time reports restored with an empty SKU.
		await("nativeIAPFinished(, error)");
		PurchasingService.setPaid();
		renderer.storeBuy("gem", true, "gems", "gemPack", "shop");
		assertTrue(await("nativeIAPFinished(gem, purchased)").contains("notifyFulfillment(receipt."));
		renderer.storeBuy("gem", true, "gems", "gemPack", "shop");
		await("nativeIAPFinished(, restored)");
	}
	
	@Test public void amazonRestoresOnStart() throws Exception
	{
		activity.store = new AmazonBilling(activity);
		// Restarting the activity must run a restore. With nothing bought, it reports the <nothing
		// restored> marker as an error; after a paid buy, the next restart restores gem.
		controller.pause().stop().restart();
		await("nativeIAPFinished(<nothing restored>, error)");
		PurchasingService.setPaid();
		renderer.storeBuy("gem", true, "gems", "gemPack", "shop");
		await("nativeIAPFinished(gem, purchased)");
		controller.stop().restart();
		await("nativeIAPFinished(gem, restored)");
	}
}
