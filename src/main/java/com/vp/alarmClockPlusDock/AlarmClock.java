/*
 * Shows the current time and any pending nap alarm, and schedules the nap alarm. addNapAlarm sets
 * an exact wake-up alarm that opens NapAlertActivity and stores its time under NAP_ALARM_TIME,
 * which onResume reads back to show it.
 */
package com.vp.alarmClockPlusDock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.util.Date;

/**
 * The alarms screen: the current time and the pending nap alarm. addNapAlarm sets that alarm, which
 * opens NapAlertActivity.
 */
public class AlarmClock extends Activity {
	/**
	 * Key for the nap alarm's wall-clock time in milliseconds; zero or absent means no nap is
	 * pending, and NapAlertActivity removes it when the alarm fires.
	 */
	static final String NAP_ALARM_TIME = "nap_alarm_time";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPicker.applyLanguage(this);
		setContentView(R.layout.alarm_clock);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so the shown time and nap are fresh, formatted in the device's 12
		// or 24 hour style.
		java.text.DateFormat timeFormat = DateFormat.getTimeFormat(this);
		((TextView) findViewById(R.id.clockText)).setText(timeFormat.format(new Date()));
		long napTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(NAP_ALARM_TIME, 0);
		((TextView) findViewById(R.id.napText)).setText(napTime == 0 ? "No nap alarm set"
				: "Nap alarm at " + timeFormat.format(new Date(napTime)));
	}

	/**
	 * Sets a one-off alarm the given minutes from now; a new nap replaces a pending one.
	 */
	public static void addNapAlarm(Context context, int minutes) {
		// The long constant keeps the multiplication from overflowing int; for example, 10 minutes
		// adds 600000 ms.
		long napTime = System.currentTimeMillis() + minutes * 60000L;
		Intent alert = new Intent(context, NapAlertActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
		// setExact replaces a pending nap rather than adding a second one.
		PendingIntent pending = PendingIntent.getActivity(context, 0, alert, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, napTime, pending);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(NAP_ALARM_TIME, napTime).commit();
	}
}
