/*
 * Serves three tables: contacts, phones and e-mails. Each is a list of Object arrays whose order
 * matches the columns query builds for that URI. add gives each contact a sequential id and files
 * each value under phones or e-mails. query picks the list by URI, keeps the rows that match a
 * single column-equals-value selection and returns them as a MatrixCursor. insert, delete and
 * update throw, so only reads are served.
 */
package com.dorvivo.ride.android.activities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * For tests: the phone's contacts provider, registered for ContactsContract's authority. It answers
 * the contacts, and the phones and e-mails of the contacts, from what a test puts in; a selection
 * of the form "column = value" picks the rows.
 */
public class PhoneContacts extends ContentProvider {

    /**
     * Rows of id, display name and a has-phone flag "1" or "0", in the contacts cursor's column
     * order.
     */
    private final List<Object[]> contacts = new ArrayList<>();
    /**
     * Rows of contact id and number, in the phone cursor's column order.
     */
    private final List<Object[]> phones = new ArrayList<>();
    /**
     * Rows of contact id and address, in the e-mail cursor's column order.
     */
    private final List<Object[]> emails = new ArrayList<>();

    /**
     * Robolectric creates and registers the provider; the instance returned is the one queries
     * reach, so tests add contacts to it.
     */
    public static PhoneContacts register() {
        return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * A contact with its phone numbers and e-mail addresses (those holding an @).
     */
    public PhoneContacts add(String name, String... numbersAndAddresses) {
        // Ids are 1-based positions as strings: the third contact added gets "3".
        String id = String.valueOf(contacts.size() + 1);
        boolean hasPhone = false;
        for (String data : numbersAndAddresses) {
            (data.contains("@") ? emails : phones).add(new Object[]{id, data});
            // A contact has a phone if any value lacks an @; with no values at all the flag is
            // "0".
            hasPhone |= !data.contains("@");
        }
        contacts.add(new Object[]{id, name, hasPhone ? "1" : "0"});
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor;
        List<Object[]> rows;
        if (uri.equals(Contacts.CONTENT_URI)) {
            cursor = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            rows = contacts;
        } else if (uri.equals(Phone.CONTENT_URI)) {
            cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
            rows = phones;
        } else if (uri.equals(Email.CONTENT_URI)) {
            cursor = new MatrixCursor(new String[]{Email.CONTACT_ID, Email.DATA});
            rows = emails;
        } else {
            // Any other URI gets null, not an empty cursor.
            return null;
        }
        for (Object[] row : rows) {
            // selectionArgs and sortOrder are ignored. A selection with no = leaves condition[1]
            // missing and throws. A column name absent from the cursor gives index -1 and throws.
            String[] condition = selection == null ? null : selection.split("=");
            // Example: "contact_id = 2" splits into "contact_id " and " 2", both are trimmed, and
            // only the rows whose contact_id column holds "2" are kept.
            if (condition == null || row[Arrays.asList(cursor.getColumnNames()).indexOf(condition[0].trim())].equals(condition[1].trim())) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Nothing to load, so creation always reports success.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Tests put data in only through add, so writes through the resolver are refused.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
