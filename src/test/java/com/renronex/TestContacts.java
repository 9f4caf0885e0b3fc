/*
 * Serves contact queries from a static list of name and number pairs that tests fill in. A query
 * on the phone URI returns one row picked by the digits in its selection; any other URI lists
 * every contact, with its list index as _ID.
 */
package com.renronex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

/** The device's contacts, as the host gives them: name and number pairs set by a test. */
public class TestContacts extends ContentProvider {

	/**
	 * Index in this list is the contact's _ID, so tests must keep entries in order.
	 */
	static final List<String[]> contacts = new ArrayList<String[]>();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			// All non-digits are stripped from the selection to get the index: for example,
			// "contact_id = 3" gives 3, the fourth entry.
			String[] contact = contacts.get(Integer.parseInt(selection.replaceAll("\\D", "")));
			c.addRow(new Object[] { contact[0], contact[1] });
			return c;
		}
		MatrixCursor c = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
		for (int i = 0; i < contacts.size(); i++)
			c.addRow(new Object[] { String.valueOf(i), contacts.get(i)[0], "1" });
		return c;
	}

	@Override
	public boolean onCreate() {
		// Returns true so the host counts the provider as loaded.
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
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
