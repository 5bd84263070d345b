/*
 * Drives FairBid rewarded ads for a native game layer and reports each SDK event back through the
 * native methods declared here. Callers run initialise first, which starts the SDK and installs a
 * rewarded listener. requestAd then marks a placement as busy and asks for an ad, and the listener
 * clears that mark when the SDK reports the placement available or unavailable. The set of busy
 * placements is read and changed in this class only through the synchronized helpers. tryShowAd
 * shows an ad only when the SDK already reports one for the placement.
 */
package com.gallador.fairbid;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.internal.Logger;
import com.gallador.ironSource.AdImpressionData;
import com.gallador.ogk.ActivityLocator;

import java.util.HashSet;

public class FairBidInterstitialAd {

    private static final int kLogLevelVerbose = 0;
    private static final int kLogLevelInfo = 1;
    private static final int kLogLevelError = 2;
    private static final int kLogLevelSilent = 3;

    /**
     * True unless an earlier requestAd for this placement is still waiting for an available or
     * unavailable callback; it does not check whether an ad is loaded.
     */
    public static boolean canRequestAd(String i_placement) {
        return !isRequestInProgress(i_placement);
    }

    /**
     * Returns false without touching the SDK when no activity is current; otherwise returns true
     * after start is called and the listener is set.
     */
    public static boolean initialise(final String i_publisherId, boolean autofetch, boolean enableLogs)
    {
        Activity activity = ActivityLocator.getActivity();

        if (activity == null)
        {
            return false;
        }

        final FairBid fairBid = FairBid.configureForAppId(i_publisherId);
        // config.a is set to false only on a first start with autofetch off; once the SDK has
        // started, this and the logging flag below are left unchanged.
        if( !autofetch && !FairBid.hasStarted() ) {
            fairBid.config.a.set(false);
        }
        if( !FairBid.hasStarted() ) {
            Logger.setDebugLogging(enableLogs);
        }
        fairBid.start(activity);


        // Each callback forwards to a native method; the available and unavailable callbacks also
        // clear the placement's in-progress mark, so the placement can be requested again.
        Rewarded.setRewardedListener(new RewardedListener() {
            private static final String LOG_TAG = "FairBidRewardedListener";

            @Override
            public void onAvailable(@NonNull String placement) {
                Log.d(LOG_TAG, "onAvailable");
                adAvailable();
                setRequestsCompleted( placement );
            }

            @Override
            public void onUnavailable(@NonNull String placement) {
                Log.d(LOG_TAG, "onUnavailable");
                adRequestFailed();
                setRequestsCompleted( placement );
            }

            @Override
            public void onRequestStart(@NonNull String placement) {
                Log.d(LOG_TAG, "onRequestStart");
            }

            @Override
            public void onShow(@NonNull String placement, @NonNull ImpressionData impressionData) {
                Log.d(LOG_TAG, "onShow");
                adShown(AdImpressionData.FromFyberImpressionData(impressionData));
            }

            @Override
            public void onClick(@NonNull String placement) {
                Log.d(LOG_TAG, "onClick");
                adClicked();
            }

            @Override
            public void onHide(@NonNull String placement) {
                Log.d(LOG_TAG, "onHide");
            }

            // A true flag goes to adCompleted and a false flag to adHidden; onHide above only
            // logs.
            @Override
            public void onCompletion(@NonNull String placement, boolean b) {
                if (b){
                    Log.d(LOG_TAG, "onCompletion success");
                    adCompleted();
                } else {
                    Log.d(LOG_TAG, "onCompletion fail");
                    adHidden();
                }
            }

            @Override
            public void onShowFailure(@NonNull String placement, @NonNull ImpressionData impressionData) {
                Log.d(LOG_TAG, "onShowFailure");
                adFailedToShow(AdImpressionData.FromFyberImpressionData(impressionData));
            }


        });
        return true;
    }

    public static boolean isAdAvailable(String i_placement) {
        return Rewarded.isAvailable(i_placement);
    }

    static synchronized boolean isRequestInProgress( String i_requestPlacement ) {
        return m_requestsInProgress.contains( i_requestPlacement );
    }

    /**
     * Always returns true. A second call for a busy placement still calls request, and the set
     * keeps a single entry for that placement.
     */
    public static boolean requestAd(String i_placement) {
        // Marked first, so an answer that arrives before request returns still clears the mark.
        setRequestInProgress( i_placement );
        Rewarded.request(i_placement);
        return true;
    }

    static synchronized void setRequestInProgress( String i_requestPlacement ) {
        m_requestsInProgress.add( i_requestPlacement );
    }

    /**
     * Removing a placement that was never marked does nothing.
     */
    static synchronized void setRequestsCompleted( String i_requestPlacement ) {
        m_requestsInProgress.remove( i_requestPlacement );
    }

    public static void showDiagnostics() {
        FairBid.showTestSuite(ActivityLocator.getActivity());
    }

    /**
     * Returns false when no ad is reported for the placement or no activity is current; true only
     * means show was called, and the outcome arrives later through onShow or onShowFailure.
     */
    public static boolean tryShowAd(String i_placement) {
        if (isAdAvailable(i_placement))
        {
            Activity activity = ActivityLocator.getActivity();
            if (activity == null)
            {
                return false;
            }

            Rewarded.show(i_placement,activity );
            return true;
        }

        return false;
    }

    /**
     * These are bound through JNI, so their names and signatures must stay matched to the native
     * side.
     */
    public static native void adRequestFailed();

    public static native void adAvailable();

    public static native void adClicked();

    public static native void adShown(AdImpressionData i_impressionData);

    public static native void adCompleted();

    public static native void adHidden();

    public static native void adFailedToShow(AdImpressionData i_impressionData);

    /**
     * Holds the placement names that have an outstanding request; the callers and the listener
     * share this one set.
     */
    static HashSet m_requestsInProgress = new HashSet();

}
