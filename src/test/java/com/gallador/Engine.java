/*
 * Records what reaches the native engine in Robolectric tests. The shadow classes replace the
 * shell's native methods with calls to record, which notes the name, arguments and calling thread
 * in one static list. Tests clear that list with reset, drive the shell, then call settle or
 * awaitUntil so queued GL-thread and main-looper work runs. They read the results back with calls
 * or last. The list is static, so calls from one test stay visible to later tests until reset
 * runs.
 */
package com.gallador;

import android.os.Looper;

import com.gallador.cocoskit.OutplayActivity;
import com.gallador.cocoskit.localnotification.LocalNotification;
import com.gallador.cocoskit.services.connectivity.ConnectivityService;
import com.gallador.cocoskit.services.fcm.PushNotificationReceiverFCM;
import com.gallador.ogk.ThreadHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's side in tests: Robolectric shadows of the shell's native methods call record(), and
 * tests read back what reached the engine and on which thread.
 */
public final class Engine {
    /** One native call: its name, its arguments and the thread it was made on. */
    public static final class Call {
        public final String name;
        public final Object[] args;
        public final String thread;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
            // Captured in the constructor, so the thread is the one that made the native call;
            // this lets tests assert delivery on the thread named "GLThread".
            this.thread = Thread.currentThread().getName();
        }
    }

    /** The game activity's native methods. */
    @Implements(OutplayActivity.class)
    public static class ActivityNatives extends ShadowActivity {
        @Implementation
        protected void setJNIAndActivity(Object activity) {
            record("setJNIAndActivity", activity);
        }

        @Implementation
        protected void nativeTrimMemory() {
            record("nativeTrimMemory");
        }

        @Implementation
        public void reportUrl(String url) {
            record("reportUrl", url);
        }
    }

    @Implements(LocalNotification.class)
    public static class NotificationNatives {
        @Implementation
        protected static void nativeOnAppLaunchedWithNotification(String metadata) {
            record("nativeOnAppLaunchedWithNotification", metadata);
        }
    }

    @Implements(PushNotificationReceiverFCM.class)
    public static class PushNatives {
        @Implementation
        protected static void nativeOnTokenReceived(String token) {
            record("nativeOnTokenReceived", token);
        }
    }

    @Implements(ConnectivityService.class)
    public static class ConnectivityNatives extends ShadowBroadcastReceiver {
        @Implementation
        protected static void nativeOnConnectivityChanged(boolean connected) {
            record("nativeOnConnectivityChanged", connected);
        }
    }

    /**
     * Copy-on-write because the GL thread and other threads add to it while the test thread
     * iterates in calls().
     */
    private static final List<Call> calls = new CopyOnWriteArrayList<>();

    public static void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    /**
     * Returns a new list in recording order, and an empty list, not null, when nothing of that
     * name was recorded since the last reset.
     */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    /**
     * Null when no call of that name was recorded, so callers that read args from the result
     * expect at least one call.
     */
    public static Call last(String name) {
        List<Call> found = calls(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static void reset() {
        calls.clear();
    }

    /** Runs what the GL thread and the main looper have queued, until both are idle. */
    public static void settle() {
        // Each round lets work that one side queued for the other run; three rounds cover chains
        // of GL-to-looper-to-GL hand-offs up to that depth.
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            // Queued after any earlier GL-thread work, so its countdown shows that the earlier
            // work has run.
            ThreadHelper.callOnGLThread(latch::countDown);
            try {
                // Fails the test after 5 s instead of hanging when the GL thread is blocked.
                assertTrue("GL thread stuck", latch.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs the main-looper tasks that are due now, including UI-thread work posted by the
            // GL tasks just drained.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Settles until the condition holds, for work that other threads answer; fails after 5 s. */
    public static void awaitUntil(BooleanSupplier condition) {
        // The deadline is taken before the first settle, so the 5 s also covers the time spent
        // settling.
        long end = System.currentTimeMillis() + 5000;
        settle();
        // Checked after each settle; the 10 ms sleep gives threads outside the GL thread and the
        // looper time to answer before the next round.
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            settle();
        }
    }
}
