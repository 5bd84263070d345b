/* Stand-in for ironSource's IronSource facade (the real SDK is not served here): no fill unless a
   test sets one per ad unit; every answer is given at once on the caller's thread. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.*;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    private record Fill(String network, double revenue) { }

    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
    private static LevelPlayRewardedVideoManualListener rewarded;
    private static LevelPlayInterstitialListener interstitial;
    private static final Map<String, String> metaData = new HashMap<>();
    private static final EnumSet<AD_UNIT> initUnits = EnumSet.noneOf(AD_UNIT.class);
    private static final Map<AD_UNIT, Fill> fills = new EnumMap<>(AD_UNIT.class);
    private static final Map<AD_UNIT, Fill> loaded = new EnumMap<>(AD_UNIT.class);
    private static String appId;
    private static Boolean consent;
    private static boolean userClicks;
    private static double lifetimeRevenue;
    private static int pauses;
    private static int resumes;
    private static Activity lifecycleActivity;

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewarded = listener;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitial = listener;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    /** A later init adds its ad units; the first app key is kept. */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        appId = appId == null ? appKey : appId;
        Collections.addAll(initUnits, adUnits);
        Log.i("IronSource", "init " + appId + " for " + initUnits);
    }

    public static void setConsent(boolean consentGiven) {
        consent = consentGiven;
    }

    public static void onPause(Activity activity) {
        pauses++;
        lifecycleActivity = activity;
    }

    public static void onResume(Activity activity) {
        resumes++;
        lifecycleActivity = activity;
    }

    public static synchronized boolean isInterstitialReady() {
        return loaded.containsKey(AD_UNIT.INTERSTITIAL);
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return loaded.containsKey(AD_UNIT.REWARDED_VIDEO);
    }

    public static void loadInterstitial() {
        Fill ad = load(AD_UNIT.INTERSTITIAL);
        if (interstitial != null && ad != null) {
            interstitial.onAdReady(info(AD_UNIT.INTERSTITIAL, ad));
        } else if (interstitial != null) {
            interstitial.onAdLoadFailed(loadError(AD_UNIT.INTERSTITIAL));
        }
    }

    public static void loadRewardedVideo() {
        Fill ad = load(AD_UNIT.REWARDED_VIDEO);
        if (rewarded != null && ad != null) {
            rewarded.onAdReady(info(AD_UNIT.REWARDED_VIDEO, ad));
        } else if (rewarded != null) {
            rewarded.onAdLoadFailed(loadError(AD_UNIT.REWARDED_VIDEO));
        }
    }

    public static void showInterstitial(String placementName) {
        Fill ad = show(AD_UNIT.INTERSTITIAL, placementName);
        AdInfo info = info(AD_UNIT.INTERSTITIAL, ad);
        if (interstitial == null) {
            return;
        } else if (ad == null) {
            interstitial.onAdShowFailed(new IronSourceError(509, "Show failed: no ad ready"), info);
            return;
        }
        interstitial.onAdOpened(info);
        interstitial.onAdShowSucceeded(info);
        if (userClicks) {
            interstitial.onAdClicked(info);
        }
        interstitial.onAdClosed(info);
    }

    public static void showRewardedVideo(String placementName) {
        Fill ad = show(AD_UNIT.REWARDED_VIDEO, placementName);
        AdInfo info = info(AD_UNIT.REWARDED_VIDEO, ad);
        Placement placement = new Placement(placementName, "Reward", 1);
        if (rewarded == null) {
            return;
        } else if (ad == null) {
            rewarded.onAdShowFailed(new IronSourceError(509, "Show failed: no ad ready"), info);
            return;
        }
        rewarded.onAdOpened(info);
        if (userClicks) {
            rewarded.onAdClicked(placement, info);
        }
        rewarded.onAdRewarded(placement, info);
        rewarded.onAdClosed(info);
    }

    /** Only logs; the test suite needs metadata "is_test_suite" = "enable" before init. */
    public static void launchTestSuite(Context context) {
        Log.i("IronSource", "enable".equals(metaData.get("is_test_suite")) && appId != null
                ? "test suite: nothing to test here" : "test suite not enabled");
    }

    private static synchronized Fill load(AD_UNIT unit) {
        if (initUnits.contains(unit) && !loaded.containsKey(unit) && fills.containsKey(unit)) {
            loaded.put(unit, fills.get(unit));
        }
        return loaded.get(unit);
    }

    private static IronSourceError loadError(AD_UNIT unit) {
        return initUnits.contains(unit) ? new IronSourceError(509, "No fill")
                : new IronSourceError(508, unit + " not initialised");
    }

    private static AdInfo info(AD_UNIT unit, Fill ad) {
        return new AdInfo(unit.name().toLowerCase(Locale.ROOT), ad != null ? ad.network() : null,
                ad != null ? ad.revenue() : null);
    }

    /** Takes the loaded ad and, when there is one, tells the impression listeners first. */
    private static Fill show(AD_UNIT unit, String placementName) {
        Fill ad;
        synchronized (IronSource.class) {
            ad = loaded.remove(unit);
            if (ad == null) {
                return null;
            }
            lifetimeRevenue += ad.revenue();
        }
        ImpressionData data = new ImpressionData(unit.name().toLowerCase(Locale.ROOT), placementName,
                ad.network(), ad.revenue(), lifetimeRevenue);
        for (ImpressionDataListener listener : new ArrayList<>(impressionListeners)) {
            listener.onImpressionSuccess(data);
        }
        return ad;
    }

    // Test hook: loads of unit fill with an ad from adNetwork earning revenue USD (null: no fill).
    public static synchronized void setFill(AD_UNIT unit, String adNetwork, double revenue) {
        if (adNetwork == null) {
            fills.remove(unit);
        } else {
            fills.put(unit, new Fill(adNetwork, revenue));
        }
    }

    // Test hook: whether the user clicks the ad in every later show.
    public static void setUserClicks(boolean clicks) {
        userClicks = clicks;
    }

    // Test hook: app key of the first init, or null before init.
    public static String initAppId() {
        return appId;
    }

    // Test hook: copy of the ad units initialised so far.
    public static Set<AD_UNIT> initAdUnits() {
        return EnumSet.copyOf(initUnits);
    }

    // Test hook: value last set with setMetaData for key, or null.
    public static String metaData(String key) {
        return metaData.get(key);
    }

    // Test hook: last value given to setConsent, or null when never set.
    public static Boolean consent() {
        return consent;
    }

    // Test hook: number of onPause calls.
    public static int pauseCount() {
        return pauses;
    }

    // Test hook: number of onResume calls.
    public static int resumeCount() {
        return resumes;
    }

    // Test hook: activity given to the latest onPause or onResume, or null.
    public static Activity lastLifecycleActivity() {
        return lifecycleActivity;
    }

    // Test hook: fresh state for the whole ironSource stand-in.
    public static synchronized void reset() {
        impressionListeners.clear();
        rewarded = null;
        interstitial = null;
        metaData.clear();
        initUnits.clear();
        fills.clear();
        loaded.clear();
        appId = null;
        consent = null;
        userClicks = false;
        lifetimeRevenue = 0;
        pauses = 0;
        resumes = 0;
        lifecycleActivity = null;
    }
}
