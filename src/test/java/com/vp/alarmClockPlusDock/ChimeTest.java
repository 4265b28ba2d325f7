/*
 * Tests the hourly chime from settings to sound. Turning the chime on schedules a repeating alarm
 * on the hour, the alarm starts ChimeService, and a run of the service plays the chosen sound,
 * speaks the time and perhaps the weather, or stops at once outside the chosen window or with the
 * chime off. setUp makes every MediaPlayer report a 1000 ms clip, records each player created in
 * players and turns hourly_chime on, which every test but the first relies on. Clock.set fakes the
 * time of day by moving the default time zone, and tearDown puts the zone back.
 */
package com.vp.alarmClockPlusDock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChimeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Grows across a whole test; chime() remembers its size before a run to find the player that
	 * run created.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		// Duration 1000 ms and no preparation delay, so any data source can be prepared and played
		// without a real file.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		prefs.edit().putBoolean("hourly_chime", true).commit();
	}

	@After
	public void tearDown() {
		// Without this the faked time zone would stay in force for the tests that follow.
		Clock.reset();
	}

	/** Runs the chime service once, as the hourly alarm starts it; gives the player it started, if any. */
	private MediaPlayer chime(Intent intent) {
		int before = players.size();
		ServiceController<ChimeService> service = Robolectric.buildService(ChimeService.class, intent).create();
		service.startCommand(0, 1);
		// Only the first player created by this run counts, and only if it is playing; otherwise
		// the run chimed nothing and null is returned.
		MediaPlayer started = players.size() > before && players.get(before).isPlaying() ? players.get(before) : null;
		service.destroy();
		return started;
	}

	/** Runs the chime service once and lets the speech engine it opened come up; gives what it spoke. */
	private String spoken() {
		ServiceController<ChimeService> service = Robolectric.buildService(ChimeService.class).create();
		service.startCommand(0, 1);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test fires the engine's init listener with SUCCESS itself, so the service sees the
		// engine ready and speaks before it is destroyed.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		service.destroy();
		return shadowOf(tts).getLastSpokenText();
	}

	@Test
	public void hourlyAlarmStartsTheChimeThatPlays() {
		// The chime starts off, so the click below turns it on and schedules the alarm.
		prefs.edit().putBoolean("hourly_chime", false).commit();
		HourlySettingsActivity settings = Robolectric.buildActivity(HourlySettingsActivity.class).setup().get();
		Clicks.click(settings, "Hourly chime");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ScheduledAlarm hourly = alarms.peekNextScheduledAlarm();
		// The alarm repeats every hour and first fires at minute 0 of the coming hour: at 10:20 it
		// would be set for 11:00, more than now and at most an hour ahead.
		assertEquals(AlarmManager.INTERVAL_HOUR, hourly.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(hourly.getTriggerAtMs());
		assertEquals(0, at.get(Calendar.MINUTE));
		assertTrue(hourly.getTriggerAtMs() > System.currentTimeMillis());
		assertTrue(hourly.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR);

		alarms.fireAlarm(hourly);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ChimeService.class.getName(), start.getComponent().getClassName());
		ServiceController<ChimeService> chime = Robolectric.buildService(ChimeService.class, start).create();
		chime.startCommand(0, 1);
		assertTrue(players.get(0).isPlaying());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the chime plays there is one notification, and destroying the service removes it.
		assertEquals(1, shadowOf(notifications).size());
		chime.destroy();
		assertEquals(0, shadowOf(notifications).size());

		// Clicking the switch again turns the chime off and must cancel the scheduled alarm.
		Clicks.click(settings, "Hourly chime");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void chimesInsideTheWindowOnly() {
		prefs.edit().putBoolean("use_chime_times", true).commit();
		// A start later than the stop wraps past midnight: 22:00 to 1:00 covers 23:30 and 0:30 but
		// not 2:30, and 12:50 to 12:10 covers every time except 12:10 to 12:50, so 15:00 chimes
		// and 12:30 does not.
		int[][] cases = { // start h, m, stop h, m, now h, m, chimes
				{ 8, 0, 20, 0, 12, 30, 1 }, { 8, 0, 20, 0, 21, 30, 0 }, { 8, 0, 20, 0, 7, 30, 0 },
				{ 22, 0, 1, 0, 23, 30, 1 }, { 22, 0, 1, 0, 0, 30, 1 }, { 22, 0, 1, 0, 2, 30, 0 },
				{ 12, 10, 12, 50, 12, 30, 1 }, { 12, 50, 12, 10, 12, 55, 1 }, { 12, 50, 12, 10, 15, 0, 1 },
				{ 12, 50, 12, 10, 12, 30, 0 }, { 12, 10, 12, 50, 13, 30, 0 } };
		for (int[] c : cases) {
			prefs.edit().putInt("chimeStartHour", c[0]).putInt("chimeStartMinute", c[1])
					.putInt("chimeStopHour", c[2]).putInt("chimeStopMinute", c[3]).commit();
			Clock.set(c[4], c[5]);
			// The failure message gives the faked time as hour:minute.
			assertEquals(c[4] + ":" + c[5], c[6] == 1, chime(new Intent(app, ChimeService.class)) != null);
		}
		// outside the window, or with the chime off, the service ends at once
		assertTrue(shadowOf(Robolectric.buildService(ChimeService.class).create().startCommand(0, 1).get()).isStoppedBySelf());
		// The run just above was at 13:30, outside the last window; here the time is inside a
		// window but the chime is off, and the service stops itself as well.
		prefs.edit().putBoolean("hourly_chime", false).commit();
		Clock.set(12, 30);
		assertTrue(shadowOf(Robolectric.buildService(ChimeService.class).create().startCommand(0, 1).get()).isStoppedBySelf());
	}

	@Test
	public void chosenSoundPlaysUnlessSilentModeForbidsIt() {
		prefs.edit().putString("chime_value", "bigben").commit();
		MediaPlayer bigBen = chime(new Intent(app, ChimeService.class));
		prefs.edit().putString("chime_value", "grandfather").commit();
		MediaPlayer grandfather = chime(new Intent(app, ChimeService.class));
		// The two chime values must load different data sources, and the chime plays on the music
		// stream.
		assertTrue(!shadowOf(bigBen).getDataSource().equals(shadowOf(grandfather).getDataSource()));
		assertEquals(AudioManager.STREAM_MUSIC, shadowOf(grandfather).getTheAudioStreamType());

		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		// With the ringer volume at 0 the chime still plays by default; only turning
		// chime_in_silent off makes it skip the sound.
		assertTrue(chime(new Intent(app, ChimeService.class)) != null);
		prefs.edit().putBoolean("chime_in_silent", false).commit();
		assertEquals(null, chime(new Intent(app, ChimeService.class)));
	}

	@Test
	public void speaksTheTimeAndTheWeatherWhenThereIsSome() {
		Clock.set(12, 30);
		prefs.edit().putString("chime_value", "time").commit();
		// At 12:30 the spoken text is "The time is. 12. 30. P. M."; "timeweather" speaks the same
		// text while no weather source is present.
		assertEquals("The time is. 12. 30. P. M.", spoken());

		prefs.edit().putString("chime_value", "timeweather").commit();
		assertEquals("The time is. 12. 30. P. M.", spoken());

		// Installs a package under the weather app's name and registers a provider under its
		// weather authority, after which the weather is appended to the time.
		PackageInfo weatherApp = new PackageInfo();
		weatherApp.packageName = "com.google.android.apps.genie.geniewidget";
		shadowOf(app.getPackageManager()).installPackage(weatherApp);
		Robolectric.setupContentProvider(WeatherStandIn.class, "com.google.android.apps.genie.geniewidget.weather");
		assertEquals("The time is. 12. 30. P. M.. The current weather is, Sunny. 21°", spoken());

		prefs.edit().putString("convert_temp", "c2f").commit();
		// With convert_temp "c2f", 21 becomes 21 × 9 / 5 + 32 = 69.8, spoken as 70, so the result
		// is rounded rather than cut off.
		assertEquals("The time is. 12. 30. P. M.. The current weather is, Sunny. 70°", spoken());
	}

	@Test
	public void settingsPickTheChimeSoundAndWindow() {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		HourlySettingsActivity settings = Robolectric.buildActivity(HourlySettingsActivity.class).setup().get();
		// With the ringtone value, the chime sound row opens the system ringtone picker; with
		// "audio" it opens the app's music browser instead.
		Clicks.choose(settings, "chime_value", "ringtone");
		Clicks.click(settings, "Chime sound");
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());

		Clicks.choose(settings, "chime_value", "audio");
		assertEquals("Audio", settings.findPreference("chime_value").getSummary());
		Clicks.click(settings, "Chime sound");
		IntentForResult browser = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(MusicBrowserActivity.class.getName(), browser.intent.getComponent().getClassName());
		shadowOf(settings).receiveResult(browser.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/audio/artists/2")));
		// An artist URI comes back from the browser; its name becomes the summary and the chime
		// plays that artist's one song, the audio item with id 3.
		assertEquals("Bob", settings.findPreference("chime_Uri").getSummary());
		// Bob's one song plays
		assertEquals(DataSource.toDataSource(app, Uri.parse("content://media/external/audio/media/3")),
				shadowOf(chime(new Intent(app, ChimeService.class))).getDataSource());

		Clicks.click(settings, "Start chiming at");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) shadowOf(dialog).getView();
		// The start time dialog opens at 8 o'clock by default; after 9:15 is confirmed, the looper
		// is idled so the stored hour, minute and "9:15" summary can be checked.
		assertEquals(8, (int) picker.getCurrentHour());
		picker.setCurrentHour(9);
		picker.setCurrentMinute(15);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(9, prefs.getInt("chimeStartHour", 0));
		assertEquals(15, prefs.getInt("chimeStartMinute", 0));
		assertEquals("9:15", settings.findPreference("chimeStart").getSummary());
	}
}
