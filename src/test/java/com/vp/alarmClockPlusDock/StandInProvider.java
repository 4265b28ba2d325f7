/*
 * Gives query-only providers a base: getType returns null and every write method throws, so
 * subclasses supply only onCreate and query.
 */
package com.vp.alarmClockPlusDock;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** Test helper: a provider that only answers queries, the base of the stand-ins. */
public abstract class StandInProvider extends ContentProvider {
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Any insert, delete or update fails loudly rather than changing the fixed rows.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
