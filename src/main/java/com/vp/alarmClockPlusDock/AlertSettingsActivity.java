package com.vp.alarmClockPlusDock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Alert screen options read by PreviewAlarmAlert; its last two entries open the preview with and
 * without the math problem.
 */
public class AlertSettingsActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The language is set before the preferences load, so their titles use it.
		super.onCreate(savedInstanceState);
		LangPicker.applyLanguage(this);
		addPreferencesFromResource(R.xml.alert_settings);
	}
}
