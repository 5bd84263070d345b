/*
 * Checks that the purchase-logging runnable, run on the UI thread, logs the current purchases when
 * there are any and otherwise the purchase history. The game activity is set up first so that
 * ThreadHelper has its implementation.
 */
package com.gallador.analytics;

import com.facebook.appevents.iap.InAppPurchaseEventManager;
import com.gallador.DeviceContacts;
import com.gallador.Engine;
import com.gallador.mysterymatch.MysteryMatchActivity;
import com.gallador.ogk.ThreadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.facebook.appevents.iap.InAppPurchaseActivityLifecycleTracker.getLoggedPurchases;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FacebookPurchaseLogTest {
    private static void log() {
        // Posted to the UI thread and settled, so the log is complete before the assert.
        ThreadHelper.callOnUIThread(new AppsFlyerProviderRunnable(1));
        Engine.settle();
    }

    @Test
    public void purchasesLoggedElseHistory() {
        DeviceContacts.install();
        Robolectric.buildActivity(MysteryMatchActivity.class).setup();
        InAppPurchaseEventManager.addPurchaseHistory("h");
        log();
        InAppPurchaseEventManager.addPurchase("p");
        log();
        // The first run sees only the history entry h; the second, with purchase p added, logs p
        // instead of the history.
        assertEquals(List.of(List.of("h"), List.of("p")), getLoggedPurchases());
    }
}
