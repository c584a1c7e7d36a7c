/*
 * Base billing type that the engine talks to. Every hook is a no-op with defaults: unavailable,
 * and activity results counted as handled. Store-specific subclasses override what they support.
 * The shared buyResult hands a product id and a result string to native code.
 */
package com.gardeza.engine;

import android.content.Intent;
import android.util.Log;

public class AndroidBilling {

    public KissEngineActivity activity;

    public AndroidBilling(KissEngineActivity playerActivity) {
        activity = playerActivity;
    }

    public void onDestroy() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public int available() {
        return 0;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    public void requestProductData(String[] skus) {
    }

    public void buy(String pid, boolean autoConsume, String itemType, String itemId, String cartType) {
    }

    public void consumeProduct(String productId) {
    }
    public void restore() {}

    public void buyResult(final String pid, final String result) {
        // Posting to the game thread makes the native callback run there whatever thread the store
        // callback arrived on.
        activity.runOnGameThread(new Runnable() {
            public final void run() {
                Log.d("KissAndroidBilling", "Reporting buy finish with result " + result);
                KissEngineRenderer.nativeIAPFinished(pid, result);
            }
        });
    }

}
