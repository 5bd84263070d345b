/*
 * Robolectric tests for the static FairBidInterstitialAd API against a fake FairBid SDK, with the
 * nested shadow recording each callback into Engine. setUp resets the fakes, launches the game
 * activity and settles queued work. Rewarded.setFill and setUserBehaviour decide how the fake
 * answers requests and what the user does during a show, and Engine.settle lets posted callbacks
 * run before each assertion.
 */
package com.gallador.fairbid;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.user.UserInfo;
import com.gallador.*;
import com.gallador.ironSource.AdImpressionData;
import com.gallador.mysterymatch.MysteryMatchActivity;
import com.gallador.ogk.ActivityLocator;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLog;

import static com.gallador.fairbid.FairBidInterstitialAd.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FairBidAdsTest.Natives.class)
public class FairBidAdsTest {
    /**
     * Replaces the ad class's native callbacks so each one is recorded, with the impression data
     * where one is passed.
     */
    @Implements(FairBidInterstitialAd.class)
    public static class Natives {
        @Implementation protected static void adRequestFailed() { Engine.record("adRequestFailed"); }
        @Implementation protected static void adAvailable() { Engine.record("adAvailable"); }
        @Implementation protected static void adClicked() { Engine.record("adClicked"); }
        @Implementation protected static void adShown(AdImpressionData d) { Engine.record("adShown", d); }
        @Implementation protected static void adCompleted() { Engine.record("adCompleted"); }
        @Implementation protected static void adHidden() { Engine.record("adHidden"); }
        @Implementation protected static void adFailedToShow(AdImpressionData d) { Engine.record("adFailedToShow", d); }
    }

    @Before
    public void setUp() {
        Engine.reset();
        DeviceContacts.install();
        FairBid.reset();
        Robolectric.buildActivity(MysteryMatchActivity.class).setup();
        Engine.settle();
    }

    private static int count(String name) {
        return Engine.calls(name).size();
    }

    @Test
    public void rewardedAdIsRequestedShownClickedAndCompleted() {
        // The second argument is false here; in noFillSkipAndShowFailureReachTheEngine, where it
        // is true, a new request follows the hide.
        assertTrue(initialise("app-1", false, false));
        assertEquals("app-1", FairBid.startedAppId());
        Rewarded.setFill("p", "net", 0.25);
        Rewarded.setUserBehaviour(true, false);

        assertTrue(requestAd("p"));
        // While a request is pending, another cannot be made until its answer is delivered.
        assertFalse(canRequestAd("p"));
        Engine.settle();
        assertEquals(1, count("adAvailable"));
        assertTrue(canRequestAd("p"));
        assertTrue(isAdAvailable("p"));

        assertTrue(tryShowAd("p"));
        Engine.settle();
        AdImpressionData shown = (AdImpressionData) Engine.last("adShown").args[0];
        assertEquals("net", shown.getDemandSource());
        assertEquals(0.25, shown.getNetPayout(), 0);
        assertEquals(1, count("adClicked"));
        assertEquals(1, count("adCompleted"));
        assertEquals(0, count("adHidden"));
        // A shown ad is used up.
        assertFalse(isAdAvailable("p"));
        assertEquals(1, count("adAvailable")); // auto-request off: no new request after the show
    }

    @Test
    public void noFillSkipAndShowFailureReachTheEngine() {
        // No fill is set for "p", so the request fails.
        initialise("app", true, false);
        requestAd("p");
        Engine.settle();
        assertEquals(1, count("adRequestFailed"));
        assertTrue(canRequestAd("p"));
        // Nothing can be shown after a failed request.
        assertFalse(tryShowAd("p"));

        Rewarded.setFill("p", "net", 1);
        // No click, and the user leaves early: only the hide event follows, with no completion.
        Rewarded.setUserBehaviour(false, true);
        requestAd("p");
        Engine.settle();
        assertTrue(tryShowAd("p"));
        assertEquals(1, count("adHidden"));
        assertEquals(0, count("adCompleted") + count("adClicked"));
        Engine.settle();
        assertEquals(2, count("adAvailable")); // auto-request after the hide

        // Calling the SDK directly with no activity makes the show fail; the impression has no
        // demand source but keeps the placement type.
        Rewarded.show("p", null); // the SDK fails to show
        AdImpressionData failed = (AdImpressionData) Engine.last("adFailedToShow").args[0];
        assertNull(failed.getDemandSource());
        assertEquals("rewarded", failed.getPlacementType());

        Rewarded.setAnswersAtOnce(true); // the answer comes before requestAd returns
        // The answer arrives inside requestAd, so a new request is already allowed when it
        // returns.
        requestAd("q");
        assertTrue(canRequestAd("q"));
    }

    @Test
    public void consentDiagnosticsAndMissingActivity() {
        FairBidGDPRConsent.setGDPRConsent(true);
        assertEquals(Boolean.TRUE, UserInfo.gdprConsent());
        showDiagnostics();
        assertTrue(ShadowLog.getLogsForTag("FairBid").stream().anyMatch(l -> l.msg.contains("nothing to test")));

        ActivityLocator.setActivity(null);
        // With no activity set, asking for no consent leaves the SDK's consent at TRUE, and
        // initialise fails without starting the SDK.
        FairBidGDPRConsent.setGDPRConsent(false);
        assertEquals(Boolean.TRUE, UserInfo.gdprConsent());
        assertFalse(initialise("app", true, false));
        assertFalse(FairBid.hasStarted());
    }
}
