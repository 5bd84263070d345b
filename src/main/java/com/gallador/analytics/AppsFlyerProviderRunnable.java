/*
 * A Runnable whose work is chosen by the classId fixed when it is constructed.
 * AppsFlyerProvider.start posts it with id 0 to the UI thread.
 */
package com.gallador.analytics;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.iap.InAppPurchaseActivityLifecycleTracker;
import com.facebook.appevents.iap.InAppPurchaseEventManager;

import java.util.ArrayList;

// 0 starts AppsFlyer; any other id logs in-app purchases through the Facebook SDK
public final class AppsFlyerProviderRunnable implements Runnable {
    public final int classId;
    public AppsFlyerProviderRunnable(int classId) { this.classId = classId; }
    @Override
    public final void run() {
        switch (classId) {
            case 0: AppsFlyerProvider.lambdaStart(); break;
            // Reads the current in-app purchases and, if there are none, falls back to the
            // purchase history. Whichever list it got is then logged through the Facebook
            // lifecycle tracker, using that tracker's shared billing object.
            default: {
                Context context = FacebookSdk.getApplicationContext();
                ArrayList<String> purchases = InAppPurchaseEventManager.getPurchasesInapp(context, InAppPurchaseActivityLifecycleTracker.inAppBillingObj);
                if (purchases.isEmpty()) {
                    purchases = InAppPurchaseEventManager.getPurchaseHistoryInapp(context, InAppPurchaseActivityLifecycleTracker.inAppBillingObj);
                }
                InAppPurchaseActivityLifecycleTracker._access$logPurchase(InAppPurchaseActivityLifecycleTracker.INSTANCE, context, purchases, false);
            } break;
        }
    }
}
