/* Stand-in for Google Play Billing's BillingClient (the real library is not served here): an in-memory
 * store, one per process, that sells and owns nothing until a test hook adds it. Every asynchronous
 * answer comes on a new background thread, never on the caller's thread. */
package com.android.billingclient.api;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static com.android.billingclient.api.BillingClient.ConnectionState.*;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    // The store, guarded by BillingClient.class. Owned purchases are keyed by token.
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean nextPurchaseSucceeds;
    private static int orderCount;

    private final PurchasesUpdatedListener purchasesListener;
    private volatile int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored; in the real library, build throws without a valid context or
     * purchases listener.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op here, while the real build throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public int getConnectionState() {
        return state;
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public synchronized void startConnection(BillingClientStateListener listener) {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        answer(() -> {
            synchronized (this) {
                if (state != CONNECTING) {
                    return; // ended before setup finished
                }
                state = CONNECTED;
            }
            listener.onBillingSetupFinished(new BillingResult(OK));
        });
    }

    public synchronized void endConnection() {
        state = CLOSED;
    }

    /**
     * Like the other query, consume and acknowledge calls, this answers whatever the connection
     * state; the real client answers SERVICE_DISCONNECTED unless it is connected.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product p : params.productList) {
                if (ProductType.INAPP.equals(p.productType) && catalogue.containsKey(p.productId)) {
                    found.add(catalogue.get(p.productId));
                }
            }
        }
        answer(() -> listener.onProductDetailsResponse(new BillingResult(OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (ProductType.INAPP.equals(params.productType)) {
                found.addAll(owned.values());
            }
        }
        answer(() -> listener.onQueryPurchasesResponse(new BillingResult(OK), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean known;
        synchronized (BillingClient.class) {
            known = owned.remove(params.purchaseToken) != null;
        }
        BillingResult r = new BillingResult(known ? OK : ITEM_NOT_OWNED);
        answer(() -> listener.onConsumeResponse(r, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase p;
        synchronized (BillingClient.class) {
            p = owned.get(params.purchaseToken);
            if (p != null) {
                owned.put(p.purchaseToken, new Purchase(p.orderId, p.productId, p.purchaseToken, true));
            }
        }
        BillingResult r = new BillingResult(p != null ? OK : ITEM_NOT_OWNED);
        answer(() -> listener.onAcknowledgePurchaseResponse(r));
    }

    /**
     * Decides at once with no purchase screen, while the real flow shows the Play purchase UI to
     * the user.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.productDetailsParamsList.size() != 1) {
            return new BillingResult(ERROR); // the stand-in sells one product per flow
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase bought = null;
        synchronized (BillingClient.class) {
            if (!catalogue.containsKey(productId)) {
                return new BillingResult(ERROR);
            }
            for (Purchase p : owned.values()) {
                if (p.productId.equals(productId)) {
                    return new BillingResult(ITEM_ALREADY_OWNED);
                }
            }
            if (nextPurchaseSucceeds) {
                nextPurchaseSucceeds = false;
                bought = newOwned(productId);
            }
        }
        Log.i("BillingStandIn", "launchBillingFlow " + productId + (bought != null ? ": bought" : ": cancelled"));
        List<Purchase> purchases = (bought != null) ? List.of(bought) : null;
        answer(() -> purchasesListener.onPurchasesUpdated(new BillingResult(purchases != null ? OK : USER_CANCELED), purchases));
        return new BillingResult(OK);
    }

    // Test hook: adds an in-app product to the catalogue (price in micros, e.g. 990000 for 0.99).
    public static synchronized void addProduct(String productId, String formattedPrice, String currencyCode, long priceAmountMicros) {
        catalogue.put(productId, new ProductDetails(productId,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, currencyCode, priceAmountMicros)));
    }

    // Test hook: gives the user an owned, unacknowledged purchase of productId; returns it.
    public static synchronized Purchase addOwnedPurchase(String productId) {
        return newOwned(productId);
    }

    // Test hook: lets the next purchase flow succeed, once (flows otherwise end USER_CANCELED).
    public static synchronized void letNextPurchaseSucceed() {
        nextPurchaseSucceeds = true;
    }

    // Test hook: whether the purchase with this token is still owned (not consumed).
    public static synchronized boolean isOwned(String purchaseToken) {
        return owned.containsKey(purchaseToken);
    }

    // Test hook: whether the owned purchase with this token is acknowledged.
    public static synchronized boolean isAcknowledged(String purchaseToken) {
        Purchase p = owned.get(purchaseToken);
        return p != null && p.acknowledged;
    }

    // Test hook: empties the catalogue and owned purchases and drops a pending letNextPurchaseSucceed.
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        nextPurchaseSucceeds = false;
        orderCount = 0;
    }

    private static Purchase newOwned(String productId) {
        Purchase p = new Purchase("GPA.STAND-IN-" + (++orderCount), productId, UUID.randomUUID().toString(), false);
        owned.put(p.purchaseToken, p);
        return p;
    }

    /**
     * Results arrive on a fresh daemon thread; the real library delivers its listener callbacks on
     * the main thread.
     */
    private static void answer(Runnable r) {
        Thread t = new Thread(r, "billing-stand-in");
        t.setDaemon(true);
        t.start();
    }
}
