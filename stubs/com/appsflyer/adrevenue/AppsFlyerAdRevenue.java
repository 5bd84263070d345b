/* Stand-in for AppsFlyer's AppsFlyerAdRevenue (the real library is not served here): keeps ad revenue logs
 * in memory once initialized; logs before initialize are dropped with a warning. */
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerAdRevenue {
    /** One ad revenue log, with a copy of its additional parameters. */
    public record AdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency,
                            Double revenue, Map<String, String> additionalParams) {}

    private static final List<AdRevenue> revenues = new CopyOnWriteArrayList<>();
    private static volatile boolean initialized;

    private AppsFlyerAdRevenue() {
    }

    public static class Builder {
        public Builder(Application application) {
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue();
        }
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        initialized = true;
        Log.d("AppsFlyerAdRevenue", "initialized");
    }

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency,
                                    Double revenue, Map<String, String> additionalParams) {
        if (!initialized) {
            Log.w("AppsFlyerAdRevenue", "logAdRevenue before initialize: ignored");
            return;
        }
        Map<String, String> params = additionalParams == null ? new HashMap<>() : new HashMap<>(additionalParams);
        revenues.add(new AdRevenue(monetizationNetwork, mediationNetwork, currency, revenue, params));
        Log.d("AppsFlyerAdRevenue", revenue + " " + currency + " from " + monetizationNetwork + " via "
                + mediationNetwork);
    }

    // Test hook: the ad revenue logs kept so far, oldest first.
    public static List<AdRevenue> testAdRevenues() {
        return List.copyOf(revenues);
    }

    // Test hook: forgets initialize and all logs (AppsFlyerLib.reset() calls this too).
    public static void reset() {
        revenues.clear();
        initialized = false;
    }
}
