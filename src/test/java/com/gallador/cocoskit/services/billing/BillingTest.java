/*
 * Robolectric tests that drive the Google Play billing service against a fake BillingClient and
 * capture what it sends back to the engine. The nested shadow replaces the service's native
 * callbacks so each one is recorded in Engine with its arguments and calling thread. Tests call
 * service entry points on the GL thread through gl, then block in await until the expected number
 * of callbacks has arrived. setUp resets Engine and BillingClient and registers "gems" and
 * "noads", so each test starts with those two products and no owned purchases unless it adds some
 * itself.
 */
package com.gallador.cocoskit.services.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gallador.DeviceContacts;
import com.gallador.Engine;
import com.gallador.mysterymatch.MysteryMatchActivity;
import com.gallador.ogk.ThreadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

import static com.gallador.cocoskit.services.billing.GooglePlayBillingService.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ActivityNatives.class, BillingTest.Natives.class})
public class BillingTest {
    // Each @Implementation replaces the service method of the same signature, so callbacks land in
    // Engine's record instead of native code.
    @Implements(GooglePlayBillingService.class)
    public static class Natives {
        @Implementation
        protected static void populateProductInfo(String id, String price, String currency, float amount) {
            Engine.record("populateProductInfo", id, price, currency, amount);
        }

        @Implementation
        protected static void emitProductsRequestResult() {
            Engine.record("emitProductsRequestResult");
        }

        @Implementation
        protected static void onPurchaseResult(int outcome, String id, String order, String json, String sig, String token) {
            Engine.record("onPurchaseResult", outcome, id, order, json, sig, token);
        }

        @Implementation
        protected static void onPurchasesRestored() {
            Engine.record("onPurchasesRestored");
        }

        @Implementation
        protected static void onIncompletePurchasesProcessed() {
            Engine.record("onIncompletePurchasesProcessed");
        }
    }

    @Before
    public void setUp() {
        Engine.reset();
        DeviceContacts.install();
        BillingClient.reset();
        // In purchaseJob this price in micros reaches populateProductInfo as 4990f.
        BillingClient.addProduct("gems", "$4.99", "USD", 4_990_000L);
        BillingClient.addProduct("noads", "$1.99", "USD", 1_990_000L);
    }

    private static void gl(Runnable r) {
        ThreadHelper.callOnGLThread(r);
    }

    // Counts are cumulative for the whole test: n = 2 waits for the second call of that name ever
    // recorded, and the n-th call is returned with a 1-based index.
    private static Engine.Call await(String name, int n) {
        Engine.awaitUntil(() -> Engine.calls(name).size() >= n);
        return Engine.calls(name).get(n - 1);
    }

    // Consumable flags pair with ids by position; n is the running count of request results, so a
    // second request in one test passes 2.
    private static void request(int n, String[] ids, boolean... consumable) {
        gl(() -> productInfoRequest(ids, consumable));
        await("emitProductsRequestResult", n);
    }

    // Builds the expected onPurchaseResult arguments in the shadow's order, taking order id, JSON,
    // signature and token from the given purchase.
    private static Object[] result(int outcome, String id, Purchase p) {
        return new Object[]{outcome, id, p.getOrderId(), p.getOriginalJson(), p.getSignature(), p.getPurchaseToken()};
    }

    @Test
    public void purchaseJob() {
        Robolectric.buildActivity(MysteryMatchActivity.class).setup();
        // "ghost" is not registered with the fake client, so only two products are populated.
        request(1, new String[]{"gems", "noads", "ghost"}, true, false, false);
        assertEquals(2, Engine.calls("populateProductInfo").size());
        assertArrayEquals(new Object[]{"gems", "$4.99", "USD", 4990f}, Engine.calls("populateProductInfo").get(0).args);
        assertTrue(canMakePurchases());

        BillingClient.letNextPurchaseSucceed();
        gl(() -> makePurchase("gems"));
        Engine.Call bought = await("onPurchaseResult", 1);
        // The purchase token is the sixth argument; it is reused below to check ownership and to
        // finalise.
        String token = (String) bought.args[5];
        assertEquals("GLThread", bought.thread);
        assertArrayEquals(new Object[]{0, "gems", "GPA.STAND-IN-1"}, Arrays.copyOf(bought.args, 3));
        assertTrue(((String) bought.args[3]).contains(token));
        assertEquals("stand-in-signature:" + token, bought.args[4]);
        // A successful consumable purchase stays owned and counts as incomplete until it is
        // finalised.
        assertTrue(BillingClient.isOwned(token) && hasIncompletePurchases());

        gl(() -> finalisePurchase("gems", token));
        // Consuming completes asynchronously, so this polls until the fake client no longer owns
        // the token.
        Engine.awaitUntil(() -> !BillingClient.isOwned(token));
        assertFalse(hasIncompletePurchases());
    }

    @Test
    public void unknownOrUnpaidPurchasesFailOrCancel() {
        ActivityController<MysteryMatchActivity> c = Robolectric.buildActivity(MysteryMatchActivity.class).create();
        // Only created, not started, so purchases are not yet possible.
        assertFalse(canMakePurchases());
        c.start().postCreate(null).resume().visible();
        request(1, new String[]{"ghost"}, true);
        assertTrue(Engine.calls("populateProductInfo").isEmpty());
        gl(() -> makePurchase("ghost"));
        // Outcome 1 with empty purchase fields for a product the store does not know.
        assertArrayEquals(new Object[]{1, "ghost", "", "", "", ""}, await("onPurchaseResult", 1).args);

        // Second product request in this test, hence n = 2; no purchase was primed to succeed, so
        // the next buy reports outcome 2 with an empty id.
        request(2, new String[]{"gems"}, true);
        gl(() -> makePurchase("gems"));
        assertArrayEquals(new Object[]{2, "", "", "", "", ""}, await("onPurchaseResult", 2).args);
        assertFalse(hasIncompletePurchases());
    }

    @Test
    public void ownedNonConsumableIsRestoredAndAcknowledged() {
        // Purchases owned before the activity starts, as if bought in an earlier session.
        Purchase noads = BillingClient.addOwnedPurchase("noads");
        BillingClient.addOwnedPurchase("gems");
        Robolectric.buildActivity(MysteryMatchActivity.class).setup();
        request(1, new String[]{"noads", "gems"}, false, true);
        gl(() -> makePurchase("noads"));
        // Buying an owned non-consumable reports outcome 3 with that purchase's details.
        assertArrayEquals(result(3, "noads", noads), await("onPurchaseResult", 1).args);
        gl(() -> makePurchase("gems"));
        // "gems" is flagged consumable in this request and already owned; buying it reports
        // outcome 1 with empty fields.
        assertArrayEquals(new Object[]{1, "gems", "", "", "", ""}, await("onPurchaseResult", 2).args);

        gl(GooglePlayBillingService::restorePurchases);
        await("onPurchasesRestored", 1);
        assertEquals(1, Engine.calls("onPurchasesRestored").size());
        // Three results in all: the two buys above plus one restored purchase, so restore
        // re-reports only "noads".
        assertEquals(3, Engine.calls("onPurchaseResult").size());
        assertArrayEquals(result(3, "noads", noads), Engine.last("onPurchaseResult").args);

        gl(() -> finalisePurchase("noads", noads.getPurchaseToken()));
        // A non-consumable is acknowledged rather than consumed when finalised.
        Engine.awaitUntil(() -> BillingClient.isAcknowledged(noads.getPurchaseToken()));
    }

    @Test
    public void incompleteConsumableIsResumedOnceAndNotGrantedAfterFinalise() {
        Purchase gems = BillingClient.addOwnedPurchase("gems");
        BillingClient.addOwnedPurchase("noads");
        Robolectric.buildActivity(MysteryMatchActivity.class).setup();
        // Owned purchases are picked up at startup; waiting here keeps the later processing from
        // racing that lookup.
        Engine.awaitUntil(GooglePlayBillingService::hasIncompletePurchases);
        request(1, new String[]{"gems", "noads"}, true, false);
        gl(GooglePlayBillingService::processIncompletePurchases);
        await("onIncompletePurchasesProcessed", 1);
        // Only the consumable is resumed, with outcome 0; the owned non-consumable produces no
        // result.
        assertEquals(1, Engine.calls("onPurchaseResult").size());
        assertArrayEquals(result(0, "gems", gems), Engine.last("onPurchaseResult").args);

        // Both calls run in one GL task, so finalising follows the second processing pass
        // directly; the count staying at one shows the second pass granted nothing again.
        gl(() -> {
            processIncompletePurchases();
            finalisePurchase("gems", gems.getPurchaseToken());
        });
        await("onIncompletePurchasesProcessed", 2);
        assertEquals(1, Engine.calls("onPurchaseResult").size());
        assertFalse(BillingClient.isOwned(gems.getPurchaseToken()));
    }
}
