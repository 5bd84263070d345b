/*
 * Drives Facebook login, SDK settings and game-request dialogs through a Robolectric
 * MysteryMatchActivity, with the service's native callbacks shadowed so that each one is recorded
 * in Engine instead. The helpers chain one round trip: a call starts an activity, the test takes
 * the started Intent, feeds a result back to the activity, then Engine.settle lets queued work
 * finish before the last call recorded under a name is read. Facebook SDK state is reset and a new
 * activity is built before each test.
 */
package com.gallador.netgameskit.social.facebook;

import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.UserSettingsManager;
import com.gallador.DeviceContacts;
import com.gallador.Engine;
import com.gallador.mysterymatch.MysteryMatchActivity;
import com.gallador.ogk.ThreadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.util.concurrent.*;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.facebook.FacebookActivity.*;
import static com.facebook.gamingservices.GameRequestDialog.resultWithRecipients;
import static com.gallador.netgameskit.social.facebook.FacebookService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FacebookTest.Natives.class, FacebookTest.DialogNatives.class})
public class FacebookTest {
    @Implements(FacebookService.class)
    public static class Natives {
        /**
         * Records the state together with the thread it arrived on, which is how the login test
         * can check that state changes reach the engine on the GL thread.
         */
        @Implementation
        protected static void nativeOnStateChanged(int state) { Engine.record("state", state); }
    }

    @Implements(FacebookDialog.class)
    public static class DialogNatives {
        /**
         * Records the dialog id, result code and recipient array, in that order; the game-request
         * tests compare against this order.
         */
        @Implementation
        protected static void onDialogCompletes(int id, int code, String[] to) { Engine.record("dialog", id, code, to); }
    }

    private MysteryMatchActivity activity;

    @Before
    public void setUp() {
        FacebookSdk.reset();
        DeviceContacts.install();
        activity = Robolectric.buildActivity(MysteryMatchActivity.class).setup().get();
    }

    // The Intent returned is null when the login started no activity, as happens when every asked
    // permission is already granted.
    private Intent asked(String... permissions) {
        startLoginWithPermissions(permissions, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private Object[] reply(Intent sent, int code, Intent data, String name) {
        // Result delivery can queue work for later, so settle runs before the last recorded call
        // is read.
        shadowOf(activity).receiveResult(sent, code, data);
        Engine.settle();
        return Engine.last(name).args;
    }

    private Object[] request(int code, Intent data) {
        // The dialog starts only after queued work runs, so settle comes before the started
        // activity is fetched.
        FacebookDialog.showGameRequest("T", "M", "D", null, 0, 0);
        Engine.settle();
        return reply(shadowOf(activity).getNextStartedActivity(), code, data, "dialog");
    }

    @Test
    public void loginGrantsTokenAndStateReachesEngine() {
        Intent sent = asked("email");
        assertArrayEquals(new String[] {"email"}, sent.getStringArrayExtra(EXTRA_PERMISSIONS));
        assertEquals(STATE_LOGGED_IN, reply(sent, RESULT_OK, loginResult("tk", "email"), "state")[0]);
        assertEquals("GLThread", Engine.last("state").thread);
        assertEquals("tk", getAccessToken());
        // A second activity setup leaves the service reporting a cached token rather than a
        // logged-in state, so the token outlives the activity that received it.
        Robolectric.buildActivity(MysteryMatchActivity.class).setup();
        assertEquals(STATE_NOT_LOGGED_IN_HAS_CACHED_TOKEN, getActiveSessionState());
    }

    @Test
    public void loginAsksOnlyMissingPermissionsFailsAndLogsOut() {
        reply(asked("email"), RESULT_OK, loginResult("t", "email"), "state");
        // Clears recorded calls so the following check sees only the state produced by the next
        // login.
        Engine.reset();
        assertNull(asked("email"));
        Engine.settle();
        assertEquals(STATE_LOGGED_IN, Engine.last("state").args[0]);
        // Only the permission not yet granted goes into the request: asking for email and friends
        // sends just friends.
        Intent sent = asked("email", "friends");
        assertArrayEquals(new String[] {"friends"}, sent.getStringArrayExtra(EXTRA_PERMISSIONS));
        assertEquals(STATE_LOG_IN_FAILED, reply(sent, RESULT_CANCELED, null, "state")[0]);
        Engine.reset();
        // An error result counts as a failed login even though the activity result code is
        // RESULT_OK.
        assertEquals(STATE_LOG_IN_FAILED, reply(asked("friends"), RESULT_OK, errorResult("no"), "state")[0]);
        logout(true);
        Engine.settle();
        assertEquals(STATE_LOGGED_OUT, Engine.last("state").args[0]);
        assertEquals("", getAccessToken());
        assertFalse(hasPermission("email"));
    }

    @Test
    public void appIdAndSdkSettings() {
        assertEquals("000000000000000", getFacebookAppID());
        setFacebookAppId("000000000000000");
        // Setting the ID already in use is accepted, but changing it to another value throws.
        assertThrows(IllegalStateException.class, () -> setFacebookAppId("123"));
        assertEquals("v16.0", getGraphAPIVersion());
        updatePermissionForSDK(false);
        assertEquals(false, UserSettingsManager.getAdvertiserIDCollectionEnabled());
        setupPermissionForSDK();
        assertTrue(activity.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0).getBoolean("limitEventUsage", false));
    }

    @Test
    public void gameRequestReportsRecipientsCancelAndErrorWithItsId() {
        // Filter 1 and action 2 become APP_USERS and ASKFOR in the Intent, and each later request
        // gets the next id: id + 1, id + 2, id + 3.
        int id = FacebookDialog.showGameRequest("T", "M", "D", new String[] {"7"}, 1, 2);
        Engine.settle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("APP_USERS", sent.getStringExtra("filters"));
        assertEquals("ASKFOR", sent.getStringExtra("action_type"));
        assertEquals("[7]", sent.getStringArrayListExtra("to").toString());
        // The recipients reported are those in the result (7 and 8), not the ones asked for; codes
        // are 0 for sent, 1 for cancelled and -1 for an error, and an empty recipient list is
        // reported as null.
        assertArrayEquals(new Object[] {id, 0, new String[] {"7", "8"}}, reply(sent, RESULT_OK, resultWithRecipients("7", "8"), "dialog"));
        assertArrayEquals(new Object[] {id + 1, 0, null}, request(RESULT_OK, resultWithRecipients()));
        assertArrayEquals(new Object[] {id + 2, 1, null}, request(RESULT_CANCELED, null));
        assertArrayEquals(new Object[] {id + 3, -1, null}, request(RESULT_OK, errorResult("x")));
    }

    @Test
    public void gameRequestsQueuedBeforeTheGLThreadRunsKeepTheirOwnIds() throws Exception {
        CountDownLatch start = new CountDownLatch(1), firstShown = new CountDownLatch(1), rest = new CountDownLatch(1);
        // Blocks the GL thread so both requests below are queued before either runs.
        ThreadHelper.callOnGLThread(() -> await(start));
        int first = FacebookDialog.showGameRequest("T", "M", "D", null, 0, 0);
        // Queued between the two requests: it signals that the first dialog has started, then
        // holds back the second until the test has answered the first.
        ThreadHelper.callOnGLThread(() -> { firstShown.countDown(); await(rest); });
        FacebookDialog.showGameRequest("T", "M", "D", null, 0, 0);
        start.countDown();
        try {
            assertTrue(firstShown.await(5, TimeUnit.SECONDS));
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), RESULT_CANCELED, null);
            // The cancel must carry the id of the first request even though the second was queued
            // before the first ran.
            assertEquals(first, Engine.last("dialog").args[0]);
        } finally {
            // Releases the GL thread even when an assertion fails, so the second request and later
            // tests are not stuck behind it.
            rest.countDown();
        }
        Engine.settle();
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Turns the checked interruption into a test failure, so the latch can be awaited
            // inside the lambdas.
            throw new AssertionError(e);
        }
    }
}
