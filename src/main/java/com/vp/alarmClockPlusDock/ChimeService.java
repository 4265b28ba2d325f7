package com.vp.alarmClockPlusDock;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

/**
 * Plays an hourly chime or speaks the time and weather, then stops itself once playback or speech
 * is done or after a timeout. The player and TTS engine are static, so they outlive a single
 * service instance.
 */
public class ChimeService extends Service implements WrapTTS.OnInitListener,
		MediaPlayer.OnCompletionListener {
	private TelephonyManager mTelephonyManager;
	private int mInitialCallState;
	public static MediaPlayer mMediaPlayer;
	public static WrapTTS tts = null;
	private Calendar mCalendar;
	private final Handler mHandy;
	private PhoneStateListener mPhoneStateListener;
	private static final String GENIE_PACKAGE_ID = "com.google.android.apps.genie.geniewidget";
	private Resources mGenieResources = null;
	private Boolean mWeatherDataLoaded = false;
	private static final String WEATHER_CONTENT_AUTHORITY = GENIE_PACKAGE_ID
			+ ".weather";
	private static final String WEATHER_CONTENT_PATH = "/weather/current";
	private static final String[] WEATHER_CONTENT_COLUMNS = { "location",
			"timestamp", "temperature", "highTemperature", "lowTemperature",
			"iconUrl", "iconResId", "description" };
	private String mWeatherCurrentTemperatureString;
	private String mWeatherDescription;
	private Boolean speakTimeBool = false;
	private Boolean speakWeatherBool = false;
	private static boolean mTTSClassAvailable;

	public ChimeService() {

		// Only a change into a non-idle call state that differs from the state seen at start stops
		// the service, so a call already in progress at start does not stop it from here.
		mPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Stop the chime when a call starts after the service was started
				if (state != TelephonyManager.CALL_STATE_IDLE
						&& state != mInitialCallState) {
					stopSelf();
				}
			}
		};

		// Message 1 is the delayed self-stop posted after music starts (60 s) and after speech is
		// queued (15 s).
		mHandy = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					stopSelf();
					break;
				default:
					break;
				}
			}
		};
	}

	static {
		// Find TTS support if we can.

		mTTSClassAvailable = false;

		// If WrapTTS cannot be loaded on this device the flag stays false and every speech path is
		// skipped, leaving only the sound chimes.
		try {
			WrapTTS.checkAvailable();
			mTTSClassAvailable = true;
		} catch (Throwable t) {
			mTTSClassAvailable = false;
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {

		handleStart(intent, startId);

	}

	public void handleStart(Intent intent, int startId) {

		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		mInitialCallState = mTelephonyManager.getCallState();

		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		int ringVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_RING);

		if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			// Don't play a chime if the phone is ringing with an incoming call
			this.stopSelf();
			return;
		}
		// A missing "chime_in_silent" preference counts as true, so the chime plays at ring volume
		// 0 unless the option was explicitly turned off.
		if ((ringVolume == 0)
				&& (PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean("chime_in_silent", true) == false)) {
			// Don't play chime in silent if the option is not explicitly
			// checked
			this.stopSelf();

		} else {
			playChime();
		}

	}

	/**
	 * Repeats the checks in handleStart and returns right after each stopSelf, so nothing plays
	 * during a call. START_NOT_STICKY keeps the system from restarting a killed chime.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// The call state is captured after the listener is registered; the listener compares later
		// changes against this value.
		mInitialCallState = mTelephonyManager.getCallState();

		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

		if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			// Don't play a chime if the phone is ringing with an incoming call
			this.stopSelf();
			return START_NOT_STICKY;
		}
		if ((ringVolume == 0)
				&& (PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean("chime_in_silent", true) == false)) {
			// Don't play chime in silent if the option is not explicitly
			// checked
			this.stopSelf();
			return START_NOT_STICKY;

		} else {
			playChime();
			return START_NOT_STICKY;
		}

	}

	public void playChime() {
		Log.e("Alarm Clock Plus", "Trying to Chime!");
		// The chime time is read here, then read again by updateTime before hourlyChime uses it.
		mCalendar = Calendar.getInstance();

		// Any failure while notifying or chiming is only logged and the service keeps running, so
		// a stop depends on a timeout or a call.
		try {
			ChimeNotifications.showChimeNotification(this);
			setDateFormat();
			updateTime();
			hourlyChime();
		} catch (Exception e) {
			Log.e("AlarmClockPlusDock", "Exception: " + e);
		}
	}

	@Override
	public void onDestroy() {
		try {
			// The listener is unregistered first, because a state change after this point would
			// call stopSelf on a destroyed service.
			mTelephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_NONE);
			stopSpeech();
			stopMediaPlayer();
		} catch (Exception e) {
			// Just in case I'm calling something that was not defined
		}

		Log.i("AlarmClockPlusDock", "Stopping chime service.");
		try {
			ChimeNotifications.clearNotifications(this);
		} catch (Exception e) {
			Log.i("AlarmClockPlusDock",
					"Can't stop notification/service for chime");
		}

		super.onDestroy();

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void updateTime() {
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
	}

	/**
	 * Unless "hourly_chime" is on, the service only stops itself. With "use_chime_times" off, every
	 * start chimes. Otherwise only times inside the start–stop window chime, and a start outside it
	 * stops the service. "chime_value" picks speech (time, weather or both) or a sound.
	 */
	private void hourlyChime() {
		// Check if we need to do the hourly chime if turned on in settings and
		// we are between the start and stop chime times
		Boolean doChime = false;
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"hourly_chime", false)) {
			if (PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("use_chime_times", false)) {
				// Get hh:mm for chime on and off
				int ChimeStartHour = PreferenceManager
						.getDefaultSharedPreferences(this).getInt(
								"chimeStartHour", 8);
				int ChimeStartMinute = PreferenceManager
						.getDefaultSharedPreferences(this).getInt(
								"chimeStartMinute", 0);
				int ChimeStopHour = PreferenceManager.getDefaultSharedPreferences(
						this).getInt("chimeStopHour", 20);
				int ChimeStopMinute = PreferenceManager
						.getDefaultSharedPreferences(this).getInt(
								"chimeStopMinute", 0);

				// Get the current hour for which we're to chime
				int hr = mCalendar.get(Calendar.HOUR_OF_DAY);
				final int mnt = mCalendar.get(Calendar.MINUTE);

				// Handle start and stop in the same hour; a start minute after the stop minute
				// wraps around the day
				if (ChimeStartHour == ChimeStopHour && hr == ChimeStartHour
						&& mnt >= ChimeStartMinute && mnt <= ChimeStopMinute) {
					doChime = true;
				} else if (ChimeStartHour == ChimeStopHour
						&& ChimeStartMinute > ChimeStopMinute
						&& (hr != ChimeStartHour || mnt >= ChimeStartMinute || mnt <= ChimeStopMinute)) {
					doChime = true;
				}

				// Handle chimes between 10:00 PM and 1 AM
				else if (ChimeStartHour > ChimeStopHour) {
					int originalStopHour = ChimeStopHour;
					ChimeStopHour += 24;
					int originalHr = hr;
					if (hr < ChimeStartHour) {
						hr += 24;
					}

					if ((hr == ChimeStartHour && mnt >= ChimeStartMinute)
							|| (hr > ChimeStartHour && hr < ChimeStopHour)
							|| (hr > ChimeStartHour && hr == ChimeStopHour && mnt < ChimeStopMinute)) {
						doChime = true;
					}
					// The shifted values are restored, although neither is read again afterward.
					hr = originalHr;
					ChimeStopHour = originalStopHour;
				}
				// Handle chimes between 1:00 AM and 5:00 AM
				else if (ChimeStartHour < ChimeStopHour) {
					if ((hr == ChimeStartHour && mnt >= ChimeStartMinute)
							|| (hr > ChimeStartHour && hr < ChimeStopHour)
							|| (hr > ChimeStartHour && hr == ChimeStopHour && mnt < ChimeStopMinute)) {
						doChime = true;
					}
				}
				if (doChime == true) {
					if (PreferenceManager.getDefaultSharedPreferences(this)
							.getString("chime_value", "grandfather").equals(
									"time")) {
						speakTimeBool = true;
						speakWeatherBool = false;
						speak();
					} else if (PreferenceManager
							.getDefaultSharedPreferences(this).getString(
									"chime_value", "grandfather")
							.equals("timeweather")) {
						// Weather is queried before speak so the fields are filled in when onInit
						// runs.
						queryWeatherData();
						speakTimeBool = true;
						speakWeatherBool = true;
						speak();
					} else if (PreferenceManager
							.getDefaultSharedPreferences(this).getString(
									"chime_value", "grandfather")
							.equals("weather")) {
						queryWeatherData();
						speakTimeBool = false;
						speakWeatherBool = true;
						speak();
					} else {
						doChime();
					}
				} else {
					stopSelf();
				}

			} else if (PreferenceManager.getDefaultSharedPreferences(this)
					.getString("chime_value", "grandfather").equals("time")) {
				speakTimeBool = true;
				speakWeatherBool = false;
				speak();
			} else if (PreferenceManager.getDefaultSharedPreferences(this)
					.getString("chime_value", "grandfather")
					.equals("timeweather")) {
				queryWeatherData();
				speakTimeBool = true;
				speakWeatherBool = true;
				speak();
			} else if (PreferenceManager.getDefaultSharedPreferences(this)
					.getString("chime_value", "grandfather")
					.equals("weather")) {
				queryWeatherData();
				speakTimeBool = false;
				speakWeatherBool = true;
				speak();
			} else {
				doChime();
			}

		} else {
			stopSelf();
		}
	}

	private void doChime() {
		try {
			// A new player is created only when none is playing, so a chime already in progress is
			// never cut off or doubled.
			if (mMediaPlayer == null || mMediaPlayer.isPlaying() == false) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer
						.setOnErrorListener(new MediaPlayer.OnErrorListener() {

							// Returning true marks the error as handled, so onCompletion is not
							// called and the service stops itself here.
							@Override
							public boolean onError(final MediaPlayer mp,
									final int what, final int extra) {
								// disable and nullify the player
								mp.reset();
								mp.release();
								mMediaPlayer = null;
								stopSelf();

								return true;
							}
						});

				String chime_choice = PreferenceManager
						.getDefaultSharedPreferences(this).getString(
								"chime_value", "grandfather");

				if (chime_choice.equals("bigben")) {

					AssetFileDescriptor afd = getResources()
							.openRawResourceFd(R.raw.bigben);
					if (afd != null) {
						mMediaPlayer.setDataSource(afd.getFileDescriptor(),
								afd.getStartOffset(), afd.getLength());
						afd.close();
					}

				} else if (chime_choice.equals("grandfather")) {
					AssetFileDescriptor afd = getResources()
							.openRawResourceFd(R.raw.grandfatherclock);
					if (afd != null) {
						mMediaPlayer.setDataSource(afd.getFileDescriptor(),
								afd.getStartOffset(), afd.getLength());
						afd.close();
					}

				} else if (chime_choice.equals("ringtone")
						|| chime_choice.equals("audio")) {

					Uri mUri;

					mUri = Uri.parse(PreferenceManager
							.getDefaultSharedPreferences(this).getString(
									"chime_Uri",
									"content://settings/system/alarm_alert"));

					String musicMode = MusicUtils.getMusicMode(this, mUri);

					// The stored Uri may name an artist, album or playlist; it is replaced with
					// one random song from it.
					if (musicMode.equals("Artist")) {
						mUri = MusicUtils.getRandomSongFromArtist(
								getApplicationContext(), mUri);
					} else if (musicMode.equals("Album")) {
						mUri = MusicUtils.getRandomSongFromAlbum(
								getApplicationContext(), mUri);
					} else if (musicMode.equals("Playlist")) {
						mUri = MusicUtils.getRandomSongFromPlaylist(
								getApplicationContext(), mUri);
					}

					mMediaPlayer.setDataSource(this, mUri);

					// Music can run long, so the service stops itself after 60 s. The built-in
					// chimes instead end through onCompletion.
					mHandy.sendMessageDelayed(Message.obtain(mHandy, 1),
							60 * 1000);
				}

				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.start();

			}
		} catch (Exception e) {
			Log.w("MusicPicker", "Unable to play track", e);
			stopSelf();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only the current player is released; a stale callback from an older player is ignored.
		if (mMediaPlayer == mp) {
			mp.stop();
			mp.release();
			mMediaPlayer = null;
			stopSelf();
		}
	}

	private void stopMediaPlayer() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} catch (Exception e) {
			// Just in case I'm calling something that was not
			// defined
		}
	}

	private void speak() {
		try {
			if (mTTSClassAvailable) {

				// A TTS engine that is still speaking is kept and no new one is created, so a new
				// chime does not interrupt it.
				if (tts == null) {
					tts = new WrapTTS(this, this);

				} else if (tts.isSpeaking() == false) {

					tts.shutdown();
					tts = new WrapTTS(this, this);

				}
			}
		} catch (Exception e) {
			// Just in case I'm calling something that was not defined on this
			// device
		}
	}

	/**
	 * Static so code outside the service can silence speech.
	 */
	public static void stopSpeech() {
		try {
			if (mTTSClassAvailable) {

				if (tts != null) {
					tts.shutdown();
				}
			}
		} catch (Exception e) {
			// Just in case I'm calling something that was not defined on this
			// device
		}
	}

	@Override
	public void onInit(int status) {
		try {
			if (mTTSClassAvailable) {
				Locale localeEN = new Locale("en", "", "");
				// Speech always uses English, whatever the device locale.
				tts.setLanguage(localeEN);
				Log.e("Alarm Clock Plus", "Trying to speak time!");
				// Calendar.HOUR gives 0 for noon and midnight, which is spoken as 12.
				int hour = mCalendar.get(Calendar.HOUR);
				if (hour == 0)
					hour = 12;

				int minutes = mCalendar.get(Calendar.MINUTE);
				String amPm = (mCalendar.get(Calendar.AM_PM) == Calendar.AM) ? "A. M."
						: "P. M.";

				// On the hour nothing is spoken for the minutes. Minutes 1–9 get a leading zero,
				// so 7:05 reads "7. 05. A. M.".
				String minutePrefix = "";
				if ((minutes > 0) && (minutes < 10)) {
					minutePrefix = "0" + minutes + ". ";
				} else if (minutes > 9) {
					minutePrefix = minutes + ". ";
				}
				if ((speakTimeBool == true) && (speakWeatherBool == true)) {
					// If weather is wanted but could not be loaded, only the time is spoken.
					if (mWeatherDataLoaded) {
						tts.speak("The time is. " + hour + ". " + minutePrefix
								+ amPm + ". The current weather is, "
								+ mWeatherDescription + ". "
								+ mWeatherCurrentTemperatureString, 0, null);
					} else {
						tts.speak("The time is. " + hour + ". " + minutePrefix
								+ amPm, 0, null);
					}
				} else if (speakTimeBool == true) {
					tts.speak("The time is. " + hour + ". " + minutePrefix
							+ amPm, 0, null);
				} else if ((speakWeatherBool == true) && (mWeatherDataLoaded)) {
					tts.speak("The current weather is, " + mWeatherDescription
							+ ". " + mWeatherCurrentTemperatureString, 0, null);
				}

				// The service stops 15 s after speech is queued, which also shuts the engine down
				// through onDestroy.
				mHandy.sendMessageDelayed(Message.obtain(mHandy, 1),
						15 * 1000);

			}
		} catch (Exception e) {
			Log.e("Alarm Clock Plus", "exception = " + e);
		}
	}

	private void queryWeatherData() {
		mGenieResources = null;
		try {
			mGenieResources = getPackageManager()
					.getResourcesForApplication(GENIE_PACKAGE_ID);
		} catch (PackageManager.NameNotFoundException e) {
			mGenieResources = null;
		}

		// No weather widget package is installed, so the weather fields are left unchanged and
		// mWeatherDataLoaded keeps its earlier value.
		if (mGenieResources == null) {
			return;
		}

		Uri.Builder uriBuilder = new Uri.Builder().scheme(
				ContentResolver.SCHEME_CONTENT).authority(
				WEATHER_CONTENT_AUTHORITY);
		uriBuilder = uriBuilder.path(WEATHER_CONTENT_PATH);

		// Append the current time to the path
		uriBuilder = uriBuilder.appendPath(Long.toString(System.currentTimeMillis()));

		final Uri uri = uriBuilder.build();
		Cursor c = null;
		try {
			c = getApplicationContext().getContentResolver().query(uri,
					WEATHER_CONTENT_COLUMNS, null, null, null);
		} catch (RuntimeException e) {
			Log.e("AlarmClockPlus", "Weather query failed", e);
		}

		if (c != null && c.moveToFirst()) {
			int index = c.getColumnIndexOrThrow("description");
			mWeatherDescription = c.getString(index);
			int tempColIdx = c.getColumnIndexOrThrow("temperature");

			// Convert the temperature if the settings ask for it
			try {
				if (PreferenceManager.getDefaultSharedPreferences(this)
						.getString("convert_temp", "none").equals("c2f")) {
					// Celsius to Fahrenheit: 21 × 9/5 + 32 = 69.8, which rounds to 70.
					mWeatherCurrentTemperatureString = c
							.isNull(tempColIdx) ? "—" : String
							.format("%d°",
									Math.round(((c.getInt(tempColIdx) * 9 / 5.0f) + 32)));
				}
				if (PreferenceManager.getDefaultSharedPreferences(this)
						.getString("convert_temp", "none").equals("f2c")) {
					// Fahrenheit to Celsius: (70 − 32) × 5/9 = 21.1, which rounds to 21.
					mWeatherCurrentTemperatureString = c
							.isNull(tempColIdx) ? "—" : String
							.format("%d°",
									Math.round(((c.getInt(tempColIdx) - 32.0f) * (5 / 9.0f))));
				}
				if (PreferenceManager.getDefaultSharedPreferences(this)
						.getString("convert_temp", "none").equals("none")) {
					mWeatherCurrentTemperatureString = c
							.isNull(tempColIdx) ? "—" : String.format("%d°",
							c.getInt(tempColIdx));
				}

				// Reached only when the conversion succeeds. On an exception the method closes the
				// cursor and returns.
				mWeatherDataLoaded = true;
				c.close();
			}catch (Exception e){
				c.close();
				return;
			}
		} else {
			Log.w("AlarmClockPlus", "No weather information available");
			// If the query went wrong leave the string blank
			mWeatherCurrentTemperatureString = "";
			mWeatherDescription = "";
			if (c != null) {
				c.close();
			}

		}
	}

	private void setDateFormat() {
	}
}
