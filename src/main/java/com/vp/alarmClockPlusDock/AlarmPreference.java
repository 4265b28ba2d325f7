package com.vp.alarmClockPlusDock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.AttributeSet;

/**
 * Holds the alarm's alert URI and shows its title. A click opens the system ringtone picker on the
 * hosting activity with request code 100, which the activity handles in onActivityResult.
 */
public class AlarmPreference extends Preference {
	/**
	 * HourlySettingsActivity uses the same code for its own picker, and its onActivityResult reads
	 * the picked URI from the picker's extra.
	 */
	static final int REQUEST_RINGTONE = 100;

	private Uri mAlert;

	public AlarmPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAlert(Uri alert) {
		mAlert = alert;
		setSummary(title(getContext(), alert));
	}

	public String getAlertString() {
		// An empty string stands for no alert, which title shows as "Silent".
		return mAlert == null ? "" : mAlert.toString();
	}

	/**
	 * The context must be an Activity, or this cast throws.
	 */
	@Override
	protected void onClick() {
		((Activity) getContext()).startActivityForResult(pickerIntent(mAlert), REQUEST_RINGTONE);
	}

	/**
	 * The title of a ringtone or song, or the name of an artist, album or playlist, read from the
	 * URI's provider; "Silent" for none.
	 */
	static CharSequence title(Context context, Uri alert) {
		if (alert == null) {
			return "Silent";
		}
		// Settings URIs such as the default alarm alert get a fixed label and are not queried.
		if (Settings.AUTHORITY.equals(alert.getAuthority())) {
			return "Default alarm sound";
		}
		String mode = MusicUtils.getMusicMode(context, alert);
		// Songs and any other URI read the TITLE column.
		String column = mode.equals("Artist") ? MediaStore.Audio.Artists.ARTIST
				: mode.equals("Album") ? MediaStore.Audio.Albums.ALBUM
				: mode.equals("Playlist") ? MediaStore.Audio.Playlists.NAME : MediaStore.MediaColumns.TITLE;
		try {
			Cursor c = context.getContentResolver().query(alert, new String[] { column }, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						return c.getString(0);
					}
				} finally {
					c.close();
				}
			}
		} catch (RuntimeException e) {
			// a provider that is gone or lacks the column leaves the URI as the title
		}
		// Reached too when the cursor is null or has no rows.
		return alert.toString();
	}

	/** The system's alarm sound picker, with the current alert checked. */
	static Intent pickerIntent(Uri existing) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existing);
		return intent;
	}
}
