/*
 * Connects ironSource rewarded videos and interstitials to native code. initialise registers an
 * impression listener plus rewarded and interstitial listeners that relay each event through the
 * native methods, then starts the SDK and adds a lifecycle service. A placement counts as
 * interstitial only if it is in m_interstitialPlacements; any other is treated as rewarded video.
 * That set must therefore be filled before requestAd, isAdAvailable or tryShowAd route correctly.
 * The latest impression is kept in adImpressionData: tryShowAd clears it and the open and
 * show-failed callbacks convert it, passing null if none arrived. Both ad types report through the
 * same native methods.
 */
package com.gallador.ironSource;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ServicesManager;

import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;

public class IronSourceInterstitialAd
{
	private static final int kLogLevelVerbose = 0;
	private static final int kLogLevelInfo = 1;
	private static final int kLogLevelError = 2;
	private static final int kLogLevelSilent = 3;

	//
	// Native methods for passing ad events to native code
	//
	public static native void adAvailable ();
	public static native void adRequestFailed ();
	/**
	 * Receives the converted data of the latest impression, or null when none was recorded since
	 * the last tryShowAd.
	 */
	public static native void adShown (AdImpressionData adImpressionData);
	public static native void adFailedToShow (AdImpressionData adImpressionData);
	public static native void adClicked ();
	public static native void adReceivedReward ();
	public static native void adClosed ();

	/**
	 * Returns false before registering anything when no activity is available. Otherwise it
	 * registers all three listeners, starts both ad units and returns true.
	 */
	static public boolean initialise(final String appId, boolean useTestAds, boolean showLogs)
	{
		Activity activity = ActivityLocator.getActivity();
		if (activity == null)
			return false;

		IronSource.addImpressionDataListener(new ImpressionDataListener() {
			private final static String LOG_TAG = "ImpressionDataListener";
			@Override
			public void onImpressionSuccess(ImpressionData impressionData) {
				Log.d(LOG_TAG, "onImpressionSuccess: " + impressionData);
				// Kept in the shared static so the rewarded and interstitial callbacks can attach
				// it to adShown or adFailedToShow; each new impression overwrites it.
				adImpressionData = impressionData;
				HashMap<String, String> customParams = new HashMap<>();
				if (impressionData.getCountry() != null) {
					customParams.put("country", impressionData.getCountry());
				}
				if (impressionData.getAdUnit() != null) {
					customParams.put("ad_unit", impressionData.getAdUnit());
				}
				if (impressionData.getPlacement() != null) {
					customParams.put("placement", impressionData.getPlacement());
				}
				if (impressionData.getEncryptedCPM() != null) {
					customParams.put("ecpm_payload", impressionData.getEncryptedCPM());
				}
				// Logs revenue to AppsFlyer in USD under the reported ad network. Only non-null
				// country, ad unit, placement and encrypted CPM values go into customParams.
				AppsFlyerAdRevenue.logAdRevenue(
					impressionData.getAdNetwork(),
					MediationNetwork.ironsource,
					Currency.getInstance("USD"),
					impressionData.getRevenue(),
					customParams
				);
			}
		});
		// instantiate IronSource videoManualListener object
		IronSource.setLevelPlayRewardedVideoManualListener(new LevelPlayRewardedVideoManualListener() {

			private final static String LOG_TAG = "ISRewardedListener";

			@Override
			public void onAdReady(AdInfo adInfo) {
				adInfo.toString();
				Log.d(LOG_TAG, "Rewarded onAdReady: " + adInfo);
				adAvailable();
			}

			@Override
			public void onAdLoadFailed(IronSourceError error) {
				Log.d(LOG_TAG, "Rewarded onAdLoadFailed: " + error);
				adRequestFailed();
			}

			@Override
			public void onAdOpened(AdInfo adInfo) {
				Log.d(LOG_TAG, "Rewarded onAdOpened: " + adInfo);
				adShown(adImpressionData != null ? AdImpressionData.FromIronSourceImpressionData(adImpressionData) : null);
			}

			@Override
			public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
				Log.d(LOG_TAG, "Rewarded onAdShowFailed: " + error + " info: " + adInfo);
				adFailedToShow(adImpressionData != null ? AdImpressionData.FromIronSourceImpressionData(adImpressionData) : null);
			}

			@Override
			public void onAdClicked(Placement placement, AdInfo adInfo) {
				Log.d(LOG_TAG, "Rewarded onAdClicked: " + placement + " info: " + adInfo);
				adClicked();
			}

			@Override
			public void onAdRewarded(Placement placement, AdInfo adInfo) {
				Log.d(LOG_TAG, "Rewarded onAdRewarded: " + placement + " info: " + adInfo);
				// Only the rewarded listener reports rewards; interstitial events never reach
				// adReceivedReward.
				adReceivedReward();
			}

			@Override
			public void onAdClosed(AdInfo adInfo) {
				Log.d(LOG_TAG, "Rewarded onAdClosed: " + adInfo);
				adClosed();
			}
		});
		IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
			private final static String LOG_TAG = "ISInterstitialListener";

			/**
			 * Called after an interstitial has been displayed on the screen.
			 */
			@Override
			public void onAdShowSucceeded(AdInfo adInfo) {
				// Only logs; native code hears that an interstitial is showing through onAdOpened
				// instead.
				Log.d(LOG_TAG, "Interstitial onAdShowSucceeded: " + adInfo);
			}

			/**
			 * called after an interstitial has attempted to display on the screen but has failed.
			 *
			 * @param error   - The reason for the error
			 * @param adInfo  - The info of the ad that was attempted to be shown
			 */
			@Override
			public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
				Log.d(LOG_TAG, "Interstitial onAdShowFailed: " + error + " info: " + adInfo);
				adFailedToShow(adImpressionData != null ? AdImpressionData.FromIronSourceImpressionData(adImpressionData) : null);
			}

			/**
			 * Invoked when the end user clicked on the interstitial ad.
			 * @param adInfo  - The info of the ad that was clicked
			 */
			@Override
			public void onAdClicked(AdInfo adInfo) {
				Log.d(LOG_TAG, "Interstitial onAdClicked: " + adInfo);
				adClicked();
			}

			/**
			 * Invoked when the Interstitial Ad closes and the user goes back to the application screen.
			 *
			 * @param adInfo - The info of the ad that was closed
			 */
			@Override
			public void onAdClosed(AdInfo adInfo) {
				Log.d(LOG_TAG, "Interstitial onAdClosed: " + adInfo);
				adClosed();
			}

			@Override
			public void onAdReady(AdInfo adInfo) {
				Log.d(LOG_TAG, "Interstitial onAdReady: " + adInfo);
				adAvailable();
			}

			@Override
			public void onAdLoadFailed(IronSourceError error) {
				Log.d(LOG_TAG, "Interstitial onAdLoadFailed: " + error);
				adRequestFailed();
			}

			@Override
			public void onAdOpened(AdInfo adInfo) {
				Log.d(LOG_TAG, "Interstitial onAdOpened: " + adInfo);
				adShown(adImpressionData != null ? AdImpressionData.FromIronSourceImpressionData(adImpressionData) : null);
			}
		});

		// Enables the ironSource test suite when test ads are asked for
		if (useTestAds) {
			IronSource.setMetaData("is_test_suite", "enable");
		}

		// One init call covers both ad units, so the same app key serves rewarded and interstitial
		// placements.
		IronSource.init(activity, appId,
				IronSource.AD_UNIT.REWARDED_VIDEO,
				IronSource.AD_UNIT.INTERSTITIAL);

		ServicesManager.getInstance().addService(new IronSourceLifecycleService());

		return true;
	}

	static public boolean canRequestAd (String placement)
	{
		// Always returns true; m_requestsInProgress is not consulted here.
		return true;
	}

	static public boolean isAdAvailable (String placement)
	{
		// Routing example: "level_end" becomes interstitial only after it is added to the set;
		// until then this checks rewarded-video availability.
		if (isInterstitialPlacement(placement)) {
			return IronSource.isInterstitialReady();
		} else {
			return IronSource.isRewardedVideoAvailable();
		}
	}

	/**
	 * Checks run in order: ad availability, then a current activity. Clearing adImpressionData
	 * before showing stops an impression from an earlier show from being attached to this one. A
	 * true result means the show was requested, not that the ad opened.
	 */
	static public boolean tryShowAd (String placement)
	{
		if (isAdAvailable(placement) == false)
			return false;

		if (ActivityLocator.getActivity() == null)
			return false;

		adImpressionData = null;

		if (isInterstitialPlacement(placement)) {
			IronSource.showInterstitial(placement);
		} else {
			IronSource.showRewardedVideo(placement);
		}

		return true;
	}

	/**
	 * The placement only picks the ad type; neither load call receives it, so the load is not tied
	 * to that placement.
	 */
	static public boolean requestAd (String placement)
	{
		if (isInterstitialPlacement(placement)) {
			IronSource.loadInterstitial();
		} else {
			IronSource.loadRewardedVideo();
		}

		return true;
	}

	/**
	 * This method and the two below use the class monitor, so threads adding, removing and
	 * checking placements see one consistent set.
	 */
	static void setRequestInProgress (String placement)
	{
		synchronized (IronSourceInterstitialAd.class)
		{
			m_requestsInProgress.add(placement);
		}
	}

	static void setRequestsCompleted (String placement)
	{
		synchronized (IronSourceInterstitialAd.class)
		{
			m_requestsInProgress.remove(placement);
		}
	}

	static boolean isRequestInProgress (String placement)
	{
		synchronized (IronSourceInterstitialAd.class)
		{
			return m_requestsInProgress.contains(placement);
		}
	}

	static public boolean isInterstitialPlacement (String placement)
	{
		// Unlike the request set, this read takes no lock.
		return m_interstitialPlacements.contains(placement);
	}

	static public void addInterstitialPlacement (String placement)
	{
		m_interstitialPlacements.add(placement);
	}

	/**
	 * Stores the caller's own set rather than a copy, so later addInterstitialPlacement or clear
	 * calls change the caller's object too.
	 */
	static public void setInterstitialPlacements (HashSet<String> placements)
	{
		m_interstitialPlacements = placements;
	}

	static public void clearInterstitialPlacements ()
	{
		m_interstitialPlacements.clear();
	}

	/**
	 * Runs the integration check, then opens the ironSource test suite, both on the current
	 * activity.
	 */
	static public void showDiagnostics ()
	{
		IntegrationHelper.validateIntegration(ActivityLocator.getActivity());
		IronSource.launchTestSuite(ActivityLocator.getActivity());
	}


	/**
	 * Placements with a request in progress; touched only under the class lock by the three
	 * methods above.
	 */
	static HashSet<String> m_requestsInProgress = new HashSet<>();

	static HashSet<String> m_interstitialPlacements = new HashSet<>();
	/**
	 * Most recent impression: written by the impression listener, cleared by tryShowAd, and read
	 * by both ad types' open and show-failed callbacks.
	 */
	static ImpressionData adImpressionData = null;

}
