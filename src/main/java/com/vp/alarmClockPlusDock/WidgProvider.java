/*
 * Content provider that serves the widgets table in widgets.db. query and insert work on the whole
 * table whatever URI they get. delete accepts only a single-row URI ending in an _id. update
 * throws, and getType gives no MIME type.
 */
package com.vp.alarmClockPlusDock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the external widgets in an SQLite table. _id is a plain INTEGER PRIMARY KEY, so after the
 * table is emptied new rows number from 1 again, as MainSettingsActivity.undoLastWidget expects.
 */
public class WidgProvider extends ContentProvider {
	private static final int WIDGET_ID = 1;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// "#" matches only digits, so delete rejects the bare table URI and non-numeric ids.
		sMatcher.addURI(WidgInfo.AUTHORITY, WidgInfo.WidgTable.TABLE + "/#", WIDGET_ID);
	}

	private SQLiteOpenHelper mHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Schema version 1; onUpgrade has nothing to migrate.
			super(context, "widgets.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// INTEGER PRIMARY KEY without AUTOINCREMENT lets SQLite choose the highest existing
			// _id plus one, so removing the top rows frees their ids for reuse, and an empty table
			// starts again at 1.
			db.execSQL("CREATE TABLE " + WidgInfo.WidgTable.TABLE
					+ " (_id INTEGER PRIMARY KEY, id INTEGER, row INTEGER, width INTEGER, height INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The URI is not checked here; callers narrow the rows with selection.
		return mHelper.getReadableDatabase().query(WidgInfo.WidgTable.TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = mHelper.getWritableDatabase().insert(WidgInfo.WidgTable.TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which gives a URI ending in -1.
		return ContentUris.withAppendedId(WidgInfo.WidgTable.CONTENT_URI, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (sMatcher.match(uri) != WIDGET_ID) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The URI's last segment is bound as the _id argument, so exactly that row is removed and
		// the count is 0 or 1.
		return mHelper.getWritableDatabase().delete(WidgInfo.WidgTable.TABLE, "_id = ?",
				new String[] { uri.getLastPathSegment() });
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
