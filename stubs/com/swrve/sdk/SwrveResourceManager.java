// Stand-in for the Swrve SDK's resource manager: resources come from Swrve's server, which cannot be had, so every attribute keeps its default.
package com.swrve.sdk;

import android.util.Log;

public class SwrveResourceManager {
    public String getAttributeAsString(String name, String defaultValue, String resourceId) {
        Log.i("Swrve", "getAttributeAsString(" + name + ", " + defaultValue + ", " + resourceId + ")");
        return defaultValue;
    }
}
