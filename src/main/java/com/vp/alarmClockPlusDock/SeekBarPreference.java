/*
 * A dialog preference that edits an integer from 0 to 250, stored as a string under the preference
 * key, with 100 as the default. onPrepareDialogBuilder builds the dialog view in code, seeds the
 * bar from the stored value, and tracks every move in curValue. Reset puts the value back to 100.
 * onDialogClosed writes curValue only when the dialog closes with a positive result, so cancelling
 * leaves the stored value unchanged.
 */
package com.vp.alarmClockPlusDock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference {
	private Context context;
	private SeekBar mySeekBar;
	private TextView curValTextView;
	private TextView defValTextView;
	private Button resetButton;
	/**
	 * The value shown in the dialog and written on a positive close. It is set from the stored
	 * value, from bar moves and from Reset.
	 */
	private int curValue;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setMinimumWidth(400);
		layout.setPadding(20, 20, 20, 20);

		mySeekBar = new SeekBar(context);
		mySeekBar.setMax(250);
		int tempVal;
		try{
			// A missing key reads as "100". A non-numeric string or a non-string value throws,
			// which the catch turns into 100.
			tempVal = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getKey(), "100"));
		}catch(Exception ex){
			tempVal = 100;
		}
		mySeekBar.setProgress(tempVal);
		// The listener is attached only after setProgress, so curValue is set here directly.
		// setProgress clamps to 250, but curValue keeps the parsed number: a stored 300 shows the
		// bar at 250 and is saved back as 300 if OK is pressed without moving the bar.
		curValue = tempVal;
		mySeekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar mySeekBar, int progress, boolean arg2) {
				// curValTextView is assigned further down, but this callback only fires when the
				// user moves the bar in the shown dialog, so it is set by then.
				curValTextView.setText("Current Value = " + progress);
				curValue = progress;
			}
			public void onStartTrackingTouch(SeekBar arg0) {		
			}
			public void onStopTrackingTouch(SeekBar seekBar) {	
			}
		});		
		layout.addView(mySeekBar);

		curValTextView = new TextView(context);
		curValTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		curValTextView.setText("Current Value = " + tempVal);
		layout.addView(curValTextView);
		
		//Empty line below the current value
		defValTextView = new TextView(context);
		defValTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		defValTextView.setText("\n");
		layout.addView(defValTextView);

		resetButton = new Button(context);
		resetButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		resetButton.setText("Reset");
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setProgress may also fire onProgressChanged, which writes the same 100 and
				// label.
				curValue = 100;
				mySeekBar.setProgress(100);
				curValTextView.setText("Current Value = 100");				
			}

		});
		layout.addView(resetButton);
		builder.setView(layout);
		super.onPrepareDialogBuilder(builder);
	}	

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			SharedPreferences.Editor editor = getEditor();
			// The value is written as a string to match the getString read above.
			editor.putString(getKey(), curValue + "");
			editor.commit();
		}
		
	}
}
