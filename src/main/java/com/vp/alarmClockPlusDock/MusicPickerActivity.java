/*
 * Lists artists and albums, songs, or playlists from MediaStore's external audio tables, with tabs
 * to switch between them. The first tab shown depends on the intent's MIME type; a tab click
 * stores its view id as activetab and rebuilds the list. mUris is filled in the same order as the
 * labels, so a tapped position maps to its content URI, which is saved as the temporary music URI
 * and returned as the result data.
 */
package com.vp.alarmClockPlusDock;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Answers MusicBrowserActivity's ACTION_PICK for artists and albums, songs or playlists from
 * MediaStore. A tab switches the list and is remembered as "activetab"; a row returns its content
 * URI and keeps it as the temporary music URI.
 */
public class MusicPickerActivity extends ListActivity implements View.OnClickListener {
	private static final int[] TABS = { R.id.artisttab, R.id.songtab, R.id.playlisttab };
	/**
	 * Kept parallel to the adapter's labels: index i holds the content URI of row i.
	 */
	private final ArrayList<Uri> mUris = new ArrayList<Uri>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPicker.applyLanguage(this);
		setContentView(R.layout.music_picker);
		for (int tab : TABS) {
			findViewById(tab).setOnClickListener(this);
		}
		// String.valueOf turns a missing type into "null", which matches neither suffix and opens
		// the artist tab.
		String type = String.valueOf(getIntent().getType());
		if (type.endsWith("/track")) {
			showTab(R.id.songtab);
		} else if (type.endsWith("/playlist")) {
			showTab(R.id.playlisttab);
		} else {
			showTab(R.id.artisttab);
		}
	}

	@Override
	public void onClick(View tab) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("activetab", tab.getId()).commit();
		showTab(tab.getId());
	}

	private void showTab(int id) {
		for (int tab : TABS) {
			findViewById(tab).setSelected(tab == id);
		}
		ArrayList<String> labels = new ArrayList<String>();
		// Cleared before refilling so the positions match the new list.
		mUris.clear();
		if (id == R.id.songtab) {
			addRows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.TITLE, labels);
		} else if (id == R.id.playlisttab) {
			addRows(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists.NAME, labels);
		} else {
			// The artist tab shows every artist followed by every album in one list, each group
			// sorted on its own.
			addRows(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists.ARTIST, labels);
			addRows(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaStore.Audio.Albums.ALBUM, labels);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	private void addRows(Uri table, String column, ArrayList<String> labels) {
		// _id comes first so getLong(0) reads the id and getString(1) reads the label; rows are
		// sorted by the label column.
		Cursor c = getContentResolver().query(table, new String[] { BaseColumns._ID, column }, null, null, column);
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			labels.add(c.getString(1));
			// For example, id 42 in the artists table gives ".../artists/42", which
			// MusicUtils.getMusicMode reports as "Artist".
			mUris.add(ContentUris.withAppendedId(table, c.getLong(0)));
		}
		c.close();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Uri uri = mUris.get(position);
		MusicUtils.setTempMusicUri(this, uri);
		setResult(RESULT_OK, new Intent().setData(uri));
		finish();
	}
}
