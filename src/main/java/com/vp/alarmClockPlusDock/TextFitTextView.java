/*
 * Draws a TextView whose text size comes from user preferences, chosen by screen orientation and
 * by whether the view is in screen-saver mode. When fitting is on, each onDraw reads the matching
 * stored size string and applies it with setTextSize.
 */
package com.vp.alarmClockPlusDock;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextFitTextView extends TextView {
	 static final String TAG = "TextFitTextView";
	
	/**
	 * When false, onDraw leaves the text size untouched.
	 */
	boolean fit = true;
	/**
	 * Selects the Saver size keys instead of the Normal ones.
	 */
	boolean screenSaver = false;
	
	public boolean isScreenSaver() {
		return screenSaver;
	}

	public void setScreenSaver(boolean screenSaver) {
		this.screenSaver = screenSaver;
	}

	public void setFitTextToBox(Boolean fitText) {
		this.fit = fitText;
    }
	
	public TextFitTextView(Context context) {
		super(context);
	}

	public TextFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);           
        if (fit) {
	        _shrinkToFit();       
        }
    }
	
    protected void _shrinkToFit( ) {
    	// Fallback kept if a stored value is not a valid integer; setTextSize(float) takes scaled
    	// pixels, so 100 means 100sp.
    	int textSize = 100;
    	
    	int orientation = this.getResources().getConfiguration().orientation;
    	
    	try {
    		if (!screenSaver)
    		{
	    		// Portrait uses the tall key and any other orientation uses the wide key.
	    		if (orientation == Configuration.ORIENTATION_PORTRAIT)
	    			textSize = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("tallNormal_size", "100"));
	    		else
	    			textSize= Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("wideNormal_size", "100"));
    		} else {
	    		if (orientation == Configuration.ORIENTATION_PORTRAIT)
	    			textSize = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("tallSaver_size", "100"));
	    		else
	    			textSize= Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("wideSaver_size", "100"));
    		}
    	} catch (Exception e) {}
    	
		setTextSize(textSize);
    }
}
