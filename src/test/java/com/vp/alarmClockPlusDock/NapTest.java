/*
 * Runs the nap flow end to end. NapActivity schedules an AlarmManager alarm aimed at
 * NapAlertActivity, which the AlarmClock screen then reports. NapAlertActivity plays the nap sound
 * through MediaPlayer, then snoozes or dismisses while managing the alarm stream volume, and
 * starts SpeakTimeService when asked. setUp registers the media provider, gives every MediaPlayer
 * a playable clip and appends each new player to players in creation order, which the tests index
 * to reach each alert's player.
 */
package com.vp.alarmClockPlusDock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NapTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the create listener set in setUp. Index 0 belongs to the first alert built in a
	 * test.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		// Every data source gets a 1000 ms clip that prepares with no delay, so any URI the alert
		// sets can play.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private ScheduledAlarm nextAlarm() {
		// getNextScheduledAlarm takes the alarm off the shadow's list and returns null when none
		// is left, so each alarm is checked once.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	private void assertNapAlarmIn(int minutes) {
		ScheduledAlarm alarm = nextAlarm();
		// Allows 5000 ms for the time between scheduling and this check. For 5 minutes the
		// expected trigger is now plus 300000 ms.
		assertEquals(System.currentTimeMillis() + minutes * 60000L, alarm.getTriggerAtMs(), 5000);
		// The alarm's PendingIntent must open NapAlertActivity.
		assertEquals(NapAlertActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void chosenLengthSetsTheNapAlarmThatTheAlarmsScreenShows() {
		NapActivity nap = Robolectric.buildActivity(NapActivity.class).setup().get();
		assertFalse(nap.findViewById(R.id.napButtonSave).isEnabled());
		ListView list = nap.getListView();
		// Position 4 is the "5 min" row. Choosing it is what enables Save.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		assertEquals("5 min", list.getAdapter().getItem(4));
		assertTrue(nap.findViewById(R.id.napButtonSave).isEnabled());
		nap.findViewById(R.id.napButtonSave).performClick();
		assertTrue(nap.isFinishing());
		assertNapAlarmIn(5);

		AlarmClock alarms = Robolectric.buildActivity(AlarmClock.class).setup().get();
		// After the save, the alarm screen reports the nap, and its clock uses the fitting text
		// view.
		assertTrue(((TextView) alarms.findViewById(R.id.napText)).getText().toString().startsWith("Nap alarm at "));
		assertTrue(alarms.findViewById(R.id.clockText) instanceof TextFitTextView);
	}

	@Test
	public void alertPlaysTheNapSoundUntilSnoozeOrDismiss() {
		Uri playlist = Uri.parse("content://media/external/audio/playlists/1");
		// Stores the playlist as the nap sound, volume 5 and a 15-minute snooze. The stored nap
		// time of 1 must be cleared once the alert starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NAP_alarmUri", playlist.toString())
				.putInt("NAP_alarmVolumeInt", 5).putString("NAP_snoozeLength", "15").putLong(AlarmClock.NAP_ALARM_TIME, 1).commit();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The phone's alarm volume is set to 3, so later readings show whether the alert changed
		// it.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
		NapAlertActivity alert = Robolectric.buildActivity(NapAlertActivity.class).setup().get();
		assertEquals("Nap", ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(AlarmClock.NAP_ALARM_TIME));

		// the playlist's one song, looping on the alarm stream
		ShadowMediaPlayer player = shadowOf(players.get(0));
		// The playlist URI resolves through the provider to its one member, song 3.
		assertEquals(DataSource.toDataSource(app, Uri.parse("content://media/external/audio/media/3")), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(players.get(0).isLooping());
		assertEquals(AudioManager.STREAM_ALARM, player.getTheAudioStreamType());
		// without "Own alarm volume" the phone's alarm volume is left alone
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));

		// Snooze releases the player, which reaches State.END, and schedules a new nap alarm 15
		// minutes out.
		alert.findViewById(R.id.snooze).performClick();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertNapAlarmIn(15);

		// Without a stored URI the alert falls back to the system default alarm sound. With snooze
		// disallowed, a snooze click schedules nothing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("NAP_alarmUri").putBoolean("NAP_allowSnooze", false).commit();
		alert = Robolectric.buildActivity(NapAlertActivity.class).setup().get();
		player = shadowOf(players.get(1));
		assertEquals(DataSource.toDataSource(app, android.provider.Settings.System.DEFAULT_ALARM_ALERT_URI), player.getDataSource());
		alert.findViewById(R.id.snooze).performClick();
		assertNull(nextAlarm());

		// With NAP_indVolume set, the alert raises the alarm stream to the stored 5 while ringing,
		// and dismiss puts back the 3 that was there before.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("NAP_indVolume", true).commit();
		alert = Robolectric.buildActivity(NapAlertActivity.class).setup().get();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		alert.findViewById(R.id.dismiss).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertTrue(alert.isFinishing());
		assertNull(nextAlarm());
	}

	@Test
	public void alertSpeaksTheTimeWhenAsked() {
		// Without speak_time_alarm, the alert starts no service.
		Robolectric.buildActivity(NapAlertActivity.class).setup();
		assertNull(shadowOf(app).getNextStartedService());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("speak_time_alarm", true).commit();
		Robolectric.buildActivity(NapAlertActivity.class).setup();
		Intent speak = shadowOf(app).getNextStartedService();
		assertEquals(SpeakTimeService.class.getName(), speak.getComponent().getClassName());

		// Starts the service with the alert's intent, using flags 0 and start id 1.
		Robolectric.buildService(SpeakTimeService.class, speak).create().startCommand(0, 1);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The init callback is fired by hand, and SUCCESS is what lets the service speak.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Accepts spoken times such as "The time is. 7. 05. A. M." or, on the hour, "The time is.
		// 7. P. M.".
		assertTrue(shadowOf(tts).getLastSpokenText().matches("The time is\\. \\d+\\. (\\d\\d\\. )?[AP]\\. M\\."));
	}
}
