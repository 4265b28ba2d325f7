/*
 * Hourly chime settings. The hourly_chime switch schedules or cancels the repeating alarm that
 * starts ChimeService. chime_value chooses ringtone or audio, and clicking chime_Uri opens the
 * matching picker. onActivityResult stores the picked URI as chime_Uri and shows its title as the
 * summary.
 */
package com.vp.alarmClockPlusDock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Settings that ChimeService reads. Turning "hourly_chime" on sets a repeating alarm that starts
 * ChimeService at the top of every hour; turning it off cancels it.
 */
public class HourlySettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
	/**
	 * A request code distinct from AlarmPreference.REQUEST_RINGTONE (100), so onActivityResult can
	 * tell which picker answered.
	 */
	private static final int REQUEST_MUSIC = 3333;

	private ListPreference mChimeValuePref;
	private Preference mChimeUriPref;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LangPicker.applyLanguage(this);
		addPreferencesFromResource(R.xml.hourly_settings);

		findPreference("hourly_chime").setOnPreferenceChangeListener(this);
		mChimeValuePref = (ListPreference) findPreference("chime_value");
		mChimeValuePref.setSummary(mChimeValuePref.getEntry());
		mChimeValuePref.setOnPreferenceChangeListener(this);

		mChimeUriPref = findPreference("chime_Uri");
		mChimeUriPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				if (mChimeValuePref.getValue().equals("ringtone"))
				{
					// With no stored chime_Uri, the picker opens with the system alarm sound
					// checked.
					Uri current = Uri.parse(PreferenceManager.getDefaultSharedPreferences(HourlySettingsActivity.this)
							.getString("chime_Uri", "content://settings/system/alarm_alert"));
					startActivityForResult(AlarmPreference.pickerIntent(current), AlarmPreference.REQUEST_RINGTONE);
				}
				else if (mChimeValuePref.getValue().equals("audio"))
				{
					startActivityForResult(new Intent(HourlySettingsActivity.this, MusicBrowserActivity.class), REQUEST_MUSIC);
				}
				// Any other chime_value opens no picker.
				return true;
			}
		});
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		if (preference == mChimeValuePref)
		{
			mChimeValuePref.setSummary(mChimeValuePref.getEntries()[mChimeValuePref.findIndexOfValue((String) newValue)]);
		}
		else
		{
			// The only other preference given this listener is the hourly_chime switch, whose new
			// value is a Boolean.
			setHourlyChime(this, (Boolean) newValue);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled picker or missing data leaves chime_Uri unchanged.
		if (resultCode != RESULT_OK || data == null)
			return;
		Uri uri;
		// The ringtone picker returns its choice in an extra, and the music browser returns it as
		// the intent's data.
		if (requestCode == AlarmPreference.REQUEST_RINGTONE)
			uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		else
			uri = data.getData();
		// A null URI, which the ringtone picker gives for silent, stores nothing.
		if (uri != null && uri != Uri.EMPTY)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.edit().putString("chime_Uri", uri.toString()).commit();
			mChimeUriPref.setSummary(AlarmPreference.title(this, uri));
		}
	}

	/**
	 * Sets or cancels the alarm that starts ChimeService at the top of every hour.
	 */
	static void setHourlyChime(Context context, boolean on)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The context, request code 0 and intent are the same on every call, so cancel matches the
		// PendingIntent that setRepeating registered.
		PendingIntent chime = PendingIntent.getService(context, 0, new Intent(context, ChimeService.class), 0);
		if (on)
		{
			Calendar next = Calendar.getInstance();
			// Example: at 14:37:12, adding an hour gives 15:37:12, and zeroing the smaller fields
			// gives 15:00:00. At 23:37 the add rolls over into the next day.
			next.add(Calendar.HOUR_OF_DAY, 1);
			next.set(Calendar.MINUTE, 0);
			next.set(Calendar.SECOND, 0);
			next.set(Calendar.MILLISECOND, 0);
			// Fires every hour from that start; registering again with the same PendingIntent
			// replaces the earlier alarm.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, chime);
		}
		else
		{
			alarmManager.cancel(chime);
		}
	}
}
