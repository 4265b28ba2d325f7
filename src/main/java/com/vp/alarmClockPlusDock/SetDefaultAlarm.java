/*
 * Settings screen that edits the default alarm values, stored in the default SharedPreferences
 * under keys that start with "DEF_". onCreate applies the saved language, inflates the preference
 * XML and calls refresh, which looks up every preference, fills in list summaries, enables or
 * disables dependent options and attaches listeners. While the screen is open, the alarm stream is
 * taken out of the silent-mode stream set and set to the stored default volume, so volume changes
 * can be heard. onDestroy saves the alert URI and the current alarm volume as the new defaults,
 * then puts back the ringer-stream setting and the alarm volume that refresh captured. Choosing
 * app mode starts a background thread that fills the app list with installed applications, sorted
 * by label.
 */
package com.vp.alarmClockPlusDock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements the change listener so that every list preference registered in refresh reports its
 * changes to onPreferenceChange.
 */
public class SetDefaultAlarm extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
	// Preference objects
	private EditTextPreference mLabel;
	private AlarmPreference mAlarmPref; // custom Preference

	private AudioManager audioManager;
	/**
	 * Holds the MODE_RINGER_STREAMS_AFFECTED bitmask. After refresh it holds the value with the
	 * alarm bit cleared, and onDestroy sets or clears that bit again before writing it back.
	 */
	private int silentModeStreams;
	private int ALARM_STREAM_TYPE_BIT;
	/**
	 * True when the alarm bit was already clear in the setting as read, so onDestroy leaves it
	 * clear. False means the bit was set, and onDestroy sets it again.
	 */
	private boolean streamAffected;
	/**
	 * Alarm stream volume at the moment the screen opened. onDestroy restores it after saving the
	 * volume the user chose.
	 */
	private int initSystemVolume = 0;
	private String alarmUriString = ""; // actual alarm URI
	private ListPreference mUseMusicPref;
	private CheckBoxPreference mUseMathPref;
	private ListPreference mMathDifficultyPref;
	private ListPreference mNumberCorrect;
	private ListPreference mFadeTimePref;
	private ListPreference mSnoozeLengthPref;
	private ListPreference mNumSnoozesPref;
	private CheckBoxPreference mAutoSnooze;
	private CheckBoxPreference mUseMathSnoozePref;
	private CheckBoxPreference mAllowSnoozePref;
	private ListPreference mNumberCorrectSnooze;
	private CheckBoxPreference mNewProblems;
	/**
	 * Loaded from DEF_alarmVolumeInt with 7 as fallback and applied when the screen opens. It is
	 * overwritten with the current alarm volume when the screen is destroyed.
	 */
	private int defaultVolumeInt = 7; // defualt value
	private CheckBoxPreference mIndVolume;
	private Preference mVolume;
	private ListPreference mFlashLight;
	private ListPreference mAppAlarmPref;
	private Preference mMusicAlarmPref;
	/**
	 * Progress dialog shown while apps load. The loader thread dismisses it, and onDestroy also
	 * dismisses it if it is still set.
	 */
	private ProgressDialog dialog;
	/**
	 * Static, so the most recent sorted lists outlive this activity instance.
	 */
	private static CharSequence[] appName, pkgName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// set language preference
		try
		{
			// Must run before addPreferencesFromResource, so the titles inflated from XML load in
			// the chosen language. Any failure leaves the system language in place.
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			String lang = sharedPrefs.getString("acp_language", "system");

			if (!lang.equals("system"))
			{
				Locale locale = new Locale(lang);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, null);
			}
		}
		catch (Exception e)
		{
		}

		// Must come before refresh, since findPreference only finds preferences inflated here.
		addPreferencesFromResource(R.xml.default_alarm_prefs);

		refresh();
	}

	// refresh() populates the settings screen and sets references for all
	// preferences
	private void refresh()
	{
		// label
		mLabel = (EditTextPreference) findPreference("DEF_label");
		// Shows the typed label as the summary. Returning true lets the new text be saved.
		mLabel.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				preference.setSummary((String) newValue);
				return true;
			}
		});

		mAlarmPref = (AlarmPreference) findPreference("DEF_alarm");
		mMusicAlarmPref = findPreference("DEF_music_alarm");
		mAppAlarmPref = (ListPreference) findPreference("DEF_app_alarm");
		mUseMusicPref = (ListPreference) findPreference("DEF_useMusic");
		mUseMathPref = (CheckBoxPreference) findPreference("DEF_useMath");
		mUseMathSnoozePref = (CheckBoxPreference) findPreference("DEF_useMathSnooze");
		mAllowSnoozePref = (CheckBoxPreference) findPreference("DEF_allowSnooze");
		mMathDifficultyPref = (ListPreference) findPreference("DEF_mathDifficulty");
		mNumberCorrect = (ListPreference) findPreference("DEF_numberCorrect");
		mNumberCorrectSnooze = (ListPreference) findPreference("DEF_numberCorrectSnooze");
		mNewProblems = (CheckBoxPreference) findPreference("DEF_newProblems");
		mFadeTimePref = (ListPreference) findPreference("DEF_fadeTime");
		mSnoozeLengthPref = (ListPreference) findPreference("DEF_snoozeLength");
		mNumSnoozesPref = (ListPreference) findPreference("DEF_numSnoozes");
		mAutoSnooze = (CheckBoxPreference) findPreference("DEF_autoSnooze");
		mFlashLight = (ListPreference) findPreference("DEF_flashLight");
		mIndVolume = (CheckBoxPreference) findPreference("DEF_indVolume");
		mVolume = findPreference("DEF_volume");

		// The fallback is non-empty, so the setAlert call is skipped only when an empty string was
		// stored.
		String alarmUri = PreferenceManager.getDefaultSharedPreferences(this).getString("DEF_alarmUri", "content://settings/system/alarm_alert");
		alarmUriString = alarmUri;
		if (alarmUri != null && !alarmUri.equals(""))
			mAlarmPref.setAlert(Uri.parse(alarmUriString));

		// seth alarmstreamtypebit
		try
		{
			// Mask for the alarm stream, built by shifting 1 left by the stream's index.
			ALARM_STREAM_TYPE_BIT = 1 << AudioManager.STREAM_ALARM;

			// Backup the mode_ringer_streams_affected
			silentModeStreams = Settings.System.getInt(getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED, 0);

			// Keep the alarm stream out of the ringer mode streams while editing
			streamAffected = (silentModeStreams & ALARM_STREAM_TYPE_BIT) == 0;
			// Bit 16 is the alarm stream's bit. Clearing it takes the alarm stream out
			// of the silent-mode set, so the volume set below can be heard while this screen is
			// open. Example: 166 & ~16 = 150.
			silentModeStreams = silentModeStreams & ~ALARM_STREAM_TYPE_BIT;
			// This is a system settings write. If it throws, the catch below records the current
			// volume and the stored default volume is not applied.
			Settings.System.putInt(getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED, silentModeStreams);

			// Set Stream volume on create bc we need to know volume in order to
			// return it to orig on destroy - set range in xml
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Captured before setStreamVolume changes it, so onDestroy can undo the change.
			initSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Flags of 0 change the volume without showing volume UI.
			defaultVolumeInt = prefs.getInt("DEF_alarmVolumeInt", 7);

			// Import alarmVolume - set range in xml
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, defaultVolumeInt, 0);
		}
		catch (Exception e)
		{
			// the alarm volume is still the phone's own, so onDestroy restores that
			initSystemVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM);
		}

		// Each list with a saved value shows the matching display entry as its summary. A value
		// not found in the entry values gives index -1, which throws, and the catch then skips the
		// rest of this block, including the enable logic below.
		try
		{
			if (mMathDifficultyPref.getValue() != null)
				mMathDifficultyPref.setSummary(mMathDifficultyPref.getEntries()[mMathDifficultyPref.findIndexOfValue(mMathDifficultyPref.getValue())]);
			if (mNumberCorrect.getValue() != null)
				mNumberCorrect.setSummary(mNumberCorrect.getEntries()[mNumberCorrect.findIndexOfValue(mNumberCorrect.getValue())]);
			if (mNumberCorrectSnooze.getValue() != null)
				mNumberCorrectSnooze.setSummary(mNumberCorrectSnooze.getEntries()[mNumberCorrectSnooze.findIndexOfValue(mNumberCorrectSnooze.getValue())]);
			if (mUseMusicPref.getValue() != null)
				mUseMusicPref.setSummary(mUseMusicPref.getEntries()[mUseMusicPref.findIndexOfValue(mUseMusicPref.getValue())]);
			if (mFadeTimePref.getValue() != null)
				mFadeTimePref.setSummary(mFadeTimePref.getEntries()[mFadeTimePref.findIndexOfValue(mFadeTimePref.getValue())]);
			if (mSnoozeLengthPref.getValue() != null)
				mSnoozeLengthPref.setSummary(mSnoozeLengthPref.getEntries()[mSnoozeLengthPref.findIndexOfValue(mSnoozeLengthPref.getValue())]);
			if (mNumSnoozesPref.getValue() != null)
				mNumSnoozesPref.setSummary(mNumSnoozesPref.getEntries()[mNumSnoozesPref.findIndexOfValue(mNumSnoozesPref.getValue())]);
			if (mFlashLight.getValue() != null)
				mFlashLight.setSummary(mFlashLight.getEntries()[mFlashLight.findIndexOfValue(mFlashLight.getValue())]);

			// enable sources and fading depending on music selection
			if (mUseMusicPref.getValue().equals("1") || mUseMusicPref.getValue().equals("3"))
			{
				// Values 1 and 3 enable the music browser preference, 4 and 5 the app list, and
				// any other value the AlarmPreference. Exactly one of the three source preferences
				// stays enabled.
				mAlarmPref.setEnabled(false);
				mMusicAlarmPref.setEnabled(true);
				mAppAlarmPref.setEnabled(false);
			}
			else if (mUseMusicPref.getValue().equals("4") || mUseMusicPref.getValue().equals("5"))
			{
				mAlarmPref.setEnabled(false);
				mMusicAlarmPref.setEnabled(false);
				mAppAlarmPref.setEnabled(true);
				// In the shown code the app list gets its entries only from loadApps, so opening
				// the screen in app mode loads them again.
				loadApps();
			}
			else
			{
				mAlarmPref.setEnabled(true);
				mMusicAlarmPref.setEnabled(false);
				mAppAlarmPref.setEnabled(false);
			}

			// Fading is offered only for values 2, 3 and 5. For example, "3" enables both the
			// music browser and fade time, while "1" enables the browser with fading off.
			if (mUseMusicPref.getValue().equals("2") || mUseMusicPref.getValue().equals("3") || mUseMusicPref.getValue().equals("5"))
				mFadeTimePref.setEnabled(true);
			else
				mFadeTimePref.setEnabled(false);

			// Runs last, so the dependent options match the checkbox states that were just loaded.
			enableDisableOptions();
		}
		catch (Exception e)
		{
		}

		// The label has its own listener above. The checkboxes use click listeners below, since
		// they only need to re-run enableDisableOptions.
		mUseMusicPref.setOnPreferenceChangeListener(this);
		mMathDifficultyPref.setOnPreferenceChangeListener(this);
		mNumberCorrect.setOnPreferenceChangeListener(this);
		mNumberCorrectSnooze.setOnPreferenceChangeListener(this);
		mFadeTimePref.setOnPreferenceChangeListener(this);
		mSnoozeLengthPref.setOnPreferenceChangeListener(this);
		mNumSnoozesPref.setOnPreferenceChangeListener(this);
		mFlashLight.setOnPreferenceChangeListener(this);
		mAppAlarmPref.setOnPreferenceChangeListener(this);

		// By the time a checkbox click listener runs, the checkbox has already toggled, so
		// enableDisableOptions sees the new isChecked value.
		mUseMathPref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference pref)
			{
				enableDisableOptions();
				return true;
			}
		});

		mAllowSnoozePref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference pref)
			{
				enableDisableOptions();
				return true;
			}
		});

		mUseMathSnoozePref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference pref)
			{
				enableDisableOptions();
				return true;
			}
		});

		mIndVolume.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference pref)
			{
				enableDisableOptions();
				return true;
			}
		});

		mMusicAlarmPref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference pref)
			{
				if (mUseMusicPref.getValue().equals("1") || mUseMusicPref.getValue().equals("3"))
				{
					// Request code 3333 is the one onActivityResult checks for a picked song.
					startActivityForResult(new Intent(SetDefaultAlarm.this, MusicBrowserActivity.class), 3333);
				}
				// The summary hint is set on every click, even outside music mode, and is not
				// saved.
				pref.setSummary("Be sure to test alarm!");

				return true;
			}
		});
	}

	/**
	 * Runs before the new value is stored, so summaries are looked up from newValue rather than
	 * getValue. Always returning true lets every change be saved.
	 */
	@Override
	public boolean onPreferenceChange(final Preference preference, Object newValue)
	{
		// Handle preference changes
		if (preference == mUseMusicPref)
		{
			if (newValue.equals("1") || newValue.equals("3"))
			{
				mAlarmPref.setEnabled(false);
				mMusicAlarmPref.setEnabled(true);
				mAppAlarmPref.setEnabled(false);
			}
			else if (newValue.equals("4") || newValue.equals("5"))
			{
				// The warning appears only when the user switches to app mode, not when refresh
				// restores app mode on open.
				showWarningDialog();
				mAlarmPref.setEnabled(false);
				mMusicAlarmPref.setEnabled(false);
				mAppAlarmPref.setEnabled(true);
				loadApps();
			}
			else
			{
				mAlarmPref.setEnabled(true);
				mMusicAlarmPref.setEnabled(false);
				mAppAlarmPref.setEnabled(false);
			}

			// Same fade rule as in refresh, applied to the incoming value.
			if (newValue.equals("2") || newValue.equals("3") || newValue.equals("5"))
				mFadeTimePref.setEnabled(true);
			else
				mFadeTimePref.setEnabled(false);

			ListPreference list = (ListPreference) preference;
			int index = list.findIndexOfValue((String) newValue);
			list.setSummary(list.getEntries()[index]);
		}
		else if (preference == mMathDifficultyPref)
		{
			ListPreference list = (ListPreference) preference;
			int index = list.findIndexOfValue((String) newValue);
			list.setSummary(list.getEntries()[index]);
		}
		else if (preference == mNumberCorrect)
		{
			ListPreference list = (ListPreference) preference;
			int index = list.findIndexOfValue((String) newValue);
			list.setSummary(list.getEntries()[index]);
		}
		else if (preference == mNumberCorrectSnooze)
		{
			ListPreference list = (ListPreference) preference;
			int index = list.findIndexOfValue((String) newValue);
			list.setSummary(list.getEntries()[index]);
		}
		else if (preference == mAppAlarmPref)
		{
			ListPreference list = (ListPreference) preference;
			int index = list.findIndexOfValue((String) newValue);
			list.setSummary(list.getEntries()[index]);
		}
		else if (preference == mFadeTimePref || preference == mSnoozeLengthPref || preference == mNumSnoozesPref || preference == mFlashLight)
		{
			// These four lists need only a summary update, so they share one branch.
			ListPreference list = (ListPreference) preference;
			int index = list.findIndexOfValue((String) newValue);
			list.setSummary(list.getEntries()[index]);
		}

		return true;
	}

	/**
	 * Math options are enabled only when math is on, and snooze math options only when snoozing is
	 * also allowed. Snooze length, count and auto-snooze follow the allow-snooze box alone. For
	 * example, math off and snooze on gives disabled math options and enabled snooze length, count
	 * and auto-snooze.
	 */
	public void enableDisableOptions()
	{
		if (mUseMathPref.isChecked())
		{
			mMathDifficultyPref.setEnabled(true);
			mNumberCorrect.setEnabled(true);
			mNewProblems.setEnabled(true);

			if (mAllowSnoozePref.isChecked())
			{
				mUseMathSnoozePref.setEnabled(true);
				mAutoSnooze.setEnabled(true);
			}
			else
			{
				mUseMathSnoozePref.setEnabled(false);
				mAutoSnooze.setEnabled(false);
			}

			// Number correct for snooze needs both snooze math and allow snooze checked. Checked
			// but disabled snooze math does not count unless snoozing is allowed.
			if (mUseMathSnoozePref.isChecked() && mAllowSnoozePref.isChecked())
				mNumberCorrectSnooze.setEnabled(true);
			else
				mNumberCorrectSnooze.setEnabled(false);
		}
		else
		{
			mUseMathSnoozePref.setEnabled(false);
			mMathDifficultyPref.setEnabled(false);
			mNumberCorrect.setEnabled(false);
			mNumberCorrectSnooze.setEnabled(false);
			mNewProblems.setEnabled(false);
		}

		// Runs after the math block, so this decides mAutoSnooze's final state whatever the math
		// branch set.
		if (mAllowSnoozePref.isChecked())
		{
			mSnoozeLengthPref.setEnabled(true);
			mNumSnoozesPref.setEnabled(true);
			mAutoSnooze.setEnabled(true);
		}
		else
		{
			mSnoozeLengthPref.setEnabled(false);
			mNumSnoozesPref.setEnabled(false);
			mAutoSnooze.setEnabled(false);
		}

		// The volume preference is usable only when an individual volume is chosen.
		if (mIndVolume.isChecked())
		{
			mVolume.setEnabled(true);
		}
		else
		{
			mVolume.setEnabled(false);
		}
	}

	/**
	 * No items are added, so the menu is empty even though returning true shows it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Request 3333 returns a song from the music browser. Request 100 reads the picked ringtone
	 * from EXTRA_RINGTONE_PICKED_URI.
	 */
	@Override
	protected void onActivityResult(int RequestCode, int ResultCode, Intent data)
	{
		if (RequestCode == 3333)
		{
			if (ResultCode == Activity.RESULT_OK)
			{
				// The mode is checked again, so a song result is applied only while a music mode
				// is selected.
				if (mUseMusicPref.getValue().equals("1") || mUseMusicPref.getValue().equals("3"))
				{
					Uri songUri = data.getData();
					// A null result, or the exact Uri.EMPTY instance, leaves the current alert
					// unchanged.
					if (songUri != null)
						if (songUri != Uri.EMPTY)
							mAlarmPref.setAlert(songUri);
				}
			}
		}
		else if (RequestCode == 100)
		{
			if (ResultCode == Activity.RESULT_OK)
			{
				try
				{
					Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					// A null extra is passed on to setAlert as it is. Any exception is swallowed
					// and the alert stays as it was.
					mAlarmPref.setAlert(uri);
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	private void showWarningDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the OK button closes it.
		builder.setMessage("WARNING!!!\n-THIS FEATURE IS BETA!!! \n-If set application requires a data connection (i.e. Pandora) one must be present to work! \n-If using this feature I recommend setting a backup alarm just in case!").setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id)
					{
						// OK button shouldn't have any action
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void loadApps()
	{
		// Indeterminate and not cancelable. Only the thread below or onDestroy dismisses it.
		dialog = ProgressDialog.show(SetDefaultAlarm.this, "Please Wait!", "Loading installed applications, this will take some time and can not be stopped...", true, false);
		Thread thread = new Thread()
		{
			// Load the installed app list off the UI thread
			@Override
			public void run()
			{
				try
				{
					PackageManager pm = getPackageManager();
					// The package lookup is the slow part, which is why it runs on this thread
					// rather than in onPreferenceChange or refresh.
					List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_ACTIVITIES);
					System.out.println("How many Applications are installed " + appList.size());
					// Both arrays have one slot for each entry in appList, so index i means the
					// same app in each.
					CharSequence[] tempAppName = new CharSequence[appList.size()];
					CharSequence[] tempPkgName = new CharSequence[appList.size()];

					for (int i = 0; i < appList.size(); i++)
					{
						try
						{
							// tempAppName and tempPkgName are parallel arrays indexed by position in
							// appList. A failed lookup must still fill both slots, so the entries and
							// entry values keep the same length.
							tempAppName[i] = pm.getApplicationLabel(appList.get(i));
							tempPkgName[i] = appList.get(i).packageName;
						}
						catch (Exception e)
						{
							// fall back to the package name as label
							try
							{
								// If the label lookup fails, the package name is used as the
								// label. A null package name instead gets the placeholder label
								// with the value "hide".
								Log.e("com.vp.alarmClockPlusV2", "Error, could not get pkg name! " + e);
								try
								{
									if (appList.get(i).packageName != null)
									{
										tempAppName[i] = appList.get(i).packageName;
										tempPkgName[i] = appList.get(i).packageName;
									}
									else
									{
										tempAppName[i] = "z_error_getting_app";
										tempPkgName[i] = "hide";
									}
								}
								catch (Exception e1)
								{
									Log.e("com.vp.alarmClockPlusV2", "Error, could not find pkg info! " + e1);
									tempAppName[i] = "z_error_getting_app";
									tempPkgName[i] = "hide";
								}
							}
							catch (Exception ex)
							{
								// i give up!
								throw ex;
							}
						}
					}

					// make list alphabetical and match tempPkgName to names
					CharSequence[] sortedAppName;
					CharSequence[] sortedPkgName;
					// The clones are shallow, so sortedAppName and tempAppName hold the same label
					// objects. After sortedAppName is sorted, the identity test below finds each
					// label's original slot j and copies its package name from tempPkgName[j] into
					// sortedPkgName, keeping the two arrays aligned.
					sortedAppName = tempAppName.clone();
					sortedPkgName = tempPkgName.clone();

					try
					{
						// If sorting fails, sortedAppName keeps its original order. The matching
						// loop still pairs every name with its package.
						Arrays.sort(sortedAppName);
					}
					catch (Exception e)
					{
						Log.e("com.vp.alarmClockPlusV2", "Exception sorting app list: " + e);
					}

					// Each name is compared against every original slot, so n apps cost n×n
					// comparisons, for example 40,000 for 200 apps.
					for (int i = 0; i < sortedAppName.length; i++)
					{
						try
						{
							if (sortedAppName[i] != null && sortedPkgName[i] != null)
								for (int j = 0; j < sortedAppName.length; j++)
								{
									// Labels are compared by reference, not by text, so only the
									// exact object taken from tempAppName can match.
									if (sortedAppName[i] == tempAppName[j])
										sortedPkgName[i] = tempPkgName[j];
								}
							else
							{
								tempAppName[i] = "z_error_getting_app";
								tempPkgName[i] = "hide";
								Log.e("com.vp.alarmClockPlusV2", "setting app to error: " + i);
							}
						}
						catch (Exception e)
						{
						}
					}

					// Entries and entry values are replaced one after the other from arrays of the
					// same length, so the positions still line up.
					setAppName(sortedAppName);
					setPkgName(sortedPkgName);

					// Dismissed on both success and failure, so the screen is not left blocked.
					if (dialog != null)
						dialog.dismiss();
				}
				catch (Exception e)
				{
					if (dialog != null)
						dialog.dismiss();
				}

			}
		};
		// loadApps returns at once. The app list keeps its old entries, or none, until the thread
		// calls the setters.
		thread.start();
	}

	private void setAppName(CharSequence[] appNames)
	{
		// The static copy stays visible to later instances of this screen.
		appName = appNames;
		mAppAlarmPref.setEntries(appNames);
	}

	private void setPkgName(CharSequence[] pkgNames)
	{
		// The package names become the stored values, while the labels above are what the user
		// sees.
		pkgName = pkgNames;
		mAppAlarmPref.setEntryValues(pkgNames);
	}
	
	@Override
	public void onDestroy()
	{
		// The dialog is dismissed first, in case the loader thread has not finished.
		if (dialog != null)
			dialog.dismiss();
		try
		{
			// Store values between instances here
			// save alarm uri
			SharedPreferences prefs;
			prefs = PreferenceManager.getDefaultSharedPreferences(this); // SAVE
			// commit writes synchronously, so the value is stored before the activity goes away.
			prefs.edit().putString("DEF_alarmUri", mAlarmPref.getAlertString()).commit();

			// save volume
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Read before the original volume is restored below. Otherwise the restore would
			// overwrite the value the user chose.
			defaultVolumeInt = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			prefs.edit().putInt("DEF_alarmVolumeInt", defaultVolumeInt).commit();

			// restore ringer mode streams and the original volume
			if (streamAffected)
				silentModeStreams = silentModeStreams & ~ALARM_STREAM_TYPE_BIT;
			else
				silentModeStreams |= ALARM_STREAM_TYPE_BIT;

			// The rebuilt mask is written back before the volume is restored. All of this is
			// inside one try, so a failure here also skips the volume restore.
			Settings.System.putInt(getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED, silentModeStreams);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Puts back the alarm volume captured in refresh(), or the one the phone had when
			// its setup failed.
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, initSystemVolume, 0);
		}
		catch (Exception e)
		{
		}


		// Called last, after the cleanup above has run.
		super.onDestroy();
	}

}
