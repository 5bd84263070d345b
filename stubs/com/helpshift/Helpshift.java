/* Stand-in for the Helpshift SDK entry point (the real SDK is not served here): keeps the install
   settings and logged-in user in memory, counts the unread replies support sent (test hook),
   answers unread-count requests to the events listener at once and opens HelpshiftActivity. */
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Helpshift {
    private static boolean installed, failNextInstall;
    private static String appId, domain, userId;
    private static Map<String, Object> config;
    private static HelpshiftEventsListener listener;
    /** Unread replies per user id; the null key is the anonymous user. */
    private static final Map<String, Integer> unread = new HashMap<>();

    private Helpshift() {
    }

    public static synchronized void install(Application application, String appId, String domain,
                                            Map<String, Object> config) throws UnsupportedOSVersionException {
        if (failNextInstall) {
            failNextInstall = false;
            throw new UnsupportedOSVersionException("Unsupported OS version");
        }
        Helpshift.appId = appId;
        Helpshift.domain = domain;
        Helpshift.config = new HashMap<>(config);
        installed = true;
        Log.i("Helpshift", "installed " + appId + " on " + domain + " with " + config);
    }

    public static synchronized void setHelpshiftEventsListener(HelpshiftEventsListener eventsListener) {
        listener = eventsListener;
    }

    public static synchronized void login(Map<String, String> userData) {
        String id = userData.get("userId");
        if (installed && id != null && !id.isEmpty()) {
            userId = id;
        }
        Log.i("Helpshift", "login " + id + ", current user " + userId);
    }

    public static synchronized void logout() {
        userId = null;
    }

    /** Answers the events listener at once, on the calling thread (nothing if not installed). */
    public static void requestUnreadMessageCount() {
        HelpshiftEventsListener target;
        Map<String, Object> data = new HashMap<>();
        synchronized (Helpshift.class) {
            if (!installed) {
                return;
            }
            data.put("count", unread.getOrDefault(userId, 0));
            target = listener;
        }
        if (target != null) {
            target.onEventOccurred("receivedUnreadMessageCount", data);
        }
    }

    public static void showConversation(Activity activity, Map<String, Object> options) {
        show(activity, "conversation", options);
    }

    public static void showFAQs(Activity activity, Map<String, Object> options) {
        show(activity, "faqs", options);
    }

    private static void show(Activity activity, String screen, Map<String, Object> options) {
        synchronized (Helpshift.class) {
            if (!installed) {
                return;
            }
            if (screen.equals("conversation")) {
                unread.remove(userId);
            }
        }
        Intent intent = new Intent(activity, HelpshiftActivity.class);
        intent.putExtra(HelpshiftActivity.EXTRA_SCREEN, screen);
        if (options.get("tags") instanceof String[]) {
            intent.putExtra(HelpshiftActivity.EXTRA_TAGS, (String[]) options.get("tags"));
        }
        if (options.get("customMetadata") instanceof Map) {
            intent.putExtra(HelpshiftActivity.EXTRA_METADATA, new HashMap<>((Map<?, ?>) options.get("customMetadata")));
        }
        activity.startActivity(intent);
    }

    // Test hook: make the next install throw UnsupportedOSVersionException (and stay uninstalled).
    public static synchronized void testFailNextInstall() {
        failNextInstall = true;
    }

    // Test hook: the app id of the last successful install (null if none).
    public static synchronized String testAppId() {
        return appId;
    }

    // Test hook: the domain of the last successful install (null if none).
    public static synchronized String testDomain() {
        return domain;
    }

    // Test hook: the config of the last successful install (null if none).
    public static synchronized Map<String, Object> testConfig() {
        return config;
    }

    // Test hook: the logged-in user id, or null when anonymous.
    public static synchronized String testUserId() {
        return userId;
    }

    // Test hook: support sent `count` new replies to the current user (anonymous if logged out).
    public static synchronized void testAddUnreadReplies(int count) {
        unread.merge(userId, count, Integer::sum);
    }

    // Test hook: put the stand-in back to its fresh, uninstalled state.
    public static synchronized void reset() {
        installed = failNextInstall = false;
        appId = domain = userId = null;
        config = null;
        listener = null;
        unread.clear();
    }
}
