// Stand-in for the Swrve SDK's shared instance, whose service cannot be had: it logs what it receives.
package com.swrve.sdk;

import android.app.Activity;
import android.util.Log;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.Map;
import java.util.TreeMap;

public class SwrveInstance implements ISwrve {
    private static final String TAG = "Swrve";
    private static final SwrveInstance instance = new SwrveInstance();

    private final SwrveResourceManager resourceManager = new SwrveResourceManager();
    /** Called when the user taps a custom button of an in-app message. */
    private ISwrveCustomButtonListener customButtonListener;

    public static ISwrve getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Activity activity, int appId, String apiKey, SwrveConfig config) {
        Log.i(TAG, "onCreate(" + appId + ", " + apiKey + ", " + config + ")");
    }

    @Override
    public void setCustomButtonListener(ISwrveCustomButtonListener listener) {
        // Only stored; this stub never calls the listener.
        customButtonListener = listener;
    }

    @Override
    public SwrveResourceManager getResourceManager() {
        return resourceManager;
    }

    @Override
    public void event(String name) {
        Log.i(TAG, "event(" + name + ")");
    }

    @Override
    public void iap(int quantity, String productId, double price, String currency) {
        Log.i(TAG, "iap(" + quantity + ", " + productId + ", " + price + ", " + currency + ")");
    }

    @Override
    public void iapPlay(String productId, double price, String currency, String purchaseData, String dataSignature) {
        Log.i(TAG, "iapPlay(" + productId + ", " + price + ", " + currency + ", " + purchaseData + ", " + dataSignature + ")");
    }

    @Override
    public void userUpdate(Map<String, String> attributes) {
        Log.i(TAG, "userUpdate(" + new TreeMap<String, String>(attributes) + ")");
    }

    @Override
    public void purchase(String item, String currency, int cost, int quantity) {
        Log.i(TAG, "purchase(" + item + ", " + currency + ", " + cost + ", " + quantity + ")");
    }

    @Override
    public void currencyGiven(String currency, int amount) {
        Log.i(TAG, "currencyGiven(" + currency + ", " + amount + ")");
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "onResume()");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy()");
    }
}
