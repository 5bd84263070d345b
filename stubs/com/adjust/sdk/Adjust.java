/* Stand-in for the Adjust SDK's Adjust (the real library is not served here): keeps events, push token and
 * session state in memory; the first onCreate answers the attribution listener. */
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";

    /** A tracked event; revenue and currency are null when not set. */
    public record TrackedEvent(String token, Double revenue, String currency) {}

    /** What the stand-in has kept so far. */
    public record State(List<TrackedEvent> events, String pushToken, boolean resumed,
                        int onCreateCount, int onResumeCount, int onPauseCount) {}

    private static final class Kept {
        final List<TrackedEvent> events = new ArrayList<>();
        AdjustConfig config;
        AdjustAttribution testAttribution;
        String pushToken;
        boolean resumed;
        int created, resumes, pauses;
    }

    private static Kept k = new Kept();

    /** Only the first call takes effect; it posts the attribution to the listener on the main looper. */
    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        k.created++;
        if (k.config != null) {
            Log.e(TAG, "onCreate: already initialized, ignored");
            return;
        }
        k.config = adjustConfig;
        Log.d(TAG, "onCreate " + adjustConfig.appToken + " " + adjustConfig.environment + " log="
                + adjustConfig.logLevel + " secretId=" + adjustConfig.secretId);
        AdjustAttribution a = k.testAttribution;
        if (a == null) {
            a = new AdjustAttribution();
            a.trackerToken = UUID.randomUUID().toString().substring(0, 6);
            a.trackerName = "Organic";
            a.network = "Organic";
            a.campaign = "";
            a.adgroup = "";
            a.creative = "";
        }
        final AdjustAttribution answer = a;
        final OnAttributionChangedListener l = adjustConfig.attributionListener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onAttributionChanged(answer));
        }
    }

    public static synchronized void onResume() {
        k.resumes++;
        k.resumed = true;
        Log.d(TAG, "resumed");
    }

    public static synchronized void onPause() {
        k.pauses++;
        k.resumed = false;
        Log.d(TAG, "paused");
    }

    public static synchronized void trackEvent(AdjustEvent e) {
        if (k.config == null) {
            Log.w(TAG, "trackEvent before onCreate: ignored");
            return;
        }
        k.events.add(new TrackedEvent(e.eventToken, e.revenue, e.currency));
        Log.d(TAG, "event " + e.eventToken + " revenue=" + e.revenue + " " + e.currency);
    }

    public static synchronized void setPushToken(String token, Context context) {
        k.pushToken = token;
        Log.d(TAG, "push token=" + token);
    }

    // Test hook: attribution the first onCreate reports instead of an organic one (null = organic).
    public static synchronized void setTestAttribution(AdjustAttribution attribution) {
        k.testAttribution = attribution;
    }

    // Test hook: a snapshot of the events, push token, session state and lifecycle call counts.
    public static synchronized State testState() {
        return new State(List.copyOf(k.events), k.pushToken, k.resumed, k.created, k.resumes, k.pauses);
    }

    // Test hook: puts all Adjust stand-in state back to fresh.
    public static synchronized void reset() {
        k = new Kept();
    }
}
