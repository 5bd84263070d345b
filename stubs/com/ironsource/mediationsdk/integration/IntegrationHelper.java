/* Stand-in for ironSource's IntegrationHelper (the real SDK is not served here): only logs. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "stand-in SDK: no adapters to validate" + (activity == null ? " (no activity)" : ""));
    }
}
