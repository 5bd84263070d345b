/* Stand-in for the Facebook SDK's InAppPurchaseActivityLifecycleTracker (the real SDK is not
   served here): logs the purchase lists it gets and keeps them for tests. */
package com.facebook.appevents.iap;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class InAppPurchaseActivityLifecycleTracker {
    public static final InAppPurchaseActivityLifecycleTracker INSTANCE = new InAppPurchaseActivityLifecycleTracker();

    public static volatile Object inAppBillingObj;

    private static final List<List<String>> logged = new ArrayList<>();

    public static synchronized void _access$logPurchase(InAppPurchaseActivityLifecycleTracker tracker,
            Context context, ArrayList<String> purchases, boolean subscription) {
        logged.add(List.copyOf(purchases));
        Log.i("FacebookSdk", "logPurchase(subscription=" + subscription + "): " + purchases);
    }

    // Test hook: the purchase lists logged so far, one per call, oldest first.
    public static synchronized List<List<String>> getLoggedPurchases() {
        return new ArrayList<>(logged);
    }

    static synchronized void clear() {
        logged.clear();
        inAppBillingObj = null;
    }
}
