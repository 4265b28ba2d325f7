/*
 * Registers MediaStoreStandIn under the "media" authority before each test and then runs the app's
 * music selection. The browser starts the picker for a result, and the URI of the picked row comes
 * back through the browser as the browser's own result. pick replays that handoff with
 * receiveResult. The other tests cover the storage-permission refusal and MusicUtils' mode names
 * and random-song lookups against the provider's fixed rows.
 */
package com.vp.alarmClockPlusDock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * Every activity and MusicUtils call in a test shares this application, which is how one pick
	 * call's tab choice reaches the next.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Registered anew before each test, so every test reads the same fixed rows.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	/** Opens the music browser, lets the picker it starts show the given tab (0 for the one it opens) and picks a row. */
	private Uri pick(int tab, String row) {
		MusicBrowserActivity browser = Robolectric.buildActivity(MusicBrowserActivity.class).setup().get();
		// The first intent the browser starts for a result must resolve to MusicPickerActivity. It
		// is checked through the manifest rather than the intent's component, so an implicit
		// intent also passes.
		IntentForResult pickIntent = shadowOf(browser).getNextStartedActivityForResult();
		assertEquals(MusicPickerActivity.class.getName(),
				context.getPackageManager().resolveActivity(pickIntent.intent, 0).activityInfo.name);

		MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class, new Intent(pickIntent.intent)).setup().get();
		// 0 leaves the picker on the tab it opens with. Any other value is a view id clicked to
		// switch tabs, such as R.id.songtab.
		if (tab != 0) {
			picker.findViewById(tab).performClick();
		}
		ListView list = picker.getListView();
		ListAdapter rows = list.getAdapter();
		// Rows are matched by equals on the adapter item, so items must be the shown strings. If
		// no row matches, nothing is clicked and the isFinishing check fails.
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i).equals(row)) {
				list.performItemClick(rows.getView(i, null, list), i, i);
			}
		}
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are handed to the browser under the intent the
		// browser started, as the system would deliver them.
		shadowOf(browser).receiveResult(pickIntent.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		return shadowOf(browser).getResultIntent().getData();
	}

	@Test
	public void pickedMusicComesBackThroughTheBrowserAndTheTabIsRemembered() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Alice is artist 1 and Third is album 3 in the provider's rows, and both are found on the
		// tab the browser opens first.
		assertEquals(Uri.parse("content://media/external/audio/artists/1"), pick(0, "Alice"));
		assertEquals(Uri.parse("content://media/external/audio/albums/3"), pick(0, "Third"));
		assertEquals(Uri.parse("content://media/external/audio/media/2"), pick(R.id.songtab, "Evening Song"));
		// the browser now opens the song tab
		assertEquals(Uri.parse("content://media/external/audio/media/1"), pick(0, "Morning Song"));
		assertEquals(Uri.parse("content://media/external/audio/playlists/1"), pick(R.id.playlisttab, "Wake up"));
		// After the last pick, getTempMusicUri returns the same playlist URI, so the latest pick
		// is what MusicUtils reports.
		assertEquals(Uri.parse("content://media/external/audio/playlists/1"), MusicUtils.getTempMusicUri(context));
	}

	@Test
	public void withoutStoragePermissionNoPickerOpens() {
		// No permission is granted in this test, so READ_EXTERNAL_STORAGE stays denied.
		MusicBrowserActivity browser = Robolectric.buildActivity(MusicBrowserActivity.class).setup().get();
		// only the permission request is started
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(browser).getNextStartedActivityForResult().intent.getAction());
		// Null shows that no second activity was started for a result, so no picker opened.
		assertNull(shadowOf(browser).getNextStartedActivityForResult());
		assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
				Arrays.asList(shadowOf(browser).getLastRequestedPermission().requestedPermissions));
		// denying it closes the browser, which still hands the caller the current music
		browser.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
	}

	@Test
	public void musicModeAndRandomSongs() {
		Uri alice = Uri.parse("content://media/external/audio/artists/1");
		// The mode name follows the URI's kind: artists, albums, playlists or media.
		assertEquals("Artist", MusicUtils.getMusicMode(context, alice));
		assertEquals("Album", MusicUtils.getMusicMode(context, Uri.parse("content://media/external/audio/albums/3")));
		assertEquals("Playlist", MusicUtils.getMusicMode(context, Uri.parse("content://media/external/audio/playlists/1")));
		assertEquals("Song", MusicUtils.getMusicMode(context, Uri.parse("content://media/external/audio/media/1")));

		// Ten tries because the song is picked at random. Alice, artist 1, owns songs 1 and 2, so
		// every result must be one of them.
		for (int i = 0; i < 10; i++) {
			assertTrue(Arrays.asList("content://media/external/audio/media/1", "content://media/external/audio/media/2")
					.contains(MusicUtils.getRandomSongFromArtist(context, alice).toString()));
		}
		Uri other = Uri.parse("content://media/external/audio/media/3");
		// Bob owns only song 3, album 3 holds only song 3, and playlist 1's one member is song 3,
		// so these three results are fixed.
		assertEquals(other, MusicUtils.getRandomSongFromArtist(context, Uri.parse("content://media/external/audio/artists/2")));
		assertEquals(other, MusicUtils.getRandomSongFromAlbum(context, Uri.parse("content://media/external/audio/albums/3")));
		assertEquals(other, MusicUtils.getRandomSongFromPlaylist(context, Uri.parse("content://media/external/audio/playlists/1")));
		// Album 9 has no songs, so the lookup returns null.
		assertNull(MusicUtils.getRandomSongFromAlbum(context, Uri.parse("content://media/external/audio/albums/9")));
	}
}
