package com.vp.alarmClockPlusDock;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.List;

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

		// "nothing" first, then every launchable app: labels as entries, package names as values
		PackageManager pm = getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		CharSequence[] labels = new CharSequence[apps.size() + 1];
		CharSequence[] packages = new CharSequence[apps.size() + 1];
		labels[0] = "nothing";
		packages[0] = "nothing";
		for (int i = 0; i < apps.size(); i++)
		{
			labels[i + 1] = apps.get(i).loadLabel(pm);
			packages[i + 1] = apps.get(i).activityInfo.packageName;
		}
		ListPreference autoRunApp = (ListPreference) findPreference("auto_run_app");
		autoRunApp.setEntries(labels);
		autoRunApp.setEntryValues(packages);
		autoRunApp.setSummary(autoRunApp.getEntry());
		autoRunApp.setOnPreferenceChangeListener(this);
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		ListPreference listPref = (ListPreference) preference;
		listPref.setSummary(listPref.getEntries()[listPref.findIndexOfValue((String) newValue)]);
		return true;
	}
}
