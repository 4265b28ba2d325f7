package com.vp.alarmClockPlusDock;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Test stand-in for the weather widget's provider, which ChimeService asks for the current
 * weather: it answers every query with one row, sunny at 21 degrees.
 */
public class WeatherStandIn extends StandInProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Columns follow the caller's projection, which must not be null, and exactly one row is
		// returned.
		MatrixCursor c = new MatrixCursor(projection);
		MatrixCursor.RowBuilder row = c.newRow();
		for (String column : projection) {
			// Any column other than description and temperature is null.
			row.add(column.equals("description") ? "Sunny" : column.equals("temperature") ? (Object) 21 : null);
		}
		return c;
	}
}
