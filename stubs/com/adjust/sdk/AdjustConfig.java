/* Stand-in for the Adjust SDK's AdjustConfig (the real library is not served here): settings for Adjust.onCreate. */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    OnAttributionChangedListener attributionListener;
    LogLevel logLevel;
    Long secretId;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    /**
     * Keeps only id and ignores info1 to info4; the real SDK uses all five to sign requests.
     */
    public void setAppSecret(long id, long info1, long info2, long info3, long info4) {
        secretId = id;
    }
}
