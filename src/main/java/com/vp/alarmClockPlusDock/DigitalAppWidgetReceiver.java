/*
 * Serves two broadcasts through one onReceive: power connection, delivered while the component is
 * enabled, and minute ticks, delivered while DigitalAppWidgetService has it registered. The action
 * string picks the branch. The power branch reads a start and stop time from preferences and tests
 * the current hour and minute against that window, including windows that wrap past midnight. The
 * tick branch hands every widget id to DigitalAppWidgetProvider.onUpdate.
 */
package com.vp.alarmClockPlusDock;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * On power connection, launches the app chosen in "auto_run_app", optionally only inside the
 * plug-in time window. On each minute tick, redraws the clock widgets. Other actions are ignored.
 */
public class DigitalAppWidgetReceiver extends BroadcastReceiver{
	static final String TAG = "DigitalAppWidgetReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts empty so a failed getAction still leaves a usable string. A null action throws in
		// the equals below, which the outer catch absorbs; the tick check compares the other way
		// round, so it cannot throw on null.
		String action = "";
		  try {
			  action = intent.getAction();
			  Log.e("DigitalAppWidgetReceiver received something!"+intent.getAction());

		  }catch(Exception e){
			  Log.e("Error getting intent action: "+e);
			  action = "";
		  }	  
		try {

			if(action.equals(Intent.ACTION_POWER_CONNECTED)){
				String autoRunApp = PreferenceManager.getDefaultSharedPreferences(context).getString("auto_run_app", "nothing"); 
				Boolean onlyDuringPlugInTimes = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_plugInTimes", true);
				// With use_plugInTimes on (default true) the app launches only inside the window;
				// with it off, the else branch launches on every plug-in.
				if (autoRunApp != null && !autoRunApp.equals("nothing") && onlyDuringPlugInTimes){
					// Get hh:mm for plugInApp on and off times
					int PlugInStartHour = PreferenceManager.getDefaultSharedPreferences(context).getInt("plugInStartHour", 19);
					int PlugInStartMinute = PreferenceManager.getDefaultSharedPreferences(context).getInt("plugInStartMinute", 0);
					// The defaults, 19:00 to 01:00, give a window that crosses midnight.
					int PlugInStopHour = PreferenceManager.getDefaultSharedPreferences(context).getInt("plugInStopHour", 1);
					int PlugInStopMinute = PreferenceManager.getDefaultSharedPreferences(context).getInt("plugInStopMinute", 0);
					
					// Get the current hour and minute
					final Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					
					int hr = calendar.get(Calendar.HOUR_OF_DAY);
					
					final int mnt = calendar.get(Calendar.MINUTE);
					
							Boolean doPlugInApp = false;

							// Same hour, e.g. 08:10 to 08:50: both ends are inclusive, so 08:50
							// still launches.
							if (PlugInStartHour == PlugInStopHour && hr == PlugInStartHour
									&& mnt >= PlugInStartMinute
									&& mnt <= PlugInStopMinute) {
								doPlugInApp = true;
							}else if (PlugInStartHour == PlugInStopHour
									&& PlugInStartMinute>PlugInStopMinute
									&& (hr != PlugInStartHour || mnt >= PlugInStartMinute
									|| mnt <= PlugInStopMinute)) {
								doPlugInApp = true;
							}

							// Handle plug-in times between 10:00 PM and 1 AM
							else if (PlugInStartHour > PlugInStopHour) {
								int originalStopHour = PlugInStopHour;
								// Worked example, 19:00 to 01:00: at 00:30 hr becomes 24 and stop
								// 25, and 24 lies between 19 and 25, so it launches. At 01:00 hr
								// is 25, equal to stop, and minute 0 is not below 0, so it does
								// not.
								PlugInStopHour = PlugInStopHour + 24;
								int originalHr = hr;
								if (hr < PlugInStartHour) {
									hr = hr + 24;
								}

								if ((hr == PlugInStartHour && mnt >= PlugInStartMinute)
										|| (hr > PlugInStartHour && hr < PlugInStopHour)
										|| (hr > PlugInStartHour && hr == PlugInStopHour && mnt < PlugInStopMinute)) {
									doPlugInApp = true;
								}
								hr = originalHr;
								PlugInStopHour = originalStopHour;
							}
							// Handle plug-in times between 1:00 AM and 5:00 AM
							else if (PlugInStartHour < PlugInStopHour) {
								// Same-day window, e.g. 09:30 to 17:15: the start minute is
								// inclusive and the stop minute exclusive, so 17:14 launches and
								// 17:15 does not.
								if ((hr == PlugInStartHour && mnt >= PlugInStartMinute)
										|| (hr > PlugInStartHour && hr < PlugInStopHour)
										|| (hr > PlugInStartHour && hr == PlugInStopHour && mnt < PlugInStopMinute)) {
									doPlugInApp = true;
								}
							}
							if(doPlugInApp == true){
								Log.v("plugInApp Between Set Times!");
								// A package with no launch activity gives null here, so addFlags
								// throws and the catch below logs it.
								Intent launchApp = context.getPackageManager().getLaunchIntentForPackage(autoRunApp);
								launchApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								launchApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(launchApp);
							}else{
								Log.v("plugInApp NOT Between Set Times!");
							}
						}else if (autoRunApp != null && !autoRunApp.equals("nothing")){
								Intent launchApp = context.getPackageManager().getLaunchIntentForPackage(autoRunApp);
								launchApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								launchApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(launchApp);
						}
			}
		}catch(Exception e){
			Log.e("Error auto starting app: "+e);
		}
		// Runs after the power branch and outside its try, so a failed launch does not block the
		// widget redraw.
		if (Intent.ACTION_TIME_TICK.equals(action)) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			new DigitalAppWidgetProvider().onUpdate(context, manager,
					manager.getAppWidgetIds(new ComponentName(context, DigitalAppWidgetProvider.class)));
		}
	}
}
