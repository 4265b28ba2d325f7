/*
 * Holds a DigitalAppWidgetReceiver registered for minute ticks for as long as it runs, so the
 * widgets redraw every minute. DigitalAppWidgetProvider starts it on each update; onStart only
 * logs.
 */
package com.vp.alarmClockPlusDock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class DigitalAppWidgetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static final String LOGGING_TAG="MyDemo";

	private BroadcastReceiver receiver;
	  
	  @Override
	  public void onStart(Intent intent, int startId) {
	    super.onStart(intent, startId);

	    Log.v(LOGGING_TAG, "DemoService.onStart()");
	  }
	  
	  @Override
	  public void onCreate() {
	    super.onCreate();

	    Log.v(LOGGING_TAG, "DemoService.onCreate()");

	    receiver=new DigitalAppWidgetReceiver();

	    // The receiver stays registered for the life of the service; each tick redraws the widgets.
	    registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	  }

	  @Override
	  public void onDestroy() {
	    // The receiver created in onCreate is unregistered here, so ticks stop reaching it once
	    // the service is destroyed.
	    unregisterReceiver(receiver);
	    super.onDestroy();
	  }
	  
}
