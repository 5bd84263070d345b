/*
 * Robolectric tests for AdjustTrackingService against a fake Adjust SDK, with the shadow recording
 * each attribution report as its data list plus a restored flag. The service keeps its state for
 * the whole JVM, so the tests run in name order: a checks behaviour before any init and then
 * initialises, and b initialises again. Attribution is saved in the "AdjustInfo" shared
 * preferences, and a report restored from there is sent before a fresh one.
 */
package com.gallador.netgameskit.external.adjust;

import android.content.SharedPreferences;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.Adjust.TrackedEvent;
import com.gallador.DeviceContacts;
import com.gallador.Engine;
import com.gallador.mysterymatch.MysteryMatchActivity;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdjustTest.Natives.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the service lives for the JVM: test a sees it before any init
public class AdjustTest {
    @Implements(AdjustTrackingService.class)
    public static class Natives {
        /**
         * Not static: it replaces the instance method on the service object.
         */
        @Implementation
        protected void reportTrackingResult(String[] data, boolean restored) {
            Engine.record("reportTrackingResult", Arrays.asList(data), restored);
        }
    }

    private ActivityController<MysteryMatchActivity> game;

    @Before
    public void setUp() {
        Engine.reset();
        Adjust.reset();
        DeviceContacts.install();
        game = Robolectric.buildActivity(MysteryMatchActivity.class).setup();
    }

    private SharedPreferences stored() {
        return game.get().getSharedPreferences("AdjustInfo", 0);
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("Adjust").stream().anyMatch(log -> log.msg.equals(text));
    }

    @Test
    public void a_callsBeforeInitThrowAndStoredAttributionIsRestored() {
        // Lifecycle events before init do not reach the SDK, which the all-zero state below
        // confirms.
        game.pause().resume();
        assertThrows(IllegalStateException.class, () -> AdjustTrackingService.trackEvent("e"));
        assertThrows(IllegalStateException.class, () -> AdjustTrackingService.trackRevenueEvent("e", "t", 1, "USD"));
        assertThrows(IllegalStateException.class, () -> AdjustTrackingService.trackPushNoteToken("p"));
        // Environment 2 is rejected; 1 logs production and 0 logs sandbox.
        assertThrows(IllegalArgumentException.class, () -> AdjustTrackingService.setTokenEnvironmentAndSecret("tok", 2, null));
        assertEquals(new Adjust.State(List.of(), null, false, 0, 0, 0), Adjust.testState());

        List<String> saved = List.of("t1", "Ads", "fb", "c1", "g1", "cr1");
        // commit writes synchronously, so init reads these saved values.
        stored().edit().putString("trackerToken", "t1").putString("trackerName", "Ads").putString("network", "fb")
            .putString("campaign", "c1").putString("adgroup", "g1").putString("creative", "cr1").commit();
        AdjustTrackingService.setTokenEnvironmentAndSecret("tok", 1, null);
        Engine.settle();
        List<Engine.Call> reports = Engine.calls("reportTrackingResult");
        // The first report restores the saved attribution with restored true; the fresh report
        // that follows has false.
        assertEquals(List.of(saved, true), Arrays.asList(reports.get(0).args));
        assertEquals(false, reports.get(1).args[1]);
        assertTrue(logged("onCreate tok production log=VERBOSE secretId=null"));
        game.pause().resume();
        // Init counted one resume; this pause and resume adds one pause and a second resume, while
        // the ones before init counted nothing.
        assertEquals(List.of(1, 2, 1), List.of(Adjust.testState().onCreateCount(), Adjust.testState().onResumeCount(),
            Adjust.testState().onPauseCount()));
    }

    @Test
    public void b_attributionAndEventsReachAdjustAndEngine() {
        // The first argument to createAppSecret shows up as secretId=7 in the log.
        AdjustTrackingService.setTokenEnvironmentAndSecret("tok", 0, AdjustTrackingService.createAppSecret(7, 1, 2, 3, 4));
        Engine.settle();
        assertTrue(logged("onCreate tok sandbox log=VERBOSE secretId=7"));
        // Only the fresh report, since nothing was saved before this init.
        assertEquals(1, Engine.calls("reportTrackingResult").size());
        Engine.Call report = Engine.last("reportTrackingResult");
        assertEquals("GLThread", report.thread);
        assertEquals(false, report.args[1]);
        List<?> data = (List<?>) report.args[0];
        // Entries 1 to 5 follow the saved order in a: tracker name, network, campaign, adgroup,
        // creative.
        assertEquals(List.of("Organic", "Organic", "", "", ""), data.subList(1, 6));
        // The fresh tracker token is saved for the next start.
        assertEquals(data.get(0), stored().getString("trackerToken", null));

        AdjustTrackingService.trackEvent("lvl");
        AdjustTrackingService.trackRevenueEvent("buy", "tx", 1.99, "USD");
        AdjustTrackingService.trackPushNoteToken("push");
        Adjust.State state = Adjust.testState();
        // A plain event has null revenue and currency.
        assertEquals(List.of(new TrackedEvent("lvl", null, null), new TrackedEvent("buy", 1.99, "USD")), state.events());
        assertEquals("push", state.pushToken());
        // The activity was resumed by setup, and the SDK reflects that.
        assertTrue(state.resumed());
    }
}
