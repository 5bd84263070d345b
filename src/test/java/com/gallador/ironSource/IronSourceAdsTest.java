/*
 * Robolectric tests for the static IronSourceInterstitialAd API against a fake IronSource SDK and
 * a fake AppsFlyer revenue log, with the nested shadow recording each callback. Placement names
 * added as interstitial placements are routed to interstitials; any other name goes to rewarded
 * video. setUp resets the fakes and the placement set, launches the game and initialises the
 * service every time, and the fake SDK answers requests and shows at once, so most checks need no
 * settle.
 */
package com.gallador.ironSource;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue.AdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.gallador.*;
import com.gallador.mysterymatch.MysteryMatchActivity;
import com.gallador.ogk.ActivityLocator;
import com.ironsource.mediationsdk.IronSource;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLog;

import java.util.*;

import static com.gallador.ironSource.IronSourceInterstitialAd.*;
import static com.ironsource.mediationsdk.IronSource.AD_UNIT.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IronSourceAdsTest.Natives.class)
public class IronSourceAdsTest {
    @Implements(IronSourceInterstitialAd.class)
    public static class Natives {
        @Implementation protected static void adAvailable() { Engine.record("adAvailable"); }
        @Implementation protected static void adRequestFailed() { Engine.record("adRequestFailed"); }
        @Implementation protected static void adShown(AdImpressionData d) { Engine.record("adShown", d); }
        @Implementation protected static void adFailedToShow(AdImpressionData d) { Engine.record("adFailedToShow", d); }
        @Implementation protected static void adClicked() { Engine.record("adClicked"); }
        @Implementation protected static void adReceivedReward() { Engine.record("adReceivedReward"); }
        @Implementation protected static void adClosed() { Engine.record("adClosed"); }
    }

    /**
     * Static so it outlives each test instance; it counts successful initialise calls in this JVM,
     * which the pause and resume counts are compared with.
     */
    private static int initialised; // lifecycle services registered
    private ActivityController<MysteryMatchActivity> game;

    @Before
    public void setUp() {
        Engine.reset();
        DeviceContacts.install();
        IronSource.reset();
        // The placement set is static and survives between tests, so it is emptied before each
        // one.
        clearInterstitialPlacements();
        game = Robolectric.buildActivity(MysteryMatchActivity.class).setup();
        Engine.settle();
        assertTrue(initialise("key", true, false));
        initialised++;
    }

    private static int count(String name) {
        return Engine.calls(name).size();
    }

    @Test
    public void rewardedVideoIsRequestedShownRewardedAndClosed() {
        assertEquals("key", IronSource.initAppId());
        // Initialisation asks for every ad unit.
        assertEquals(EnumSet.allOf(IronSource.AD_UNIT.class), IronSource.initAdUnits());
        IronSource.setFill(REWARDED_VIDEO, "net", 0.5);
        IronSource.setUserClicks(true);

        assertTrue(canRequestAd("rv"));
        assertTrue(requestAd("rv"));
        assertEquals(1, count("adAvailable"));
        assertTrue(isAdAvailable("rv"));
        assertTrue(tryShowAd("rv"));
        assertNotNull(Engine.last("adShown").args[0]);
        // With clicks enabled, a rewarded show produces one click, one reward and one close.
        for (String event : new String[] {"adClicked", "adReceivedReward", "adClosed"}) {
            assertEquals(event, 1, count(event));
        }
        assertFalse(isAdAvailable("rv"));

        int resumes = IronSource.resumeCount();
        game.pause();
        // Each earlier initialise left its own lifecycle registration, so a single pause is seen
        // once per registration.
        assertEquals(initialised, IronSource.pauseCount());
        game.resume();
        assertEquals(resumes + initialised, IronSource.resumeCount());
        assertSame(game.get(), IronSource.lastLifecycleActivity());

        showDiagnostics();
        assertTrue(ShadowLog.getLogsForTag("IronSource").stream().anyMatch(l -> l.msg.contains("nothing to test")));
        IronSourceGDPRConsent.setGDPRConsent(false);
        assertEquals(Boolean.FALSE, IronSource.consent());
    }

    @Test
    public void placementsRouteToInterstitialOrRewardedVideo() {
        IronSource.setFill(INTERSTITIAL, "net", 0.1);
        // "inter" is not yet an interstitial placement, so it goes to rewarded video, which has no
        // fill here, and fails.
        requestAd("inter");
        assertEquals(1, count("adRequestFailed"));
        assertFalse(tryShowAd("inter"));

        addInterstitialPlacement("inter");
        requestAd("inter");
        assertEquals(1, count("adAvailable"));
        assertTrue(isAdAvailable("inter"));
        // "rv" is not an interstitial placement, so it checks rewarded video, which has nothing
        // loaded.
        assertFalse(isAdAvailable("rv"));
        // Replacing the set changes routing: the loaded interstitial is now reported for "other"
        // and no longer for "inter".
        setInterstitialPlacements(new HashSet<>(Set.of("other")));
        assertFalse(isAdAvailable("inter"));
        assertTrue(isAdAvailable("other"));
        clearInterstitialPlacements();
        // After clearing, "other" routes to rewarded video and nothing can be shown.
        assertFalse(tryShowAd("other"));

        addInterstitialPlacement("inter");
        ActivityLocator.setActivity(null);
        // Without an activity both showing and initialising fail; the interstitial stays loaded
        // and shows once the activity is back.
        assertFalse(tryShowAd("inter"));
        assertFalse(initialise("key", false, false));
        ActivityLocator.setActivity(game.get());
        assertTrue(tryShowAd("inter"));
        assertEquals(1, count("adShown"));
        assertEquals(1, count("adClosed"));
        // An interstitial show closes without a reward.
        assertEquals(0, count("adReceivedReward"));
    }

    @Test
    public void impressionReachesTheEngineAndAppsFlyerInUsd() {
        // The AppsFlyer list is not reset in setUp, so only entries added after this size are
        // checked.
        int logged = AppsFlyerAdRevenue.testAdRevenues().size();
        IronSource.setFill(REWARDED_VIDEO, "net", 0.5);
        requestAd("rv");
        tryShowAd("rv");

        AdImpressionData shown = (AdImpressionData) Engine.last("adShown").args[0];
        assertEquals("net", shown.getDemandSource());
        assertEquals(0.5, shown.getNetPayout(), 0);
        assertEquals("rv", shown.getPlacementType());
        assertEquals("BID", shown.getPriceAccuracy());
        assertNull(shown.getPlacementName());
        List<AdRevenue> revenues = AppsFlyerAdRevenue.testAdRevenues();
        assertEquals(logged + 1, revenues.size());
        // The impression is logged as USD revenue from ironsource mediation, with country, the ad
        // unit and the placement name as extra parameters.
        assertEquals(new AdRevenue("net", MediationNetwork.ironsource, Currency.getInstance("USD"), 0.5,
            Map.of("country", "US", "ad_unit", "rewarded_video", "placement", "rv")), revenues.get(logged));
    }
}
