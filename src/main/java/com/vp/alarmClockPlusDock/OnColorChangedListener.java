/*
 * Callback interface with two methods, each given the source view and an int color.
 */
package com.vp.alarmClockPlusDock;

import android.view.View;

public interface OnColorChangedListener {
	public void onColorChanged(View v, int color);
	public void onColorPicked(View v, int color);
}
