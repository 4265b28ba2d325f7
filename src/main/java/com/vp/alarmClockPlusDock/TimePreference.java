/*
 * A dialog preference that edits an hour and minute with a TimePicker and stores them as two int
 * preferences, key+"Hour" and key+"Minute". The current value is shown as the summary. The XML
 * default "h:mm" is used only for a part that is not yet stored.
 */
package com.vp.alarmClockPlusDock;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A time set through a TimePicker dialog, stored as two ints: the key plus "Hour" and the key plus
 * "Minute". The default value is written as "h:mm".
 */
public class TimePreference extends DialogPreference {
	private TimePicker mPicker;
	private int mHour;
	private int mMinute;

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Example: a default of "7:30" gives 7 and 30 unless stored ints exist. The default must
		// be present and contain a colon.
		String[] time = ((String) defaultValue).split(":");
		mHour = getSharedPreferences().getInt(getKey() + "Hour", Integer.parseInt(time[0]));
		mMinute = getSharedPreferences().getInt(getKey() + "Minute", Integer.parseInt(time[1]));
		showTime();
	}

	@Override
	protected View onCreateDialogView() {
		mPicker = new TimePicker(getContext());
		mPicker.setCurrentHour(mHour);
		mPicker.setCurrentMinute(mMinute);
		return mPicker;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Only OK stores a value; cancelling keeps the previous time.
		if (positiveResult) {
			mHour = mPicker.getCurrentHour();
			mMinute = mPicker.getCurrentMinute();
			getEditor().putInt(getKey() + "Hour", mHour).putInt(getKey() + "Minute", mMinute).commit();
			showTime();
		}
	}

	private void showTime() {
		// For example, hour 7 and minute 5 show "7:05"; Locale.US keeps the digits ASCII.
		setSummary(String.format(Locale.US, "%d:%02d", mHour, mMinute));
	}
}
