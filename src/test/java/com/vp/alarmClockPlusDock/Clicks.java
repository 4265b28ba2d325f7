/*
 * Helpers that make a preference screen act on taps as it would on a device: a preference is found
 * in the screen's root adapter, its row is clicked through the ListView, and the main looper is
 * idled so work posted by the click runs before the caller asserts. byTitle skips categories and
 * fails the test with an AssertionError when no row has the title; choose opens a list
 * preference's dialog and clicks the entry at the index of the given value.
 */
package com.vp.alarmClockPlusDock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: uses a preference screen as a user does, through its list and dialogs. */
final class Clicks {
	private Clicks() {
	}

	static Preference byTitle(PreferenceActivity activity, CharSequence title) {
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference p = (Preference) adapter.getItem(i);
			// String.valueOf turns a missing title into the text "null" instead of throwing, so
			// untitled rows are simply passed over.
			if (!(p instanceof PreferenceCategory) && title.toString().equals(String.valueOf(p.getTitle()))) {
				return p;
			}
		}
		throw new AssertionError("no preference titled " + title);
	}

	/** Taps the preference's row in the screen's list. */
	static void click(PreferenceActivity activity, Preference preference) {
		ListView list = activity.getListView();
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are matched by identity, so the preference must be the same object the screen
			// shows.
			if (adapter.getItem(i) == preference) {
				// Clicking the row view rather than calling the preference directly sends the tap
				// through the screen's own list handling.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("not on screen: " + preference.getKey());
	}

	static void click(PreferenceActivity activity, CharSequence title) {
		click(activity, byTitle(activity, title));
	}

	/** Opens a list preference and picks the entry with this value. */
	static void choose(PreferenceActivity activity, String key, String value) {
		ListPreference list = (ListPreference) activity.findPreference(key);
		click(activity, list);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(list.findIndexOfValue(value));
		ShadowLooper.idleMainLooper();
	}
}
