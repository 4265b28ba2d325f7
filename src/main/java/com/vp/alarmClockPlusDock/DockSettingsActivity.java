/*
 * Fills the auto_run_app list with "nothing" plus each app that has a launcher entry, using app
 * labels as entries and package names as stored values. The summary shows the chosen label at
 * start and follows each change.
 */
package com.vp.alarmClockPlusDock;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app that DigitalAppWidgetReceiver launches when power is connected, and the plug-in window
 * it keeps to.
 */
public class DockSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LangPicker.applyLanguage(this);
		addPreferencesFromResource(R.xml.dock_settings);

		// "nothing" first, then every app with a launcher entry: labels as entries, package names as
		// values
		PackageManager pm = getPackageManager();
		// LinkedHashMap keeps "nothing" first and the rest in query order; because the map is
		// keyed by package, an app with several launcher activities appears once.
		Map<String, CharSequence> apps = new LinkedHashMap<String, CharSequence>();
		apps.put("nothing", "nothing");
		for (ResolveInfo app : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0))
		{
			apps.put(app.activityInfo.packageName, app.activityInfo.applicationInfo.loadLabel(pm));
		}
		// values() and keySet() iterate in the same order, so label i and package i belong to the
		// same app.
		CharSequence[] labels = apps.values().toArray(new CharSequence[apps.size()]);
		CharSequence[] packages = apps.keySet().toArray(new CharSequence[apps.size()]);
		ListPreference autoRunApp = (ListPreference) findPreference("auto_run_app");
		autoRunApp.setEntries(labels);
		autoRunApp.setEntryValues(packages);
		autoRunApp.setSummary(autoRunApp.getEntry());
		autoRunApp.setOnPreferenceChangeListener(this);
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		ListPreference listPref = (ListPreference) preference;
		// The summary is looked up from newValue because the preference still holds its old value
		// while this listener runs; returning true lets the new value be stored.
		listPref.setSummary(listPref.getEntries()[listPref.findIndexOfValue((String) newValue)]);
		return true;
	}
}
