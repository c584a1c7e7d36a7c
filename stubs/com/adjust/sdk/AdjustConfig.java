// Stand-in for the Adjust SDK's configuration: it keeps the settings that Adjust.onCreate logs.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final String appToken;
    private final String environment;
    private boolean eventBuffering;
    private LogLevel logLevel;

    /**
     * This stub does not keep the context, unlike Adjust's config, which holds it for the SDK.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setEventBufferingEnabled(boolean enabled) {
        eventBuffering = enabled;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    @Override
    public String toString() {
        return appToken + ", " + environment + (eventBuffering ? ", buffered" : "") + (logLevel != null ? ", " + logLevel : "");
    }
}
