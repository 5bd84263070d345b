/*
 * Drives the game activity under Robolectric and checks its contract with the engine and the
 * services. Lifecycle steps must reach registered services in order, and the splash must be shown
 * and dismissed with a theme switch. Links and notification intents must reach native code on the
 * GL thread, and the activity must answer metadata, trim-memory and immersive-mode requests.
 * Native calls are shadowed by Engine's ActivityNatives and NotificationNatives, so tests read
 * them from Engine's log. Each test starts from a cleared log and an empty contacts provider, and
 * start sets up the activity fully and settles queued work before returning it.
 */
package com.gallador.cocoskit;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gallador.DeviceContacts;
import com.gallador.Engine;
import com.gallador.cocoskit.services.billing.GooglePlayBillingService;
import com.gallador.cocoskit.services.contacts.ContactsService;
import com.gallador.mysterymatch.MysteryMatchActivity;
import com.gallador.netgameskit.external.adjust.AdjustTrackingService;
import com.gallador.netgameskit.social.facebook.FacebookService;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;
import com.gallador.ogk.ServicesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ActivityNatives.class, Engine.NotificationNatives.class})
public class GameScreenTest {
    // The three flags of full-screen immersive mode; tests mask the decor's visibility with them,
    // so other flags do not affect the checks.
    private static final int HIDDEN_UI = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /** A service that notes each lifecycle step it is told of. */
    static class StepsService extends Service {
        /**
         * Steps in the order they arrive, read by the lifecycle test.
         */
        final List<String> steps = new ArrayList<>();

        @Override public void init() { steps.add("init"); }
        @Override public void onCreate(Bundle savedInstanceState) { steps.add("create"); }
        @Override public void onStart() { steps.add("start"); }
        @Override public void onResume() { steps.add("resume"); }
        @Override public void onPause() { steps.add("pause"); }
        @Override public void onStop() { steps.add("stop"); }
        @Override public void onDestroy() { steps.add("destroy"); }
        /**
         * Records the request code, so the test can tell its own result call apart.
         */
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { steps.add("result " + requestCode); }
        @Override public void onSaveInstanceState(Bundle outState) { steps.add("save"); }
    }

    @Before
    public void setUp() {
        Engine.reset();
        DeviceContacts.install();
    }

    private static OutplayActivity start(Intent intent) {
        OutplayActivity activity = Robolectric.buildActivity(MysteryMatchActivity.class, intent).setup().get();
        Engine.settle();
        return activity;
    }

    @Test
    public void gameScreenStartsAndTellsServicesOfEveryStep() {
        // Added before the activity is built, so init runs at once and the activity's create is
        // the first lifecycle step it sees.
        StepsService steps = new StepsService();
        ServicesManager.getInstance().addService(steps);

        ActivityController<MysteryMatchActivity> controller = Robolectric.buildActivity(MysteryMatchActivity.class).setup();
        MysteryMatchActivity activity = controller.get();
        // Called directly between resume and save, to check that results are forwarded too.
        activity.onActivityResult(7, 0, null);
        controller.saveInstanceState(new Bundle()).pause().stop().destroy();
        Engine.settle();

        // init comes from addService; every other step comes from the activity forwarding it, in
        // the order it happened.
        assertEquals(Arrays.asList("init", "create", "start", "resume", "result 7", "save", "pause", "stop", "destroy"),
            steps.steps);
        assertSame(activity, ActivityLocator.getActivity());
        // During start-up the activity hands itself to native code.
        assertSame(activity, Engine.last("setJNIAndActivity").args[0]);
        for (Class<? extends Service> service : Arrays.asList(FacebookService.class, ContactsService.class,
                AdjustTrackingService.class, GooglePlayBillingService.class)) {
            assertNotNull(service.getSimpleName(), ServicesManager.getInstance().getService(service));
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        // Immersive mode must already be on right after set-up.
        assertEquals(HIDDEN_UI, activity.getWindow().getDecorView().getSystemUiVisibility() & HIDDEN_UI);
        // A parent means the banner-ad layout is attached to the view tree.
        assertNotNull(activity.getBannerAdLayout().getParent());
    }

    @Test
    public void splashIsShownOnCreateAndDismissed() {
        OutplayActivity activity = start(new Intent());
        View splash = activity.splashView;
        assertNotNull(splash);
        // The splash sits directly in the content view.
        assertSame(activity.findViewById(android.R.id.content), splash.getParent());
        assertEquals(R.style.AppTheme, activity.getThemeResId());

        // Static, so it acts on the current activity; settling runs the removal and the theme
        // switch.
        OutplayActivity.dismissSplashScreen();
        Engine.settle();
        assertNull(activity.splashView);
        assertNull(splash.getParent());
        assertEquals(R.style.AppThemeRunning, activity.getThemeResId());

        OutplayActivity second = start(new Intent());
        ViewGroup content = second.findViewById(android.R.id.content);
        // Drawing the first frame also dismisses the splash, with no call to dismissSplashScreen.
        second.onFirstFrameDrawn();
        assertNull(second.splashView);
        assertEquals(1, content.getChildCount()); // the banner-ad layout only
        assertEquals(R.style.AppThemeRunning, second.getThemeResId());
    }

    @Test
    public void launchByLinkOrNotificationReachesTheEngine() {
        OutplayActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open/level?id=3")));
        // A VIEW intent's data string reaches reportUrl exactly once; without the
        // NotificationMetadata extra, no notification is reported.
        assertEquals(1, Engine.calls("reportUrl").size());
        assertEquals("game://open/level?id=3", Engine.last("reportUrl").args[0]);
        assertTrue(Engine.calls("nativeOnAppLaunchedWithNotification").isEmpty());

        Engine.reset();
        // A new intent carrying the extra is reported as a notification, and a new VIEW intent as
        // a URL; both arrive on the GL thread after settling.
        activity.onNewIntent(new Intent().putExtra("NotificationMetadata", "{\"reward\":5}"));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://gift")));
        Engine.settle();
        Engine.Call notification = Engine.last("nativeOnAppLaunchedWithNotification");
        assertEquals("{\"reward\":5}", notification.args[0]);
        assertEquals("GLThread", notification.thread);
        assertEquals(1, Engine.calls("reportUrl").size());
        assertEquals("game://gift", Engine.last("reportUrl").args[0]);
        assertEquals("GLThread", Engine.last("reportUrl").thread);
        // onNewIntent also replaces the activity's intent, so getIntent returns the latest link.
        assertEquals("game://gift", activity.getIntent().getDataString());
    }

    @Test
    public void activityServicesAnswerTheEngine() {
        OutplayActivity activity = start(new Intent());
        // Reads manifest meta-data; an unknown key gives null.
        assertEquals("000000000000000", activity.getMetadata("com.facebook.sdk.ApplicationId"));
        assertNull(activity.getMetadata("no.such.key"));
        assertEquals("Match Game", activity.getAppDisplayName());
        assertEquals(1, activity.getAndroidVariant());
        // ActivityLocator's view of the activity returns the same layout object.
        assertSame(activity.getBannerAdLayout(), ActivityLocator.getActivityExt().getBannerAdLayout());

        OutplayActivity.dumpKeyHash();
        // Passes when dumpKeyHash logged either the hash or an exception.
        assertFalse(ShadowLog.getLogsForTag("hash key:").isEmpty() && ShadowLog.getLogsForTag("exception").isEmpty());

        // A moderate trim level is not passed on to native code; a low level is, on the GL thread.
        activity.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        Engine.settle();
        assertTrue(Engine.calls("nativeTrimMemory").isEmpty());
        activity.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        Engine.settle();
        assertEquals("GLThread", Engine.last("nativeTrimMemory").thread);

        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        // Regaining focus restores immersive mode after a delay: the flags are still cleared at
        // 400 ms and restored by 500 ms.
        activity.onWindowFocusChanged(true);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, decor.getSystemUiVisibility() & HIDDEN_UI);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(HIDDEN_UI, decor.getSystemUiVisibility() & HIDDEN_UI);

        decor.setSystemUiVisibility(0);
        // Losing focus after a volume-up press keeps the flags cleared through 600 ms.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onWindowFocusChanged(false);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, decor.getSystemUiVisibility() & HIDDEN_UI);
        // A volume-down press, even without focus, brings the flags back within 600 ms.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(HIDDEN_UI, decor.getSystemUiVisibility() & HIDDEN_UI);
    }
}
