/*
 * Posts and removes the notification shown while the hourly chime sounds. Both calls use one fixed
 * id, so posting again replaces the earlier notification and clearNotifications removes it.
 */
package com.vp.alarmClockPlusDock;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The notification shown while the hourly chime sounds.
 */
public class ChimeNotifications {
	private static final int CHIME_NOTIFICATION_ID = 1;

	/**
	 * Notification.Builder(Context) is deprecated on newer API levels; the warning is suppressed.
	 */
	@SuppressWarnings("deprecation")
	public static void showChimeNotification(Context context) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
				.setContentTitle("Hourly chime")
				.setContentText("The hourly chime is sounding")
				.build();
		getManager(context).notify(CHIME_NOTIFICATION_ID, notification);
	}

	public static void clearNotifications(Context context) {
		getManager(context).cancel(CHIME_NOTIFICATION_ID);
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
