/*
 * Starts AppsFlyer on the UI thread with the current activity. It then attaches a Google Play
 * purchase client that observes transactions and logs in-app purchases automatically, in sandbox
 * mode when requested. The client is kept in a static field, so each call replaces the previous
 * one.
 */
package com.gallador.analytics;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ThreadHelper;

public class AppsFlyerProviderGooglePlay {
    private static PurchaseClient s_purchaseClient;

    public static void start(boolean sandbox) {
        ThreadHelper.callOnUIThread(() -> {
            final Activity activity = ActivityLocator.getActivity();
            AppsFlyerLib.getInstance().start(activity);
            s_purchaseClient = new PurchaseClient.Builder(activity, Store.GOOGLE)
                    .setSandbox(sandbox)
                    .autoLogInApps(true)
                    .build();
            s_purchaseClient.startObservingTransactions();
        });
    }
}
