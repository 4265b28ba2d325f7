package com.vp.alarmClockPlusDock;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.util.Random;

/**
 * Music helpers over MediaStore: the URI last picked in MusicPickerActivity, and random songs of an
 * artist, album or playlist.
 */
public class MusicUtils {
	private static final String TEMP_MUSIC_URI = "tempMusicUri";
	private static final Random sRandom = new Random();

	public interface Defs {
	}

	public static int getIntPref(Context context, String name, int def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(name, def);
	}

	/** The URI last picked in MusicPickerActivity, Uri.EMPTY when there is none. */
	public static Uri getTempMusicUri(Context context) {
		String uri = PreferenceManager.getDefaultSharedPreferences(context).getString(TEMP_MUSIC_URI, "");
		// The empty string means nothing has been picked.
		return uri.equals("") ? Uri.EMPTY : Uri.parse(uri);
	}

	static void setTempMusicUri(Context context, Uri uri) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(TEMP_MUSIC_URI, uri.toString()).commit();
	}

	/** "Artist", "Album" or "Playlist" for those MediaStore URIs, "Song" for anything else. */
	public static String getMusicMode(Context context, Uri uri) {
		String s = uri.toString();
		// The trailing "/" matches only row URIs, such as ".../audio/artists/12", and not the bare
		// table URI.
		if (s.startsWith(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI + "/")) {
			return "Artist";
		} else if (s.startsWith(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI + "/")) {
			return "Album";
		} else if (s.startsWith(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/")) {
			return "Playlist";
		}
		// Ringtone, settings and single track URIs all count as "Song".
		return "Song";
	}

	public static Uri getRandomSongFromArtist(Context context, Uri artistUri) {
		// The argument is the artist's id, "12" for ".../artists/12".
		return randomSong(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ARTIST_ID + " = ?", artistUri);
	}

	public static Uri getRandomSongFromAlbum(Context context, Uri albumUri) {
		return randomSong(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM_ID + " = ?", albumUri);
	}

	public static Uri getRandomSongFromPlaylist(Context context, Uri playlistUri) {
		Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external",
				ContentUris.parseId(playlistUri));
		// The members URI already limits rows to this playlist, so no selection is needed.
		// AUDIO_ID holds the track's media id.
		return randomSong(context, members, MediaStore.Audio.Playlists.Members.AUDIO_ID, null, null);
	}

	/**
	 * The content URI of a random track among the rows that the query gives, null when it gives
	 * none. The selection, when there is one, takes the last segment of the given URI.
	 */
	private static Uri randomSong(Context context, Uri table, String idColumn, String selection, Uri of) {
		String[] args = selection == null ? null : new String[] { of.getLastPathSegment() };
		Cursor c = context.getContentResolver().query(table, new String[] { idColumn }, selection, args, null);
		if (c == null) {
			return null;
		}
		try {
			// nextInt(0) throws, so the bound is at least 1. With no rows, position 0 cannot be
			// reached and the result is null. With 5 rows, positions 0 to 4.
			if (!c.moveToPosition(sRandom.nextInt(Math.max(c.getCount(), 1)))) {
				return null;
			}
			// Always built on the media table, whichever table was queried.
			return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
		} finally {
			c.close();
		}
	}
}
