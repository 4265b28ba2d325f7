/*
 * Shows a look-alike of the alarm alert screen in which the buttons and the handled keys only
 * close the activity. onCreate reads the language, orientation and key-behavior preferences plus
 * the useMathAlert extra, and sets window flags so the screen can appear over the lock screen. It
 * then calls updateLayout, which inflates the layout chosen by inflateView, wires snooze and
 * dismiss to finish, and fills in a fixed math problem that is visible only in math mode.
 * onConfigurationChanged reapplies the language and rebuilds the view through the same path.
 */
package com.vp.alarmClockPlusDock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class PreviewAlarmAlert extends Activity {
	
	private int mVolumeBehavior;	
	private int mEnterBehavior;
	private boolean useMath;
	private static TextView mathProblem;
	
    /**
     * Key-behavior defaults are strings because the preferences store strings, which are parsed in
     * onCreate.
     */
    private static final String DEFAULT_VOLUME_BEHAVIOR = "1";
    private static final String DEFAULT_ENTER_BEHAVIOR = "1";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			String acp_language = sharedPrefs.getString("acp_language", "system");
			if(!acp_language.equals("system")){
				Locale locale = new Locale(acp_language); 
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, null);
			}
		}catch(Exception ex){

		}

		Intent intent = getIntent();
		useMath = intent.getBooleanExtra("useMathAlert", false);

		String alertScreenOrientation = PreferenceManager.getDefaultSharedPreferences(this).getString("alert_orientation", "sensor");
		if(alertScreenOrientation.equals("wide")){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);					
		}else if(alertScreenOrientation.equals("tall")){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Unlike the language block, these parses are not inside a try.
		mVolumeBehavior = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("volume_button_setting",DEFAULT_VOLUME_BEHAVIOR));
		mEnterBehavior =Integer.parseInt( PreferenceManager.getDefaultSharedPreferences(this).getString("enter_button_setting",DEFAULT_ENTER_BEHAVIOR));


		// This must run before any setContentView, which is why it comes before updateLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);					

		updateLayout();
	}

	private void setTitle() {
		TextView view = (TextView) findViewById(R.id.alertTitle);
		
		// The title is always this fixed text; no alarm label is read.
		CharSequence label = "Title";
		view.setText(label);
	}
	
	/**
	 * Picks one of four layouts. Without math, big_snooze (default true) chooses
	 * alarm_alert_big_snooze, and alarm_alert_no_math otherwise. With math, small_math_alert
	 * (default false) chooses alarm_alert_small, and alarm_alert otherwise. If reading the
	 * preference fails, the layout for the default value is used. For example, useMath true with
	 * small_math_alert unset gives alarm_alert.
	 */
	protected View inflateView(LayoutInflater inflater) {
	    
	    if(!useMath){
	    	try{
	    		boolean big_snooze = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("big_snooze", true);
	    		if(big_snooze){
	    			return inflater.inflate(R.layout.alarm_alert_big_snooze, null);
	    		}else{
	    			return inflater.inflate(R.layout.alarm_alert_no_math, null);
	    		}	    		
	    	}catch(Exception ex){
	    		return inflater.inflate(R.layout.alarm_alert_big_snooze, null);
	    	}	    	
	    }else{	    	
	    	try{
	    		boolean small_math_alert = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("small_math_alert", false);
	    		if(small_math_alert){
	    			return inflater.inflate(R.layout.alarm_alert_small, null);	
	    		}else{
	    			return inflater.inflate(R.layout.alarm_alert, null);	    			
	    		}
	    	}catch(Exception ex){
	    		return inflater.inflate(R.layout.alarm_alert, null);
	    	}		    	
	    }
	}
	
	
	/**
	 * The view is rebuilt so that listeners and the math text are attached to a fresh layout for
	 * the new configuration.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		try{
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			String acp_language = sharedPrefs.getString("acp_language", "system");
			if(!acp_language.equals("system")){
				Locale locale = new Locale(acp_language); 
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, null);
			}
		}catch(Exception ex){

		}
		updateLayout();
	}
	
	private void updateLayout(){
		LayoutInflater inflater = LayoutInflater.from(this);		
		// Each of the four layouts must contain snooze, dismiss, alertTitle, alertMathProblem and
		// mathLayout, because the lookups below call methods on the results without a null check.
		setContentView(inflateView(inflater));
		

		Button snooze = (Button) findViewById(R.id.snooze);		
		snooze.requestFocus();
		snooze.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View dismiss = findViewById(R.id.dismiss);		
		dismiss.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setTitle();
		
		mathProblem = (TextView)findViewById(R.id.alertMathProblem);
		mathProblem.setTextSize(28);
		mathProblem.setText("1+2+3");
		// In math mode the black background and the math block are shown. In other modes
		// mathLayout is hidden, so it must still exist in those layouts.
		if(useMath){
			findViewById(R.id.entireMathLayout).setBackgroundResource(R.drawable.black_background);
			findViewById(R.id.mathLayout).setVisibility(View.VISIBLE);
		}else{
			View mathLayout = findViewById(R.id.mathLayout);
			mathLayout.setVisibility(View.GONE);
		}
	}


	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Only key-up acts. Key-down of a handled key is consumed by returning true with no
	    // action.
	    boolean buttonPushed = event.getAction() == KeyEvent.ACTION_UP;
		
		int keyCode = event.getKeyCode();
		switch (keyCode) {
			// On back key-up, finish runs and then falls into the enter case, where enter behavior
			// 1 or 2 calls finish again. If the first finish throws, the event goes to the default
			// handling instead.
			case KeyEvent.KEYCODE_BACK:
				if(buttonPushed){
					try{finish();}catch(Exception ex){
						return super.dispatchKeyEvent(event);
					}
				}
				// Back falls through to the enter handling
			case KeyEvent.KEYCODE_ENTER:
				if (buttonPushed) {
					// Behaviors 1 and 2 both finish; any other value consumes the key without
					// closing.
					switch(mEnterBehavior){
					case 1:		
						finish();
						break;
					case 2:
						finish();
						break;
					}
				}				
				return true;
			// Volume, camera and focus keys share the volume behavior setting, with the same 1/2
			// handling as enter.
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume key pushed
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_FOCUS:
				if (buttonPushed) {
					switch(mVolumeBehavior){
					case 1:		
						finish();
						break;
					case 2:
						finish();
						break;
					}
				}				
				return true;
		}
		// Keys not listed above get the default dispatch.
		return super.dispatchKeyEvent(event);
	}
}
