/*
 * Shows the app's preference screen, inflated from the settings XML, and keeps each list
 * preference's summary showing its chosen entry. onCreate first applies any language override
 * stored under acp_language and then inflates the preferences. Every resume calls refresh, which
 * wires the click and change listeners and resets the summaries. The activity is itself the change
 * listener for each list preference. A static check, run once at class load, decides whether the
 * spoken-time checkbox stays usable.
 */
package com.vp.alarmClockPlusDock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.Locale;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
	static final String KEY_AUTO_OFF_TIME = "auto_off_time";
	
	static final String KEY_AUTO_OFF_DISMISS_TIME = "auto_off_dismiss_time";

	static final String KEY_VOLUME_BEHAVIOR = "volume_button_setting";

	static final String KEY_ENTER_BEHAVIOR = "enter_button_setting";

	static final String KEY_ALERT_FULLSCREEN = "alert_fullscreen";
	
	/**
	 * Set once by the static block below; catching Throwable rather than Exception means errors
	 * raised while loading the speech wrapper also count as unavailable.
	 */
	private static boolean mTTSClassAvailable = false;	//default to false
	
	static {
		// check that WrapTTS is available before we try to use it
		try {
			WrapTTS.checkAvailable();
			mTTSClassAvailable = true;
		} catch( Throwable t ) {
			mTTSClassAvailable = false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);		
		
		// The locale must change before addPreferencesFromResource so titles and entries load in
		// the chosen language; "system" keeps the device locale, and any failure leaves it
		// unchanged.
		try {
	    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			String langString = sharedPrefs.getString("acp_language", "system");
			if (!langString.equals("system")){
				// For example a stored "fi" becomes both the process default locale and the locale
				// of the base context's resource configuration.
				Locale locale = new Locale(langString);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, null);
			}
		} catch (Exception e) {}
		
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Running refresh on every resume restores summaries and listeners after returning from
		// the alert settings screen.
		refresh();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference)
	{
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Registered only on list preferences in refresh. It finds the new value's position among the
	 * entry values and shows the matching readable entry as the summary; returning true lets the
	 * new value be stored.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{		
		ListPreference listPref = (ListPreference) preference;
		int idx = listPref.findIndexOfValue((String) newValue);
		listPref.setSummary(listPref.getEntries()[idx]);
		return true;
	}

	private void refresh() {
		Preference alertOptions = findPreference("alert_options");
		
		alertOptions
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(SettingsActivity.this,
								AlertSettingsActivity.class);
						startActivity(intent);
						return true;
					}
				});

		ListPreference failoverAlarmPref = (ListPreference) findPreference("failover_alarm");

		// getEntry reflects the stored value, so the summary shows the saved choice before any
		// change is made.
		failoverAlarmPref.setSummary(failoverAlarmPref.getEntry());
		failoverAlarmPref.setOnPreferenceChangeListener(this);

		ListPreference autoOffTimePref = (ListPreference) findPreference(KEY_AUTO_OFF_TIME);

		autoOffTimePref.setSummary(autoOffTimePref.getEntry());
		autoOffTimePref.setOnPreferenceChangeListener(this);
		
		ListPreference autoOffDismissTimePref = (ListPreference) findPreference(KEY_AUTO_OFF_DISMISS_TIME);

		autoOffDismissTimePref.setSummary(autoOffDismissTimePref.getEntry());
		autoOffDismissTimePref.setOnPreferenceChangeListener(this);
		
		ListPreference delayVibratePref = (ListPreference) findPreference("delay_vibrate");
		
		delayVibratePref.setSummary(delayVibratePref.getEntry());
		delayVibratePref.setOnPreferenceChangeListener(this);
		
		ListPreference shakeSensPref = (ListPreference) findPreference("shake_threshold");
		shakeSensPref.setSummary(shakeSensPref.getEntry());
		shakeSensPref.setOnPreferenceChangeListener(this);
		
		CheckBoxPreference speakTimePref = (CheckBoxPreference) findPreference("speak_time_alarm");
		// Without speech support the option is disabled and forced unchecked, and setChecked also
		// persists false so a stale true cannot remain stored.
		if (!mTTSClassAvailable )
		{
			speakTimePref.setEnabled(false);
			speakTimePref.setChecked(false);
			speakTimePref.setSummary("Sorry Android 1.6+ Only");
		}
	}
}
