package com.vp.alarmClockPlusDock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The clock's text sizes that TextFitTextView reads, for normal and screensaver mode, tall and wide.
 */
public class DisplaySettingsActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The language is set before the preferences load, so their titles use it.
		LangPicker.applyLanguage(this);
		addPreferencesFromResource(R.xml.display_settings);
	}
}
