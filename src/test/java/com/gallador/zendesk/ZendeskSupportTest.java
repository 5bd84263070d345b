/*
 * Tests ZendeskSupportService against a Robolectric MysteryMatchActivity: start passes its
 * arguments on, the help centre, contact and request-list screens are launched as activities, and
 * checkNewComments raises the native badge counter, shadowed here to record "badge" in Engine, for
 * stored requests whose server comment count has grown.
 */
package com.gallador.zendesk;

import android.content.Intent;

import com.gallador.DeviceContacts;
import com.gallador.Engine;
import com.gallador.mysterymatch.MysteryMatchActivity;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.requests.RequestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import static com.gallador.zendesk.ZendeskSupportService.*;
import static com.zendesk.sdk.network.impl.ZendeskConfig.*;
import static com.zendesk.sdk.support.SupportActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZendeskSupportTest.Natives.class)
public class ZendeskSupportTest {
    @Implements(ZendeskSupportService.class)
    public static class Natives {
        @Implementation
        protected static void nativeIncrementNotificationCounter() { Engine.record("badge"); }
    }

    private MysteryMatchActivity activity;

    @Before
    public void setUp() {
        reset();
        DeviceContacts.install();
        activity = Robolectric.buildActivity(MysteryMatchActivity.class).setup().get();
        start("app", "url", "guid");
        // Drops the calls made during start so each test counts only its own.
        Engine.reset();
    }

    private String next() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startHelpCentreAndNewComments() {
        // The arguments arrive reordered: start("app", "url", "guid") gives url, app, guid.
        assertArrayEquals(new String[] {"url", "app", "guid"}, testInitArgs());
        assertTrue(testIdentity() instanceof AnonymousIdentity);
        // Field ids and values are paired by index, so the second custom field is id 6 with value
        // y.
        showHelpCentre("", new String[] {"a", "b"}, new long[] {5, 6}, new String[] {"x", "y"});
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals("[a, b]", help.getStringArrayListExtra(EXTRA_TAGS).toString());
        assertTrue(help.getBooleanExtra(EXTRA_CATEGORIES_COLLAPSED, false));
        assertEquals("Support", help.getStringExtra(EXTRA_REQUEST_SUBJECT));
        assertEquals(6L, (long) testCustomFields().get(1).getId());
        assertEquals("y", testCustomFields().get(1).getValue());
        // A local count of 2 against a server count of 4 has grown, so one badge is raised.
        testStoreLocalRequest("r1", 2);
        testSetServerRequest("r1", 4);
        checkNewComments();
        Engine.settle();
        assertEquals("GLThread", Engine.last("badge").thread);
    }

    @Test
    public void screensAndOnlyGrownStoredRequestsCount() {
        showContactUs();
        assertEquals(ContactZendeskActivity.class.getName(), next());
        showRequestList();
        assertEquals(RequestActivity.class.getName(), next());
        // Only r2 has grown (1 to 3); r1 is unchanged, r3 has no server count and r4 was never
        // stored, so exactly one badge is raised.
        testStoreLocalRequest("r1", 4);
        testStoreLocalRequest("r2", 1);
        testStoreLocalRequest("r3", 1);
        testSetServerRequest("r1", 4);
        testSetServerRequest("r2", 3);
        testSetServerRequest("r3", null);
        testSetServerRequest("r4", 9);
        checkNewComments();
        Engine.settle();
        assertEquals(1, Engine.calls("badge").size());
    }
}
