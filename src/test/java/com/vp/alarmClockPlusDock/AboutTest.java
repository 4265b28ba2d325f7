/*
 * Robolectric tests drive the about screen, the language picker and the backup and restore screen
 * through their views, then check the intents they start, the toasts they show and the values they
 * leave in the default shared preferences. Each test builds its activity with setup(), which takes
 * it through create, start and resume before any click. The app and prefs fields come from the
 * same application the activities run in, so whatever a screen writes is visible to the assertions
 * straight away.
 */
package com.vp.alarmClockPlusDock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void aboutShowsTheChangelogAndRemembersItWasRead() {
		VerInfoActivity about = Robolectric.buildActivity(VerInfoActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.versionText)).getText().toString().contains("IMPORTANT NOTES"));
		CheckBox understood = (CheckBox) about.findViewById(R.id.understoodCheckBox);
		// The checkbox starts checked with previousVer at 2; unchecking stores 1 and checking
		// again stores 2, so the stored number follows the box both ways.
		assertTrue(understood.isChecked());
		assertEquals(2, prefs.getInt("previousVer", 0));
		understood.performClick();
		assertEquals(1, prefs.getInt("previousVer", 0));
		understood.performClick();
		assertEquals(2, prefs.getInt("previousVer", 0));
		// getNextStartedActivity removes the intent it returns, so each pass of the loop checks
		// only the intent its own button started.
		for (int button : new int[] { R.id.helpButton, R.id.guideButton, R.id.privacyButton }) {
			about.findViewById(button).performClick();
			assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
		}
		about.findViewById(R.id.shareButton).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(about).getNextStartedActivity().getAction());
		// From here the shadow only starts intents that some activity resolves, so the help link
		// has nothing to open; the test asks only that the click does not throw and the close
		// button still finishes the screen.
		shadowOf(app).checkActivities(true); // a phone with no app store
		about.findViewById(R.id.helpButton).performClick();
		about.findViewById(R.id.closeButton).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	@Config(qualifiers = "fr")
	public void chosenLanguageIsAppliedByTheNextScreen() {
		VerInfoActivity about = Robolectric.buildActivity(VerInfoActivity.class).setup().get();
		about.findViewById(R.id.langButton).performClick();
		Intent pick = shadowOf(about).getNextStartedActivity();
		LangPicker picker = Robolectric.buildActivity(LangPicker.class, pick).setup().get();
		ListView list = picker.getListView();
		// The picker puts "System default" at position 0 ahead of the languages, so English sits
		// at position 1, which is the row clicked next with id 1.
		assertEquals("System default", list.getAdapter().getItem(0));
		assertEquals("English", list.getAdapter().getItem(1));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals("en", prefs.getString("acp_language", null));

		// The pick is stored but does not change the resources already loaded; only an activity
		// created afterwards, here SettingsActivity, must come up in English.
		assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
		SettingsActivity next = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("en", next.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void restoredSettingsComeBackWithTheirTypes() {
		// One value of every SharedPreferences type, a string set included, so the restore has to
		// bring each key back with its own type.
		prefs.edit().putString("chime_value", "bigben").putInt("chimeStartHour", 9).putLong("nap_alarm_time", 1234L)
				.putBoolean("hourly_chime", true).putFloat("scale", 1.5f)
				.putStringSet("set", new HashSet<String>(Collections.singleton("a"))).commit();
		BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
		// Before any backup exists, restore reports "No backup found" instead of changing
		// anything.
		Clicks.click(activity, "Restore settings");
		assertEquals("No backup found", ShadowToast.getTextOfLatestToast());

		Clicks.click(activity, "Backup settings");
		assertEquals("Settings backed up", ShadowToast.getTextOfLatestToast());
		// After the backup, two values change, one key is removed and one key is added; the
		// restore must undo all four, so it also drops keys the backup did not have, as the last
		// assertion checks.
		prefs.edit().putString("chime_value", "time").putInt("chimeStartHour", 5).remove("hourly_chime").putString("added", "x").commit();

		Clicks.click(activity, "Restore settings");
		assertEquals("Settings restored", ShadowToast.getTextOfLatestToast());
		assertEquals("bigben", prefs.getString("chime_value", null));
		assertEquals(9, prefs.getInt("chimeStartHour", 0));
		assertEquals(1234L, prefs.getLong("nap_alarm_time", 0));
		assertTrue(prefs.getBoolean("hourly_chime", false));
		assertEquals(1.5f, prefs.getFloat("scale", 0), 0);
		assertEquals(Collections.singleton("a"), prefs.getStringSet("set", null));
		assertFalse(prefs.contains("added"));
	}
}
