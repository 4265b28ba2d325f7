/*
 * Draws every placed clock widget with the current time and keeps them updating. Each update
 * starts DigitalAppWidgetService, which registers a receiver for minute ticks, and that receiver
 * calls onUpdate again with all widget ids. onEnabled and onDisabled turn the manifest receiver
 * for power events on with the first widget and off with the last.
 */
package com.vp.alarmClockPlusDock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

public class DigitalAppWidgetProvider extends AppWidgetProvider {

	private static final String TAG = "DigitalAppWidgetProvider";

	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.d(TAG, "onUpdate");
		// An empty id array updates nothing and starts no service.
		final int N = appWidgetIds.length;
		for (int i=0; i<N; i++){
			int widgetId= appWidgetIds[i];
			 Calendar calendar = Calendar.getInstance();
			 calendar.setTimeInMillis(System.currentTimeMillis());
			 // Two-digit hour and minute, e.g. 21:07 for 9:07 PM.
			 CharSequence timeText = DateFormat.format("kk:mm", calendar);
				RemoteViews updateViews = new RemoteViews(context.getPackageName(),
						R.layout.digital_appwidget);
				updateViews.setTextViewText(R.id.timeDisplay,
timeText);
				System.out.println("blah! updating!!!!!!!!!");
				// This runs once per widget on every update; repeat starts of a running service
				// reach only its onStart, so onCreate registers the tick receiver once.
				context.startService(new Intent(context, DigitalAppWidgetService.class));
				// The views are built fresh each time, so only the time text set above is pushed.
				appWidgetManager.updateAppWidget(widgetId, updateViews);
		}
		
	}

	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(TAG, "onDeleted");

		final int N=appWidgetIds.length;
		for (int i=0;i<N;i++) {
			
		}
	}

	public void onEnabled(Context context) {
		Log.d(TAG, "onEnabled");
		PackageManager pm = context.getPackageManager();
		// The power receiver is enabled with the first widget and disabled with the last.
		pm.setComponentEnabledSetting(new ComponentName("com.vp.alarmClockPlusDock", 
				"com.vp.alarmClockPlusDock.DigitalAppWidgetReceiver"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	public void onDisabled(Context context) {
		Log.d(TAG, "onDisabled");
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName("com.vp.alarmClockPlusDock", 
				"com.vp.alarmClockPlusDock.DigitalAppWidgetReceiver"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

	}

}
