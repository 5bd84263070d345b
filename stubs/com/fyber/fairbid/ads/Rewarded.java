/* Stand-in for FairBid's Rewarded ads (the real SDK is not served here): no fill unless a test
   sets one per placement. Requests answer later on the main looper, or at once when a test says
   so; shows answer at once. */
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.HashMap;
import java.util.Map;

public class Rewarded {
    private static RewardedListener listener;
    private static final Map<String, ImpressionData> fills = new HashMap<>();
    private static final Map<String, ImpressionData> loaded = new HashMap<>();
    private static boolean userClicks;
    private static boolean userSkips;
    private static boolean answersAtOnce;
    private static volatile int generation;

    public static void setRewardedListener(RewardedListener rewardedListener) {
        listener = rewardedListener;
    }

    public static synchronized boolean isAvailable(String placement) {
        return loaded.containsKey(placement);
    }

    public static void request(String placement) {
        int requestGeneration = generation;
        if (answersAtOnce) {
            answer(placement, requestGeneration);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> answer(placement, requestGeneration));
        }
    }

    private static void answer(String placement, int requestGeneration) {
        boolean available;
        synchronized (Rewarded.class) {
            if (requestGeneration != generation) {
                return;
            }
            ImpressionData fill = fills.get(placement);
            if (fill != null && FairBid.hasStarted() && !loaded.containsKey(placement)) {
                loaded.put(placement, new ImpressionData(placement, fill.getDemandSource(), fill.getNetPayout()));
            }
            available = loaded.containsKey(placement);
        }
        if (listener == null) {
            return;
        }
        listener.onRequestStart(placement);
        if (available) {
            listener.onAvailable(placement);
        } else {
            listener.onUnavailable(placement);
        }
    }

    public static void show(String placement, Activity activity) {
        ImpressionData impression;
        synchronized (Rewarded.class) {
            impression = activity != null ? loaded.remove(placement) : null;
        }
        if (listener == null) {
            return;
        } else if (impression == null) {
            listener.onShowFailure(placement, new ImpressionData(placement, null, 0));
            return;
        }
        listener.onShow(placement, impression);
        if (userClicks) {
            listener.onClick(placement);
        }
        listener.onCompletion(placement, !userSkips);
        listener.onHide(placement);
        if (FairBid.isAutoRequestEnabled()) {
            request(placement);
        }
    }

    // Test hook: requests for placement fill with an ad from demandSource paying netPayout USD;
    // a null demandSource means no fill again (an ad already loaded stays).
    public static synchronized void setFill(String placement, String demandSource, double netPayout) {
        if (demandSource == null) {
            fills.remove(placement);
        } else {
            fills.put(placement, new ImpressionData(placement, demandSource, netPayout));
        }
    }

    // Test hook: in every later show the user clicks the ad, and/or skips it (no reward).
    public static void setUserBehaviour(boolean clicks, boolean skips) {
        userClicks = clicks;
        userSkips = skips;
    }

    // Test hook: later requests answer before request returns, as an answer from another thread may.
    public static void setAnswersAtOnce(boolean atOnce) {
        answersAtOnce = atOnce;
    }

    // Test hook: no listener, fills or loaded ads; answers still pending are dropped.
    public static synchronized void reset() {
        listener = null;
        fills.clear();
        loaded.clear();
        userClicks = false;
        userSkips = false;
        answersAtOnce = false;
        generation++;
    }
}
