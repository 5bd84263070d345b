/* Stand-in for the Facebook SDK's InAppPurchaseEventManager (the real SDK is not served here):
   no purchases unless a test adds some; current and history kept apart. */
package com.facebook.appevents.iap;

import android.content.Context;

import java.util.ArrayList;

public final class InAppPurchaseEventManager {
    private static final ArrayList<String> purchases = new ArrayList<>();
    private static final ArrayList<String> history = new ArrayList<>();

    public static synchronized ArrayList<String> getPurchasesInapp(Context context, Object billing) {
        return new ArrayList<>(purchases);
    }

    public static synchronized ArrayList<String> getPurchaseHistoryInapp(Context context, Object billing) {
        return new ArrayList<>(history);
    }

    // Test hook: adds a current in-app purchase (its JSON text).
    public static synchronized void addPurchase(String purchaseJson) {
        purchases.add(purchaseJson);
    }

    // Test hook: adds a purchase-history entry (its JSON text).
    public static synchronized void addPurchaseHistory(String purchaseJson) {
        history.add(purchaseJson);
    }

    // Test hook (FacebookSdk.reset() calls it): clears purchases, history, logged lists, inAppBillingObj.
    public static synchronized void reset() {
        purchases.clear();
        history.clear();
        InAppPurchaseActivityLifecycleTracker.clear();
    }
}
