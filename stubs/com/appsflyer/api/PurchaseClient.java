/* Stand-in for AppsFlyer's PurchaseClient (the real library is not served here): observing only logs;
 * there is no store here, so no purchase is ever seen or reported. */
package com.appsflyer.api;

import android.content.Context;
import android.util.Log;

public class PurchaseClient {
    private final Builder settings;

    private PurchaseClient(Builder settings) {
        this.settings = settings;
    }

    public void startObservingTransactions() {
        Log.d("AppsFlyerPurchase", "observing " + settings.store + " (sandbox=" + settings.sandbox
                + ", autoLogInApps=" + settings.autoLogInApps + "): no store here, nothing will be seen");
    }

    public static class Builder {
        private final Store store;
        private boolean sandbox;
        private boolean autoLogInApps;

        public Builder(Context context, Store store) {
            this.store = store;
        }

        public Builder setSandbox(boolean value) {
            sandbox = value;
            return this;
        }

        public Builder autoLogInApps(boolean value) {
            autoLogInApps = value;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(this);
        }
    }
}
