package com.vp.alarmClockPlusDock;

/**
 * Hands messages to android.util.Log under the app's tag.
 */
public class Log {
	/**
	 * The tag for every message sent through this class.
	 */
	static final String TAG = "AlarmClockPlusDock";

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void v(String msg) {
		android.util.Log.v(TAG, msg);
	}
}
