// Stand-in for the GameAnalytics SDK, an analytics service that cannot be had: it logs the events it receives.
package com.gameanalytics.sdk;

import android.util.Log;

public class GameAnalytics
{
	public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
			String cartType, String receipt, String store, String signature)
	{
		Log.i("GameAnalytics", "business event " + currency + " " + amount + " " + itemType + " " + itemId + " "
				+ cartType + " " + store + " receipt " + receipt + " signature " + signature);
	}
}
