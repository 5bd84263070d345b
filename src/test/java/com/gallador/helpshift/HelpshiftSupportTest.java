/*
 * Calls HelpshiftSupportService's static methods under Robolectric, with a MysteryMatchActivity
 * built, and checks what Helpshift received and which screen intent the activity started. The
 * native unread-count callback is shadowed, so the count is recorded in Engine under "unread"
 * instead of entering native code, and the test reads that record back. Setup runs before each
 * test.
 */
package com.gallador.helpshift;

import android.content.Intent;

import com.gallador.DeviceContacts;
import com.gallador.Engine;
import com.gallador.mysterymatch.MysteryMatchActivity;
import com.helpshift.Helpshift;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.util.Map;

import static com.gallador.helpshift.HelpshiftSupportService.*;
import static com.helpshift.HelpshiftActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelpshiftSupportTest.Natives.class)
public class HelpshiftSupportTest {
    @Implements(HelpshiftSupportService.class)
    public static class Natives {
        @Implementation
        protected static void nativeOnUnreadMessageCountReceived(int count) { Engine.record("unread", count); }
    }

    private MysteryMatchActivity activity;

    @Before
    public void setUp() {
        // Cleared before the activity is built, so Helpshift state from an earlier test can't leak
        // into this one.
        Helpshift.reset();
        DeviceContacts.install();
        activity = Robolectric.buildActivity(MysteryMatchActivity.class).setup().get();
    }

    @Test
    public void unreadCountReachesEngineAndConversationOpens() {
        start("app", "d", false, true);
        assertEquals(Map.of("enableLogging", true, "isForChina", false, "enableInAppNotification", true), Helpshift.testConfig());
        loginUser("u1");
        assertEquals("u1", Helpshift.testUserId());
        Helpshift.testAddUnreadReplies(3);
        requestUnreadMessageCount();
        // The count reaches Engine through the shadowed callback, so the last "unread" record
        // holds it as its first argument.
        assertEquals(3, Engine.last("unread").args[0]);
        showConversation(new String[] {"vip"}, new String[] {"level", "coins"}, new String[] {"12", "40"});
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals("conversation", screen.getStringExtra(EXTRA_SCREEN));
        assertArrayEquals(new String[] {"vip"}, screen.getStringArrayExtra(EXTRA_TAGS));
        assertEquals(Map.of("level", "12", "coins", "40"), screen.getSerializableExtra(EXTRA_METADATA));
    }

    @Test
    public void unsupportedOsIgnoredFaqsAndLogout() {
        Helpshift.testFailNextInstall();
        start("app", "d", true, false);
        start("app", "d", true, false);
        loginUser("u1");
        loginUser("");
        // The empty user id passed to loginUser leaves no user id set.
        assertNull(Helpshift.testUserId());
        // Empty tags still open the FAQs screen.
        showFAQs(new String[0], new String[] {"k"}, new String[] {"v"});
        assertEquals("faqs", shadowOf(activity).getNextStartedActivity().getStringExtra(EXTRA_SCREEN));
    }
}
