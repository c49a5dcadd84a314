/*
 * Stand-in for the phone's Contacts app: the content provider behind authority com.android.contacts
 * (ContactsContract), which UMPromoteScreen queries after the user picks a contact. It keeps the
 * contacts, phone numbers and email addresses that a run inserts in an in-memory SQLite database
 * and answers the contact, phone and email URIs from them, applying the selection, its arguments,
 * the projection and the sort order. A run registers it, e.g. under Robolectric with
 * Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY).
 */
package com.android.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

public class ContactsStandInProvider extends ContentProvider
{
	private static final String[] TABLES = { "contacts", "contacts", "phones", "emails" };
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static
	{
		URIS.addURI(ContactsContract.AUTHORITY, "contacts", 0);
		URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", 1);
		URIS.addURI(ContactsContract.AUTHORITY, "data/phones", 2);
		URIS.addURI(ContactsContract.AUTHORITY, "data/emails", 3);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (" + Contacts._ID + " integer primary key autoincrement, "
				+ Contacts.DISPLAY_NAME + " text)");
		db.execSQL("create table phones (" + Phone._ID + " integer primary key autoincrement, " + Phone.CONTACT_ID
				+ " integer, " + Phone.NUMBER + " text, " + Phone.IS_SUPER_PRIMARY + " integer default 0)");
		db.execSQL("create table emails (" + Email._ID + " integer primary key autoincrement, " + Email.CONTACT_ID
				+ " integer, " + Email.ADDRESS + " text)");
		return true;
	}

	private static int match(Uri uri)
	{
		int code = URIS.match(uri);
		if (code < 0) throw new IllegalArgumentException("Unknown URI " + uri);
		return code;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		int code = match(uri);
		if (code == 1)
		{
			selection = DatabaseUtils.concatenateWhere(selection, Contacts._ID + " = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] { String.valueOf(ContentUris.parseId(uri)) });
		}
		return db.query(TABLES[code], projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return ContentUris.withAppendedId(uri, db.insertOrThrow(TABLES[match(uri)], null, values));
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}
}
