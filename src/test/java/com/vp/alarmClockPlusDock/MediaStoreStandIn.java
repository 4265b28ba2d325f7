/*
 * Answers media-style audio queries from an in-memory SQLite database that onCreate builds and
 * fills. query maps the URI path to a table and an id filter. For example,
 * external/audio/artists/1 has 4 segments, so it reads table artists with _id = 1, and
 * external/audio/playlists/1/members has 5 segments, so it reads members with playlist_id = 1.
 */
package com.vp.alarmClockPlusDock;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Test stand-in for the phone's MediaStore ("media" authority): two artists, three albums, three
 * songs and one playlist, in an in-memory database. Paths: external/audio/{media, artists, albums,
 * playlists}[/id] and external/audio/playlists/id/members.
 */
public class MediaStoreStandIn extends StandInProvider {
	/**
	 * Set once in onCreate, which the provider framework calls before any query.
	 */
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path opens an in-memory database that lasts only as long as this provider
		// instance.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, artist_id INTEGER, album_id INTEGER, mime_type TEXT)");
		db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT)");
		db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT)");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE members (playlist_id INTEGER, audio_id INTEGER)");
		db.execSQL("INSERT INTO media VALUES (1, 'Morning Song', 1, 1, 'audio/mpeg'), (2, 'Evening Song', 1, 2, 'audio/mpeg'), "
				+ "(3, 'Other Song', 2, 3, 'audio/mpeg')");
		db.execSQL("INSERT INTO artists VALUES (1, 'Alice'), (2, 'Bob')");
		db.execSQL("INSERT INTO albums VALUES (1, 'First'), (2, 'Second'), (3, 'Third')");
		db.execSQL("INSERT INTO playlists VALUES (1, 'Wake up')");
		db.execSQL("INSERT INTO members VALUES (1, 3)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		// Segment 2 names the table, such as media, artists, albums or playlists.
		String table = path.get(2);
		String where = selection;
		// For member lists the caller's selection is dropped, and the projection must use the
		// members columns playlist_id and audio_id.
		if (path.size() == 5) {
			table = "members";
			where = "playlist_id = " + Long.parseLong(path.get(3));
		} else if (path.size() == 4) {
			where = "_id = " + Long.parseLong(path.get(3)) + (selection == null ? "" : " AND (" + selection + ")");
		}
		// With 3 segments the caller's selection passes through unchanged. A non-numeric id
		// segment fails earlier in Long.parseLong.
		return db.query(table, projection, where, selectionArgs, null, null, sortOrder);
	}
}
