// Stand-in for the Swrve SDK's listener of custom buttons in in-app messages.
package com.swrve.sdk.messaging;

public interface ISwrveCustomButtonListener {
    void onAction(String type, String action);
}
