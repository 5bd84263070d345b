/*
 * Loads every device contact that has an email address into a static list, sorted by full name
 * with repeats removed, and serves it through static getters by index. init starts a background
 * AsyncTask that queries all contacts, then each contact's email rows, and swaps in the finished
 * list at the end. Until the swap the list is empty, so callers should wait for hasLoadedContacts
 * before indexing, with indexes from 0 to getContactListSize() - 1. If no contact has an email
 * address, the list stays empty and hasLoadedContacts stays false even after loading ends.
 */
package com.gallador.cocoskit.services.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;

import java.util.ArrayList;
import java.util.Collections;

public class ContactsService extends Service
{
    /**
     * Volatile so that the reference assigned on the background thread is seen by threads calling
     * the getters; it is null until init runs, so any getter called before init throws
     * NullPointerException.
     */
    private static volatile ArrayList<Contact> myContacts;

    /**
     * An index outside the list throws IndexOutOfBoundsException from ArrayList.get; the same
     * holds for each getter below.
     */
    public static String getContactEmailbyIndex(int inIndex) { return myContacts.get(inIndex).getEmailAddress(); }

    public static String getContactFirstNameByIndex(int inIndex) { return myContacts.get(inIndex).getFirstName(); }

    public static String getContactLastNameByIndex(int inIndex) { return myContacts.get(inIndex).getLastName(); }

    public static int getContactListSize() { return myContacts.size(); }

    public static String getContactNameByIndex(int inIndex) { return myContacts.get(inIndex).getFullName(); }

    /**
     * The list is filled on an AsyncTask thread and handed over only once it is sorted and its
     * repeats are removed, so this turns true only then.
     */
    public static boolean hasLoadedContacts() { return !myContacts.isEmpty(); }

    @Override
    public void init()
    {
        myContacts = new ArrayList<Contact>();
        // The task fills a list of its own, which replaces this empty one when it is complete.
        new ContactsPopulate().execute(new ArrayList<Contact>());
    }

    private class ContactsPopulate extends AsyncTask<ArrayList<Contact>,Void,Boolean>
    {
        @Override
        protected Boolean doInBackground(ArrayList<Contact>... params)
        {
            // execute passes exactly one list, so this guard only matters if the task is started
            // some other way.
            if( params.length < 1 ) return Boolean.FALSE;

            ArrayList<Contact> inContacts = params[0];

            // Needs a current activity from ActivityLocator; the query has no projection,
            // selection or sort order, so it returns every contact with all columns.
            ContentResolver cr = ActivityLocator.getActivity().getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

            try {
                // Not reset per contact, so an address of a different contact whose display name
                // matches the last one added is skipped as well.
                String previousName = "";
                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

                        // Fetches only this contact's email rows, with the id bound as a selection
                        // argument.
                        Cursor pCur = cr.query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        try {
                            while (pCur.moveToNext())
                            {
                                String displayName = pCur
                                        .getString(pCur
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));

                                String emailID = pCur.getString(pCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                                // Rows with no address or no name are dropped. Only a contact's first
                                // address is kept, because later rows carry the same display name.
                                if(emailID != null && !emailID.isEmpty() && displayName != null
                                        && displayName.compareTo(previousName) != 0)
                                {
                                    inContacts.add(new Contact(displayName, emailID));
                                    previousName = displayName;
                                }

                            }
                        } finally {
                            pCur.close();
                        }
                    }
                }
            } finally {
                cur.close();
            }

            // Sorts with Contact.compareTo, which puts identical full names next to each other so
            // that one pass comparing neighbours finds every repeat.
            Collections.sort(inContacts);

            // removing duplicate contacts
            for( int i = 0; i < inContacts.size(); ++i)
            {
                if( i != 0 && inContacts.get(i).getFullName().compareTo(inContacts.get(i-1).getFullName()) == 0 )
                {
                    inContacts.remove(i);
                    --i;
                }
            }

            myContacts = inContacts;
            return Boolean.TRUE;
        }
    }


}
