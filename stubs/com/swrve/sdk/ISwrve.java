// Stand-in for the Swrve SDK's interface, whose service cannot be had: the calls that SwrveBloatware makes.
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.Map;

public interface ISwrve {
    void onCreate(Activity activity, int appId, String apiKey, SwrveConfig config);

    void setCustomButtonListener(ISwrveCustomButtonListener listener);

    SwrveResourceManager getResourceManager();

    void event(String name);

    void iap(int quantity, String productId, double price, String currency);

    void iapPlay(String productId, double price, String currency, String purchaseData, String dataSignature);

    void userUpdate(Map<String, String> attributes);

    void purchase(String item, String currency, int cost, int quantity);

    void currencyGiven(String currency, int amount);

    void onPause();

    void onResume(Activity activity);

    void onDestroy(Activity activity);
}
