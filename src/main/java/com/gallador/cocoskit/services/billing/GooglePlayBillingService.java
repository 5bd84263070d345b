/*
 * Connects the Google Play Billing client to native game code so that the game can query product
 * prices, launch purchases, finalise them by consuming or acknowledging, restore owned
 * non-consumables and resume unacknowledged consumables. Static entry points look up the
 * registered instance and forward to the matching Impl method. Each billing operation goes through
 * withConnection, which queues work until onBillingSetupFinished runs it. Purchase queries and
 * purchase updates keep the incompletePurchases map current. productConsumableMap, filled by
 * productInfoRequest, decides how every product is treated, so that request has to come before the
 * others can classify products. Results go back through static native methods.
 */
package com.gallador.cocoskit.services.billing;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;
import com.gallador.ogk.ServicesManager;
import com.gallador.ogk.ThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The service lifecycle hooks build the client in onCreate, connect it in onStart and end it in
 * onDestroy. As the BillingClientStateListener and PurchasesUpdatedListener, the instance receives
 * the client's setup, disconnect and purchase callbacks itself.
 */
public class GooglePlayBillingService extends Service implements BillingClientStateListener, PurchasesUpdatedListener {
    private static final String LOG_TAG = "GPBillingService";

    //Outcome codes passed to onPurchaseResult as outcome
    private static final int PURCHASE_OUTCOME_SUCCESS   = 0;    // The purchase succeeded
    private static final int PURCHASE_OUTCOME_FAILED    = 1;    // An error occurred
    private static final int PURCHASE_OUTCOME_CANCELLED = 2;    // The purchase was cancelled by the user
    private static final int PURCHASE_OUTCOME_RESTORED  = 3;    // The non-consumable purchase was already owned

    /**
     * Built in onCreate and set to null in onDestroy, so an entry point called outside that span
     * meets a null client.
     */
    private BillingClient billingClient;

    /**
     * Maps a product id to the consumable flag given to productInfoRequest. An id missing from the
     * map counts as neither consumable nor non-consumable, so resume and restore both skip such a
     * product.
     */
    private HashMap<String, Boolean> productConsumableMap;
    /**
     * Holds only the products from the latest details response. makePurchase fails for any id not
     * in this map, so product details must have arrived before a purchase can start.
     */
    private HashMap<String, ProductDetails> productDetailsMap;
    /**
     * Holds callbacks that are waiting for a connection. withConnection adds to this list while
     * the client is disconnected or connecting, and onBillingSetupFinished drains it.
     */
    private List<ConnectionListener> connectionListeners;

    /**
     * Holds unacknowledged purchases keyed by purchase token, rebuilt from each purchases query
     * and each purchase update. hasIncompletePurchases reads only this map, so it reflects the
     * last query, not the store's live state.
     */
    private HashMap<String, Purchase> incompletePurchases;
    /**
     * Holds the tokens passed to finalisePurchase and is never cleared while the service lives.
     * processIncompletePurchases uses it to tell a purchase whose game logic already ran, which
     * only needs finishing again, from one that still needs onPurchaseResult.
     */
    private HashSet<String> finalisedPurchases;

    /**
     * Flattens a Purchase into the strings the native overload takes. A null product becomes an
     * empty string. A null purchase, as sent for cancelled and failed outcomes, sends empty
     * strings for order id, JSON, signature and token.
     */
    public static void onPurchaseResult(final int outcome, final String inProduct, final Purchase purchase) {
        final String product = (inProduct != null)? inProduct : "";

        if(purchase != null) {
            Log.i(LOG_TAG, "onPurchaseResult outcome: " + outcome + " purchase: " + purchase.getPurchaseToken() + " product: " + product);
            onPurchaseResult(outcome, product, purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getPurchaseToken());
        }
        else
        {
            Log.i(LOG_TAG, "onPurchaseResult outcome: " + outcome + " purchase: null product: " + product);
            onPurchaseResult(outcome, product, "", "", "", "");
        }
    }


    /**
     * Like the other static entry points, resolves the instance through getInstance and forwards
     * to the Impl method.
     */
    static public boolean hasIncompletePurchases()
    {
        return getInstance().hasIncompletePurchasesImpl();
    }
    public boolean hasIncompletePurchasesImpl()
    {
        // Only as fresh as the last purchases query or purchase update; processIncompletePurchases
        // or a finished connection setup refreshes it.
        boolean b = !incompletePurchases.isEmpty();
        Log.i(LOG_TAG, "hasIncompletePurchases: " + b);
        return b;
    }

    static public void processIncompletePurchases()
    {
        getInstance().processIncompletePurchasesImpl();
    }
    public void processIncompletePurchasesImpl()
    {
        // By the time this listener runs, withPurchases has already cleared and refilled
        // incompletePurchases. The clear inside this listener then empties the map again, so it
        // stays empty until the next query or update.
        withConnectionAndPurchases(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // Check billingResult

                // Clear previous incomplete purchases (but keep finalised purchases)
                incompletePurchases.clear();
                // A connection failure passed on by withConnectionAndPurchases arrives here with
                // an empty list. Nothing is processed in that case, but
                // onIncompletePurchasesProcessed is still sent.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {

                    Log.i(LOG_TAG, "processIncompletePurchases");
                    for(Purchase p : list) {
                        String purchase = p.getPurchaseToken();
                        // Acknowledged purchases have already been finalised and are skipped.
                        // Consumed purchases are not returned by the query at all.
                        if(!p.isAcknowledged())
                        {
                            // According to the specific product involved, we will want to finish
                            // the purchase (so that no further restoring or incomplete-purchase
                            // resuming takes place), and/or execute the product-specific logic.
                            // To know which needs to happen, we need access to the product that
                            // the purchase maps to, so we iterate through the products in the
                            // purchase.
                            for(String product : p.getProducts())
                            {
                                // Only consumable products are resumed here; unknown and
                                // non-consumable products are left as they are.
                                if(productIsConsumable(product)) {
                                    // If the purchase was already finalised, simply finish it
                                    // (call finalisePurchase on it).
                                    if (finalisedPurchases.contains(purchase))
                                        finalisePurchase(product, purchase);
                                        // If the purchase is unknown or has only partially
                                        // succeeded, it needs its product-specific logic to be
                                        // executed.
                                    else {
                                        // finalisePurchase records this token as finalised, so a
                                        // later run takes the finish-only branch above instead of
                                        // reporting SUCCESS for the same purchase again.
                                        onPurchaseResult(PURCHASE_OUTCOME_SUCCESS, product, p);
                                    }
                                }
                                else {
                                    Log.i(LOG_TAG, "processIncompletePurchases: unknown or non-consumable product: " + product + " purchase: " + purchase);
                                }
                            }
                        }
                        else
                        {
                            Log.i(LOG_TAG, "processIncompletePurchases: already-acknowledged purchase: " + purchase);
                        }
                    }
                }
                else
                {
                    Log.e(LOG_TAG, "processIncompletePurchases: " + billingResult);
                }

                // Sent once per query response, whether it succeeded or failed.
                onIncompletePurchasesProcessed();
            }
        });
    }

    /**
     * Callback used by withConnection. It receives a synthetic OK when the client is already
     * connected, or the real setup result otherwise.
     */
    private interface ConnectionListener {
        public void onConnection(@NonNull BillingResult billingResult);
    }

    /**
     * Native callback sent after restorePurchases has reported its restored products, and also on
     * a query error.
     */
    public static native void onPurchasesRestored();

    public static boolean canMakePurchases() {
        return getInstance().canMakePurchasesImpl();
    }

    /**
     * Starts a connection if the client is disconnected, but returns isReady as it is at the
     * moment of the call. Because setup completes asynchronously, a first call on a disconnected
     * client reports false, and a later call can report true.
     */
    public boolean canMakePurchasesImpl()
    {
        startConnection();
        boolean b = billingClient.isReady();
        Log.i(LOG_TAG, "canMakePurchases: " + b);
        return b;
    }


    static public void finalisePurchase(final String productId, final String purchaseToken)
    {
        getInstance().finalisePurchaseImpl(productId, purchaseToken);
    }

    /**
     * Removes the token from incompletePurchases and records it as finalised before connecting, so
     * this bookkeeping holds even if the connection or the billing call fails. Consumable products
     * are consumed so they can be bought again; every other id, unknown ones included, is
     * acknowledged.
     */
    public void finalisePurchaseImpl(final String productId, final String purchaseToken)
    {
        Log.i(LOG_TAG, "finalisePurchase purchase: " + purchaseToken + " product: " + productId);

        // Remember the purchase as finalised so later incomplete-purchase processing can finish it.
        incompletePurchases.remove(purchaseToken);
        finalisedPurchases.add(purchaseToken);

        withConnection(new ConnectionListener() {
            @Override
            public void onConnection(@NonNull BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // An id missing from productConsumableMap takes the acknowledge branch.
                    if(productIsConsumable(productId)) {
                        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                        builder.setPurchaseToken(purchaseToken);

                        ConsumeParams consumeParams = builder.build();
                        // The consume result is only logged and nothing reaches native code. A
                        // failed consume leaves the purchase unacknowledged, and because its token
                        // is already finalised, processIncompletePurchases calls finalisePurchase
                        // on it again.
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                {
                                    Log.i(LOG_TAG, "finalisePurchase onConsumeResponse purchase: " + purchaseToken + " OK");
                                }
                                else
                                {
                                    Log.e(LOG_TAG, "finalisePurchase onConsumeResponse purchase: " + purchaseToken + " " + billingResult);
                                }
                            }
                        });
                    }
                    else
                    {
                        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                        builder.setPurchaseToken(purchaseToken);

                        AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                        // Acknowledging marks the purchase as owned for good. As with consume, the
                        // result is only logged.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                {
                                    Log.i(LOG_TAG, "finalisePurchase onAcknowledgePurchaseResponse purchase: " + purchaseToken + " OK");
                                }
                                else
                                {
                                    Log.e(LOG_TAG, "finalisePurchase onAcknowledgePurchaseResponse purchase: " + purchaseToken + " " + billingResult);
                                }
                            }
                        });
                    }
                }
                else
                {
                    // On a setup error the purchase is neither consumed nor acknowledged, but the
                    // token stays recorded as finalised.
                    Log.e(LOG_TAG, "finalisePurchase purchase: " + purchaseToken + " " + billingResult);
                }
            }
        });
    }



    public static void makePurchase(final String productId)
    {
        getInstance().makePurchaseImpl(productId);
    }
    /**
     * Opens the Play purchase sheet for one product. A successful purchase arrives later through
     * onPurchasesUpdated. This method itself reports only the failures it sees: missing product
     * details, a launch error, or an already-owned product.
     */
    public void makePurchaseImpl(final String productId)
    {
        withConnection(new ConnectionListener() {
            @Override
            public void onConnection(@NonNull BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Log.i(LOG_TAG, "makePurchase product: " + productId);

                    // Details come from the last productInfoRequest. For example, if that request
                    // sent only "coins", then makePurchase("gems") takes the else branch and
                    // reports FAILED.
                    ProductDetails productDetails = productDetailsMap.get(productId);
                    if(productDetails != null)
                    {
                        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
                        builder.setProductDetails(productDetails);

                        BillingFlowParams.ProductDetailsParams productDetailsParams = builder.build();
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
                        productDetailsParamsList.add(productDetailsParams);

                        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
                        billingFlowParamsBuilder.setProductDetailsParamsList(productDetailsParamsList);

                        BillingFlowParams params = billingFlowParamsBuilder.build();

                        // launchBillingFlow needs the current Activity from ActivityLocator. An OK
                        // result here only means the sheet opened, not that anything was bought.
                        BillingResult purchaseResult = billingClient.launchBillingFlow(ActivityLocator.getActivity(), params);
                        if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.i(LOG_TAG, "makePurchase launchBillingFlow OK");
                        } else {
                            Log.e(LOG_TAG, "makePurchase launchBillingFlow: " + purchaseResult);

                            // purchaseAlreadyOwned reports RESTORED or FAILED on its own, so the
                            // return prevents a second FAILED outcome from being sent below.
                            if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                // Handle an already-owned product like a restored purchase.
                                purchaseAlreadyOwned(productId);
                                return;
                            }
                            onPurchaseResult(PURCHASE_OUTCOME_FAILED, productId, null);
                        }
                    }
                    else
                    {
                        Log.e(LOG_TAG, "makePurchase: no product details for product: " + productId);
                        onPurchaseResult(PURCHASE_OUTCOME_FAILED, productId, null);
                    }
                }
                else
                {
                    // A connection failure is only logged; native code gets no outcome for this
                    // call.
                    Log.e(LOG_TAG, "makePurchase product: " + productId + " result: " + billingResult);
                }
            }
        });
    }

    /**
     * Fetches the instance registered with ServicesManager; all static entry points go through
     * this method.
     */
    static public GooglePlayBillingService getInstance() {
        return ServicesManager.getInstance().getService(GooglePlayBillingService.class);
    }

    /**
     * Null-safe lookup that returns true only for ids mapped to true.
     */
    private boolean productIsConsumable(String product)
    {
        Boolean consumable = productConsumableMap.get(product);
        return (consumable != null && consumable);
    }

    /**
     * Not the negation of productIsConsumable: an unknown id makes both return false.
     */
    private boolean productIsNotConsumable(String product)
    {
        Boolean consumable = productConsumableMap.get(product);
        return (consumable != null && !consumable);
    }


    static public void restorePurchases()
    {
        getInstance().restorePurchasesImpl();
    }
    /**
     * Reports RESTORED once for each known non-consumable product in each owned purchase, then
     * sends onPurchasesRestored. Consumable and unknown ids are only logged. The underlying query
     * also refreshes incompletePurchases.
     */
    public void restorePurchasesImpl()
    {
        withConnectionAndPurchases(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                // Check billingResult

                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Log.i(LOG_TAG, "restorePurchases");

                    // The query returns owned in-app purchases whether acknowledged or not, so
                    // restore also reports non-consumables whose purchase has not yet been
                    // finalised.
                    for(Purchase p : purchases)
                    {
                        // According to the specific product involved, we will want to finish
                        // the purchase (so that no further restoring or incomplete-purchase
                        // resuming takes place), and/or execute the product-specific logic.
                        // To know which needs to happen, we need access to the product that
                        // the purchase maps to, so we iterate through the products in the
                        // purchase.
                        for(String product : p.getProducts())
                        {
                            // Only known non-consumable products are restored.
                            if(productIsNotConsumable(product))
                                onPurchaseResult(PURCHASE_OUTCOME_RESTORED, product, p);
                            else
                                Log.i(LOG_TAG, "restorePurchases: unknown or consumable product: " + product);
                        }
                    }
                }
                else
                {
                    Log.e(LOG_TAG, "restorePurchases: " + billingResult);
                }

                // Sent after the loop and after an error alike, so native code can stop waiting
                // either way.
                onPurchasesRestored();
            }
        });
    }

    /**
     * Only a DISCONNECTED client is started, so repeated calls from onStart and canMakePurchases
     * do not stack connection attempts. Setup completion arrives in onBillingSetupFinished.
     */
    private void startConnection()
    {
        if(billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            Log.i(LOG_TAG, "startConnection");
            billingClient.startConnection(this);
        }
    }

    /**
     * Queries owned in-app purchases without checking the connection, so callers must already be
     * connected. On the response it clears incompletePurchases, refills it when the result is OK,
     * and then hands the result to the listener.
     */
    private void withPurchases(final PurchasesResponseListener listener)
    {
        QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
        builder.setProductType(BillingClient.ProductType.INAPP);
        QueryPurchasesParams params = builder.build();

        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull final BillingResult billingResult, @NonNull final List<Purchase> list) {
                // Runs the handling through ThreadHelper.callOnGLThread, like the other billing
                // callbacks, so the shared maps and listeners are touched along the same path.
                ThreadHelper.callOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the result check, so a failed query also leaves the map
                        // empty.
                        incompletePurchases.clear();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            updateIncompletePurchases(list);
                        }
                        // The listener runs on both success and error and must check the result
                        // code itself.
                        listener.onQueryPurchasesResponse(billingResult, list);
                    }
                });
            }
        });
    }

    /**
     * Chains withConnection and withPurchases. On a connection error the listener still receives
     * that error with an empty list, so callers need only one error path.
     */
    private void withConnectionAndPurchases(final PurchasesResponseListener listener)
    {
        withConnection(new ConnectionListener() {
            @Override
            public void onConnection(@NonNull BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    withPurchases(listener);
                }
                else
                {
                    listener.onQueryPurchasesResponse(billingResult, Collections.<Purchase>emptyList());
                }
            }
        });
    }

    /**
     * Runs the listener once a connection exists. When already connected, it calls the listener at
     * once and synchronously on the caller's thread with a synthetic OK result. Otherwise the
     * listener is queued for onBillingSetupFinished.
     */
    private void withConnection(ConnectionListener listener)
    {
        int state = billingClient.getConnectionState();
        switch (state)
        {
            case BillingClient.ConnectionState.DISCONNECTED:
                Log.i(LOG_TAG, "withConnection DISCONNECTED");
                connectionListeners.add(listener);
                // The listener is queued before the start call so it is already in the list when
                // setup finishes.
                billingClient.startConnection(this);
                break;
            // Setup is already pending, so queuing is enough; that setup will drain the list.
            case BillingClient.ConnectionState.CONNECTING:
                Log.i(LOG_TAG, "withConnection CONNECTING");
                connectionListeners.add(listener);
                break;
            case BillingClient.ConnectionState.CONNECTED:
                Log.i(LOG_TAG, "withConnection CONNECTED");
                BillingResult.Builder builder = BillingResult.newBuilder();
                builder.setResponseCode(BillingClient.BillingResponseCode.OK);
                listener.onConnection(builder.build());
                break;

            // A closed client cannot be reconnected, so the listener is dropped and never called.
            case BillingClient.ConnectionState.CLOSED:
                Log.e(LOG_TAG, "withConnection CLOSED");
                break;
        }
    }


    /**
     * Only logs and does not reconnect. The next withConnection or startConnection call sees
     * DISCONNECTED and starts a new connection.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.w(LOG_TAG, "onBillingServiceDisconnected");
    }

    /**
     * On success it first refreshes incompletePurchases using a listener that does nothing. It
     * then passes the setup result, OK or error, to every queued listener.
     */
    @Override
    public void onBillingSetupFinished(@NonNull final BillingResult billingResult) {
        ThreadHelper.callOnGLThread(new Runnable() {
            @Override
            public void run() {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    withPurchases(new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) { }
                    });
                }
                // The list is swapped before iterating, so a listener that calls withConnection
                // again adds to the new list rather than the one being walked.
                List<ConnectionListener> l = connectionListeners;
                connectionListeners = new ArrayList<ConnectionListener>();
                for(ConnectionListener s : l)
                    s.onConnection(billingResult);
            }
        });
    }

    /**
     * Runs before onStart and creates all the maps and the client that onStart then connects.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        productConsumableMap = new HashMap<String, Boolean>();
        productDetailsMap = new HashMap<String, ProductDetails>();
        connectionListeners = new ArrayList<ConnectionListener>();

        incompletePurchases = new HashMap<String, Purchase>();
        finalisedPurchases = new HashSet<String>();

        BillingClient.Builder builder = BillingClient.newBuilder(ActivityLocator.getActivity());
        builder.setListener(this);
        // Pending purchases are enabled on the builder. A purchase that has not completed yet is
        // reported as PENDING rather than PURCHASED.
        builder.enablePendingPurchases();
        billingClient = builder.build();
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "onDestroy");

        // Ends the connection and drops the reference, so any later entry point meets a null
        // client.
        billingClient.endConnection();
        billingClient = null;

        super.onDestroy();
    }

    /**
     * On OK, records unacknowledged purchases and reports SUCCESS once for each product in each
     * purchase. A cancellation or any other error reports a single outcome with no product and no
     * purchase.
     */
    @Override
    public void onPurchasesUpdated(@NonNull final BillingResult billingResult, @Nullable final List<Purchase> purchases) {
        ThreadHelper.callOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Update the incomplete purchases
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    Log.i(LOG_TAG, "onPurchasesUpdated");

                    updateIncompletePurchases(purchases);

                    // Then do something about each purchase
                    for (Purchase p : purchases) {
                        // A purchase holding two products produces two SUCCESS calls that carry
                        // the same purchase token.
                        for (String product : p.getProducts())
                            onPurchaseResult(PURCHASE_OUTCOME_SUCCESS, product, p);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.e(LOG_TAG, "onPurchasesUpdated: " + billingResult);

                    // The null product and null purchase are sent on as empty strings by the Java
                    // overload.
                    onPurchaseResult(PURCHASE_OUTCOME_CANCELLED, null, null);
                } else {
                    // Handle any other error codes.

                    Log.e(LOG_TAG, "onPurchasesUpdated: " + billingResult);
                    onPurchaseResult(PURCHASE_OUTCOME_FAILED, null, null);
                }
            }
        });
    }

    /**
     * Adds unacknowledged purchases and removes acknowledged ones, keyed by token. Entries whose
     * purchase is missing from the list stay in the map, which is why withPurchases clears the map
     * first.
     */
    private void updateIncompletePurchases(final List<Purchase> purchases)
    {
        for(Purchase p : purchases)
        {
            if(p.isAcknowledged())
            {
                Log.i(LOG_TAG, "updateIncompletePurchases acknowledged purchase: " + p.getPurchaseToken());
                incompletePurchases.remove(p.getPurchaseToken());
            }
            else
            {
                Log.i(LOG_TAG, "updateIncompletePurchases unacknowledged purchase: " + p.getPurchaseToken());
                incompletePurchases.put(p.getPurchaseToken(), p);
            }
        }
    }

    /**
     * Native callbacks reached from the Java paths in this class.
     */
    public static native void onIncompletePurchasesProcessed();
    public static native void onPurchaseResult(int outcome, String product, String orderId, String originalJson, String signature, String purchaseToken);


    /**
     * Starts connecting as soon as the service starts, so setup and its purchases refresh can
     * begin before any entry point is called.
     */
    @Override
    public void onStart() {
        Log.i(LOG_TAG, "onStart");
        super.onStart();
        startConnection();
    }


    /**
     * Handles an ITEM_ALREADY_OWNED launch result. It queries owned purchases directly, because
     * its only caller already runs inside a connected callback. It takes the first purchase that
     * contains the id.
     */
    public void purchaseAlreadyOwned(final String productId)
    {
        withPurchases(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(LOG_TAG, "purchaseAlreadyOwned");

                    Purchase p = null;
                    for(Purchase purchase : list)
                    {
                        // A purchase whose product list includes productId matches, even if it
                        // also lists other products.
                        if(purchase.getProducts().contains(productId)) {
                            p = purchase;
                            break;
                        }
                    }

                    if(p != null)
                    {
                        // Only a known non-consumable is reported as RESTORED; a consumable or
                        // unknown id falls through to FAILED.
                        if(productIsNotConsumable(productId)) {
                            onPurchaseResult(PURCHASE_OUTCOME_RESTORED, productId, p);
                            return;
                        }
                        else {
                            Log.e(LOG_TAG, "purchaseAlreadyOwned: unknown or non-consumable product: " + productId);
                        }
                    }
                    else
                    {
                        Log.e(LOG_TAG, "purchaseAlreadyOwned: purchase not found for product: " + productId);
                    }
                }
                else
                {
                    Log.e(LOG_TAG, "purchaseAlreadyOwned: " + billingResult);
                }
                // Reached on a query error, when no purchase matches, and for any id that is not a
                // known non-consumable.
                onPurchaseResult(PURCHASE_OUTCOME_FAILED, productId, null);
            }
        });
    }


    static public void productInfoRequest(final String[] productId, boolean[] isConsumable)
    {
        getInstance().productInfoRequestImpl(productId, isConsumable);
    }

    /**
     * Pairs the two arrays by index, so isConsumables needs at least as many entries as
     * in_productIds or the loop throws. It replaces the consumable map and then queries details
     * for the same ids.
     */
    public void productInfoRequestImpl(final String[] in_productIds, boolean[] isConsumables)
    {
        // Clearing the map first drops the flags from earlier requests, so only ids in the latest
        // list are classified.
        productConsumableMap.clear();
        for(int i = 0; i < in_productIds.length; i++) {
            Log.i(LOG_TAG, "productInfoRequest product: " + in_productIds[i] + " consumable: " + isConsumables[i]);
            productConsumableMap.put(in_productIds[i], isConsumables[i]);
        }

        withConnection(new ConnectionListener() {
            @Override
            public void onConnection(@NonNull BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(LOG_TAG, "productInfoRequest");

                    List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();

                    // Every id is queried as an INAPP product.
                    for (String productId : in_productIds) {
                        // strings in productList should match those listed on Google Play Console
                        QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
                        builder.setProductType(BillingClient.ProductType.INAPP);
                        builder.setProductId(productId);
                        productList.add(builder.build());
                    }

                    QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
                    builder.setProductList(productList);
                    QueryProductDetailsParams params = builder.build();

                    billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull final BillingResult billingResult, @NonNull final List<ProductDetails> productDetailsList) {
                            ThreadHelper.callOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The map is cleared even on error, so after a failed response
                                    // every makePurchase reports FAILED until a later request
                                    // succeeds.
                                    productDetailsMap.clear();
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // The product details have been successfully retrieved.
                                        Log.i(LOG_TAG, "productInfoRequest onProductDetailsResponse");

                                        for(ProductDetails productDetails : productDetailsList) {
                                            productDetailsMap.put(productDetails.getProductId(), productDetails);
                                        }

                                        // populate price info here for each product.
                                        for(ProductDetails productDetails : productDetailsList) {
                                            Log.i(LOG_TAG, "productInfoRequest product: " + productDetails.getProductId() + " details: " + productDetails);
                                            ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
                                            if (offer != null) {
                                                // getPriceAmountMicros is in millionths of the
                                                // currency unit, and dividing by 1000.0f gives, for
                                                // example, 1990.0 for 1,990,000 micros. A product
                                                // with no one-time offer gets no price info.
                                                populateProductInfo(productDetails.getProductId(), offer.getFormattedPrice(), offer.getPriceCurrencyCode(), offer.getPriceAmountMicros() / 1000.0f);
                                            }
                                        }
                                    } else {
                                        // Handle the error.

                                        Log.e(LOG_TAG, "productInfoRequest onProductDetailsResponse: " + billingResult);
                                    }
                                    // Sent after every details response, success or error, so
                                    // native code learns that the request has ended.
                                    emitProductsRequestResult();
                                }
                            });
                        }
                    });
                }
                else
                {
                    Log.e(LOG_TAG, "productInfoRequest: " + billingResult);
                    // A connection error also ends the request, with no product info populated.
                    emitProductsRequestResult();
                }
            }
        });
    }


    /**
     * Native receivers for product info. populateProductInfo is called once for each product that
     * has an offer, before emitProductsRequestResult.
     */
    public static native void populateProductInfo(String productId, String localizedPrice, String currencyCode, float priceNumber);
    public static native void emitProductsRequestResult();
};
