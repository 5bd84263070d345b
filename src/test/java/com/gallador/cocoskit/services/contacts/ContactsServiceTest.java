/*
 * Robolectric tests for ContactsService, which reads device contacts from the DeviceContacts fake
 * in the background and serves names and emails by index. awaitContacts waits until the serial
 * AsyncTask executor has drained, then flattens the loaded list into "name email" strings for
 * comparison. The tests cover loading at game start, the filtering, sorting and de-duplication
 * rules, and that the loaded flag stays false while the read is still running.
 */
package com.gallador.cocoskit.services.contacts;

import android.app.Activity;
import android.os.AsyncTask;

import com.gallador.DeviceContacts;
import com.gallador.mysterymatch.MysteryMatchActivity;
import com.gallador.ogk.ActivityLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ContactsServiceTest {
    private static List<String> awaitContacts() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this latch fires every task
        // queued on it earlier has finished; five seconds bounds a hang.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ContactsService.getContactListSize(); i++) {
            list.add(ContactsService.getContactNameByIndex(i) + " " + ContactsService.getContactEmailbyIndex(i));
        }
        return list;
    }

    @Test
    public void gameStartLoadsContactsWithAnAddress() throws Exception {
        // Each array is a name followed by its emails: Bob is listed with his first address, and
        // Cy, whose only email is empty, is left out.
        DeviceContacts.install(new String[] {"Bob Ray", "bob@x.com", "bob2@x.com"}, new String[] {"Cy", ""},
            new String[] {"Ann May Lee", "ann@x.com"});
        Robolectric.buildActivity(MysteryMatchActivity.class).setup();

        assertEquals(Arrays.asList("Ann May Lee ann@x.com", "Bob Ray bob@x.com"), awaitContacts());
        // The contact query ran on a background thread, not the test thread.
        assertNotEquals(Thread.currentThread().getName(), DeviceContacts.queryThread);
        assertTrue(ContactsService.hasLoadedContacts());
        // The first name is the first word and the last name the last word, so the middle "May"
        // appears in neither.
        assertEquals("Ann", ContactsService.getContactFirstNameByIndex(0));
        assertEquals("Lee", ContactsService.getContactLastNameByIndex(0));
    }

    @Test
    public void sortedIgnoringCaseWithExactRepeatsRemoved() throws Exception {
        DeviceContacts.install(new String[] {"Ann Lee", "a1@x.com"}, new String[] {"bob", "b@x.com"},
            new String[] {"Ann Lee", "a2@x.com"}, new String[] {"ann lee", "a3@x.com"}, new String[] {"Ann Lee", "a4@x.com"},
            new String[] {"Dee", "", "d@x.com"}, new String[] {"Cy", "c@x.com"}, new String[] {"Eve", null},
            new String[] {null, "n@x.com"});
        // init looks up the current activity through ActivityLocator, so one is set before calling
        // it.
        ActivityLocator.setActivity(Robolectric.buildActivity(Activity.class).get());
        new ContactsService().init();

        assertEquals(Arrays.asList("Ann Lee a1@x.com", "ann lee a3@x.com", "bob b@x.com", "Cy c@x.com", "Dee d@x.com"),
            awaitContacts());
        // Index 2 is "bob", a single word, so the last name is empty.
        assertEquals("", ContactsService.getContactLastNameByIndex(2));
    }

    @Test
    public void notLoadedUntilSortedAndWithoutRepeats() throws Exception {
        DeviceContacts.install(new String[] {"Bob Ray", "b@x.com"}, new String[] {"Ann Lee", "a@x.com"});
        // These latches make the fake query signal after its first contact and then wait for
        // release.
        DeviceContacts.reached = new CountDownLatch(1);
        DeviceContacts.release = new CountDownLatch(1);
        ActivityLocator.setActivity(Robolectric.buildActivity(Activity.class).get());
        new ContactsService().init();

        try {
            assertTrue(DeviceContacts.reached.await(5, TimeUnit.SECONDS));
            assertFalse(ContactsService.hasLoadedContacts()); // Bob is read, Ann not yet
        } finally {
            // Released in finally so the background read cannot stay blocked if the assertion
            // fails.
            DeviceContacts.release.countDown();
        }
        assertEquals(Arrays.asList("Ann Lee a@x.com", "Bob Ray b@x.com"), awaitContacts());
    }
}
