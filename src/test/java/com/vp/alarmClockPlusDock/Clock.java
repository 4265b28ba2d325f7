package com.vp.alarmClockPlusDock;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Test helper: the app reads the wall clock through Calendar, so a test sets the local time of day
 * by choosing the default time zone's offset.
 */
final class Clock {
	private static final TimeZone ORIGINAL = TimeZone.getDefault();

	private Clock() {
	}

	/** Makes the local time hour:minute (plus the seconds of the current minute). */
	static void set(int hour, int minute) {
		// UTC 10:20 is minute 620; set(12, 30) gives 750 − 620 = 130 min, a +2:10 offset. The
		// offset stays within ±1439 minutes.
		long utcMinuteOfDay = System.currentTimeMillis() / 60000 % 1440;
		TimeZone.setDefault(new SimpleTimeZone((int) (hour * 60 + minute - utcMinuteOfDay) * 60000, "Test"));
	}

	static void reset() {
		TimeZone.setDefault(ORIGINAL);
	}
}
