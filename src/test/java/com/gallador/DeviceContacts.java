package com.gallador;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The device's contacts provider for tests and the launcher: each contact has an id, a display
 * name and its e-mail rows, answered for the Contacts and Email queries that ContactsService makes.
 */
public class DeviceContacts extends ContentProvider {
    private static final List<String[]> emailRows = new ArrayList<>(); // contact id, name, address
    private static final List<String> contactIds = new ArrayList<>();
    /** The thread of the latest query. */
    public static volatile String queryThread;
    /** When set, the query for the last contact's addresses counts reached down, then waits for release. */
    public static volatile CountDownLatch reached, release;

    /** Installs the provider with these contacts, given as name, address, address... per array. */
    public static void install(String[]... contacts) {
        emailRows.clear();
        contactIds.clear();
        release = null;
        for (String[] contact : contacts) {
            String id = String.valueOf(contactIds.size() + 1);
            contactIds.add(id);
            for (int i = 1; i < contact.length; i++) {
                emailRows.add(new String[] {id, contact[0], contact[i]});
            }
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(DeviceContacts.class).create(info);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        queryThread = Thread.currentThread().getName();
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID});
            for (String id : contactIds) {
                cursor.addRow(new Object[] {id});
            }
            return cursor;
        }
        if (release != null && selectionArgs[0].equals(String.valueOf(contactIds.size()))) {
            reached.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA});
        for (String[] row : emailRows) {
            if (row[0].equals(selectionArgs[0])) {
                cursor.addRow(new Object[] {row[1], row[2]});
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
