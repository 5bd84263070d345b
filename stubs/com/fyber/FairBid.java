/* Stand-in for FairBid's entry point (the real SDK is not served here): keeps the app id of the
   one started instance and its auto-request setting; ads are answered by Rewarded. */
package com.fyber;

import android.app.Activity;
import android.util.Log;

import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.user.UserInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class FairBid {
    private static final String TAG = "FairBid";
    private static FairBid started;

    public static class Config {
        /** Auto-request: after a shown ad is hidden its placement is requested again. */
        public final AtomicBoolean a = new AtomicBoolean(true);
    }

    public final Config config = new Config();
    private final String appId;

    private FairBid(String appId) {
        this.appId = appId;
    }

    /** Once started, the started instance is returned and its settings no longer change. */
    public static FairBid configureForAppId(String appId) {
        return started != null ? started : new FairBid(appId);
    }

    public static boolean hasStarted() {
        return started != null;
    }

    public void start(Activity activity) {
        if (started != null || activity == null) {
            Log.w(TAG, started != null ? "already started" : "start without an activity ignored");
            return;
        }
        started = this;
        Log.i(TAG, "started app " + appId + ", auto-request " + config.a.get());
    }

    public static void showTestSuite(Activity activity) {
        Log.i(TAG, "test suite: nothing to test here" + (activity == null ? " (no activity)" : ""));
    }

    // Test hook: app id passed to the started instance, or null before start.
    public static String startedAppId() {
        return started != null ? started.appId : null;
    }

    // Test hook: true when started with auto-request on (also read by Rewarded after a show).
    public static boolean isAutoRequestEnabled() {
        return started != null && started.config.a.get();
    }

    // Test hook: fresh state for the whole FairBid stand-in (also Rewarded, Logger, UserInfo).
    public static void reset() {
        started = null;
        Rewarded.reset();
        Logger.setDebugLogging(false);
        UserInfo.reset();
    }
}
