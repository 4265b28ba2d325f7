/*
 * Tests for the two alarm option screens, SetDefaultAlarm with keys prefixed DEF_ and SetNapAlarm
 * with keys prefixed NAP_, which show the same options. They check the opening summaries and
 * enabled states, that a ringtone from the system picker or music from the app's browser comes
 * back as an activity result and ends up in the prefixed summary and alarmUri preference, and that
 * picking a source or flipping a switch enables only the options that depend on it. Screens are
 * driven through Clicks so the dependency updates run as they would after a real tap.
 */
package com.vp.alarmClockPlusDock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class AlarmDefaultsTest {
	/**
	 * URIs of one audio item and one artist; the content provider registered in setUp gives them
	 * the titles the summaries are expected to show.
	 */
	private static final Uri MORNING_SONG = Uri.parse("content://media/external/audio/media/1");
	private static final Uri ALICE = Uri.parse("content://media/external/audio/artists/1");

	@Before
	public void setUp() {
		// Registers a content provider class under the "media" authority, so looking up the title
		// of a picked URI finds a provider.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	@Test
	public void bothScreensOpenWithTheirSummaries() {
		for (String prefix : new String[] { "DEF_", "NAP_" }) {
			// The same checks run for both screens; the prefix picks which activity class is
			// built.
			Class<? extends PreferenceActivity> screen = prefix.equals("DEF_") ? SetDefaultAlarm.class : SetNapAlarm.class;
			PreferenceActivity activity = Robolectric.buildActivity(screen).setup().get();
			assertEquals("Ringtone", activity.findPreference(prefix + "useMusic").getSummary());
			assertEquals("10 min", activity.findPreference(prefix + "snoozeLength").getSummary());
			assertEquals("Easy", activity.findPreference(prefix + "mathDifficulty").getSummary());
			// With the default source, Ringtone, only the ringtone choice is enabled; the music
			// and fade options stay off until a music source is chosen.
			assertTrue(activity.findPreference(prefix + "alarm").isEnabled());
			assertFalse(activity.findPreference(prefix + "music_alarm").isEnabled());
			assertFalse(activity.findPreference(prefix + "fadeTime").isEnabled());
		}
	}

	@Test
	public void pickedRingtoneIsSavedAsTheDefaultAlert() {
		ActivityController<SetDefaultAlarm> controller = Robolectric.buildActivity(SetDefaultAlarm.class).setup();
		SetDefaultAlarm activity = controller.get();
		Clicks.click(activity, activity.findPreference("DEF_alarm"));
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		// The screen starts the picker for a result with request code 100, and the music browser
		// with 3333, as the other test checks.
		assertEquals(100, picker.requestCode);

		// Delivers the picked URI in the extra the system ringtone picker uses, as if the user had
		// chosen that ringtone.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, MORNING_SONG));
		assertEquals("Morning Song", activity.findPreference("DEF_alarm").getSummary());
		// The stored URI is read only after pause, stop and destroy, so the screen may save it as
		// late as its teardown.
		controller.pause().stop().destroy();
		assertEquals(MORNING_SONG.toString(), PreferenceManager.getDefaultSharedPreferences(activity).getString("DEF_alarmUri", null));
	}

	@Test
	public void pickedMusicIsSavedAsTheNapAlert() {
		ActivityController<SetNapAlarm> controller = Robolectric.buildActivity(SetNapAlarm.class).setup();
		SetNapAlarm activity = controller.get();
		// Source value "1" switches the nap alarm to music, which enables the music choice that is
		// clicked next.
		Clicks.choose(activity, "NAP_useMusic", "1");
		Clicks.click(activity, activity.findPreference("NAP_music_alarm"));
		IntentForResult browser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MusicBrowserActivity.class.getName(), browser.intent.getComponent().getClassName());
		assertEquals(3333, browser.requestCode);

		// The browser hands back its choice as the intent's data, not as the ringtone picker
		// extra, and the title shows on NAP_alarm rather than on the music preference.
		shadowOf(activity).receiveResult(browser.intent, Activity.RESULT_OK, new Intent().setData(ALICE));
		assertEquals("Alice", activity.findPreference("NAP_alarm").getSummary());
		controller.pause().stop().destroy();
		assertEquals(ALICE.toString(), PreferenceManager.getDefaultSharedPreferences(activity).getString("NAP_alarmUri", null));
	}

	@Test
	public void sourceAndSwitchesEnableTheirOptions() throws Exception {
		SetDefaultAlarm activity = Robolectric.buildActivity(SetDefaultAlarm.class).setup().get();
		// Source "3" is summarised as "Music, fading in" and enables the music choice and the fade
		// time, while source "4" enables only the app choice.
		Clicks.choose(activity, "DEF_useMusic", "3");
		assertEquals("Music, fading in", activity.findPreference("DEF_useMusic").getSummary());
		assertFalse(activity.findPreference("DEF_alarm").isEnabled());
		assertTrue(activity.findPreference("DEF_music_alarm").isEnabled());
		assertTrue(activity.findPreference("DEF_fadeTime").isEnabled());

		Clicks.choose(activity, "DEF_useMusic", "4");
		assertTrue(activity.findPreference("DEF_app_alarm").isEnabled());
		assertFalse(activity.findPreference("DEF_music_alarm").isEnabled());
		assertFalse(activity.findPreference("DEF_fadeTime").isEnabled());
		// the installed apps fill the list on a worker thread
		android.preference.ListPreference apps = (android.preference.ListPreference) activity.findPreference("DEF_app_alarm");
		// Waits up to 100 times 50 ms, about five seconds, for the worker thread to fill the list
		// before checking that this app's own package is offered.
		for (int i = 0; i < 100 && apps.getEntryValues() == null; i++) {
			Thread.sleep(50);
		}
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(java.util.Arrays.asList(apps.getEntryValues()).contains(app.getPackageName()));
		Clicks.choose(activity, "DEF_app_alarm", app.getPackageName());
		// Choosing a package shows that app's label as the summary and stores the package name
		// itself.
		assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString(), apps.getSummary().toString());
		assertEquals(app.getPackageName(), PreferenceManager.getDefaultSharedPreferences(app).getString("DEF_app_alarm", null));

		assertFalse(activity.findPreference("DEF_mathDifficulty").isEnabled());
		// Turning math on enables the difficulty and math snooze options; the number of correct
		// answers needed to snooze also waits for math snooze.
		Clicks.click(activity, activity.findPreference("DEF_useMath"));
		assertTrue(activity.findPreference("DEF_mathDifficulty").isEnabled());
		assertTrue(activity.findPreference("DEF_useMathSnooze").isEnabled());
		assertFalse(activity.findPreference("DEF_numberCorrectSnooze").isEnabled());
		Clicks.click(activity, activity.findPreference("DEF_useMathSnooze"));
		assertTrue(activity.findPreference("DEF_numberCorrectSnooze").isEnabled());

		// Snooze starts on, so this click turns it off and disables snooze length, auto snooze and
		// the correct answer count, even though math snooze is still on.
		Clicks.click(activity, activity.findPreference("DEF_allowSnooze"));
		assertFalse(activity.findPreference("DEF_snoozeLength").isEnabled());
		assertFalse(activity.findPreference("DEF_autoSnooze").isEnabled());
		assertFalse(activity.findPreference("DEF_numberCorrectSnooze").isEnabled());

		// The alarm volume can only be set once the alarm has its own volume switched on.
		assertFalse(activity.findPreference("DEF_volume").isEnabled());
		Clicks.click(activity, activity.findPreference("DEF_indVolume"));
		assertTrue(activity.findPreference("DEF_volume").isEnabled());
	}
}
