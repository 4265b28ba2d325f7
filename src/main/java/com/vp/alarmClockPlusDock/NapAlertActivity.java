/*
 * Sounds the nap alarm when it fires. It clears the stored nap time, shows a full-screen alert
 * over the lock screen with the math area hidden, and loops the sound on the alarm stream. The
 * sound comes from NAP_alarmUri or the default alarm sound; an artist, album or playlist plays one
 * random song from it. Snooze and dismiss both stop the sound and restore any changed alarm
 * volume, and onDestroy does the same if the screen closes another way.
 */
package com.vp.alarmClockPlusDock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The screen the nap alarm opens: it plays NAP_alarmUri on the alarm stream until snooze or
 * dismiss, on PreviewAlarmAlert's layouts without math.
 */
public class NapAlertActivity extends Activity {
	private MediaPlayer mMediaPlayer;
	private SharedPreferences mPrefs;
	// The alarm stream's volume before an own nap volume was set, or -1
	private int mOldVolume = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPicker.applyLanguage(this);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The nap has gone off, so none is pending any more
		mPrefs.edit().remove(AlarmClock.NAP_ALARM_TIME).commit();

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These flags let the alert wake the screen and show over a locked device, and keep the
		// screen on while it rings.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(mPrefs.getBoolean("big_snooze", true) ? R.layout.alarm_alert_big_snooze
				: R.layout.alarm_alert_no_math);
		((TextView) findViewById(R.id.alertTitle)).setText(R.string.Nap);
		findViewById(R.id.mathLayout).setVisibility(View.GONE);

		findViewById(R.id.snooze).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPrefs.getBoolean("NAP_allowSnooze", true)) {
					// NAP_snoozeLength holds minutes as a string (default "10"); addNapAlarm
					// replaces the alarm and stores the new nap time.
					AlarmClock.addNapAlarm(NapAlertActivity.this, Integer.parseInt(mPrefs.getString("NAP_snoozeLength", "10")));
				}
				// Stopping here restores sound and volume at once, so the later stop() in
				// onDestroy finds nothing left to do.
				stop();
				finish();
			}
		});
		findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stop();
				finish();
			}
		});

		play();
		if (mPrefs.getBoolean("speak_time_alarm", false)) {
			startService(new Intent(this, SpeakTimeService.class));
		}
	}

	private void play() {
		String alert = mPrefs.getString("NAP_alarmUri", "");
		// An empty NAP_alarmUri means no sound was chosen, so the default alarm sound plays.
		Uri uri = alert.equals("") ? Settings.System.DEFAULT_ALARM_ALERT_URI : Uri.parse(alert);
		// An artist, album or playlist plays one random song of it
		String musicMode = MusicUtils.getMusicMode(this, uri);
		if (musicMode.equals("Artist")) {
			uri = MusicUtils.getRandomSongFromArtist(this, uri);
		} else if (musicMode.equals("Album")) {
			uri = MusicUtils.getRandomSongFromAlbum(this, uri);
		} else if (musicMode.equals("Playlist")) {
			uri = MusicUtils.getRandomSongFromPlaylist(this, uri);
		}
		// The random-song helpers return null when the group has no songs; the default alarm sound
		// is used then.
		if (uri == null) {
			uri = Settings.System.DEFAULT_ALARM_ALERT_URI;
		}
		try {
			if (mPrefs.getBoolean("NAP_indVolume", false)) {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// The current volume is saved before the nap volume (default 7) is set, so stop()
				// can put it back.
				mOldVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, mPrefs.getInt("NAP_alarmVolumeInt", 7), 0);
			}
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(this, uri);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			// Looping keeps the sound going until snooze or dismiss.
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			// If playback fails, the error is logged and the alert screen stays up with working
			// buttons.
			Log.e("Alarm Clock Plus", "Unable to play nap alarm: " + e);
		}
	}

	private void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// -1 means there is nothing to restore; resetting it afterwards keeps a second stop() from
		// setting the volume again.
		if (mOldVolume != -1) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, mOldVolume, 0);
			mOldVolume = -1;
		}
	}

	@Override
	protected void onDestroy() {
		stop();
		super.onDestroy();
	}
}
