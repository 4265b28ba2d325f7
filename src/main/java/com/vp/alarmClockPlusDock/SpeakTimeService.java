/*
 * Speaks the current time with text-to-speech and then stops itself. Each start (onStart through
 * handleStart, or onStartCommand) registers a call-state listener, records the current call state,
 * and quits at once unless the phone is idle. Otherwise it snapshots the time into mCalendar and
 * creates a speech engine. The engine's onInit callback builds the sentence from mCalendar, speaks
 * it and posts a message that stops the service 15 seconds later. A later change to a different
 * non-idle call state also stops it, and onDestroy unregisters the listener and shuts down speech
 * and playback.
 */
package com.vp.alarmClockPlusDock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public class SpeakTimeService extends Service implements WrapTTS.OnInitListener, MediaPlayer.OnCompletionListener {
	/**
	 * speak, onInit and stopSpeech do nothing while this is false.
	 */
	private static boolean mTTSClassAvailable = false;	//default to false

	static {
		// check that WrapTTS is available before we try to use it
		try {
			WrapTTS.checkAvailable();
			mTTSClassAvailable = true;
		} catch( Throwable t ) {
			mTTSClassAvailable = false;
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		handleStart(intent, startId);
	}

	public void handleStart(Intent intent, int startId) {
		mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// The listener compares against this value, so a callback that repeats the starting state
		// does not stop the service.
		mInitialCallState = mTelephonyManager.getCallState();
		
	    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);		
		audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// A ringing or active call ends the service before anything is spoken.
		if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			stopSelf();
			return;
		}
		setDateFormat();
		// updateTime must run before speak, because onInit reads mCalendar once the engine is
		// ready.
		updateTime();		
		speak();
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		mInitialCallState = mTelephonyManager.getCallState();
		
	    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);		
		audioManager.getStreamVolume(AudioManager.STREAM_RING);
		if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			stopSelf();
			return START_NOT_STICKY;
		}
		setDateFormat();
		updateTime();	
    	speak();
    	return START_NOT_STICKY;
	}
	
    @Override
    public void onDestroy() {
    	try {
	    	// LISTEN_NONE unregisters the call state listener; the surrounding catch lets
	    	// super.onDestroy always run.
	    	mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			stopSpeech();
			stopMediaPlayer();
    	} catch (Exception e) {}
    	Log.i("AlarmClockPlusDock", "Stopping chime service.");
        super.onDestroy();
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		// We don't provide binding, so return null
		return null;
	}
	
	private void updateTime() {
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
	}

	private void setDateFormat() {
	}
	private Calendar mCalendar;
	/**
	 * Static, so it is shared by every instance; onCompletion and stopMediaPlayer release it and
	 * reset it to null.
	 */
	public static MediaPlayer mMediaPlayer = null;
	
	private TelephonyManager mTelephonyManager;
	private int mInitialCallState;
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String ignored) {
			// Stops only on a change into a ringing or off-hook state that differs from the state
			// recorded at start.
			if (state != TelephonyManager.CALL_STATE_IDLE && state != mInitialCallState) {
				stopSelf();
			}
		}
	};
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Only the player currently held in mMediaPlayer is released, and releasing it also ends
		// the service.
		if (mMediaPlayer == mp) {
			mp.stop();
			mp.release();
			mMediaPlayer = null;
			stopSelf();
		}
	}
	
	private void stopMediaPlayer() {
		try {
			if (mMediaPlayer!=null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Static, so one engine outlives a single start.
	 */
	public static WrapTTS tts;
	
	private void speak() {
		try {
			if ( mTTSClassAvailable ) {
				// An engine that is still speaking is kept and no new one is created, so no second
				// onInit fires; an idle engine is shut down and replaced so a fresh onInit speaks
				// the time.
				if (tts==null)
					tts = new WrapTTS(this, this);
				else if (!tts.isSpeaking()) {
					tts.shutdown();
					tts = new WrapTTS(this, this);
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Message code 1 is the delayed stop posted by onInit; other codes are ignored.
	 */
	private final Handler mHandy = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					stopSelf();
				default:
					break;
			}
		}
	};
	
	public void onInit(int status) {
		try {
			if ( mTTSClassAvailable ) {
				Locale locale = new Locale("en","","");
				tts.setLanguage(locale);
				Log.e("Alarm Clock Plus", "Trying to speak time!");
				
				// HOUR runs from 0 to 11, so noon and midnight read 0 and are spoken as 12; at
				// 12:30 PM the sentence is "The time is. 12. 30. P. M.".
				int hour = mCalendar.get(Calendar.HOUR);
				
				if (hour == 0) {
					hour=12;
				}
				
				int minutes = mCalendar.get(Calendar.MINUTE);
				
				String minutePrefix = "";
				// Minute 0 leaves minutePrefix empty, so 7:00 PM is spoken as "The time is. 7. P. M."
				// and 7:05 as "7. 05. P. M.".
				if (minutes > 0 && minutes < 10) {
					minutePrefix = "0"+minutes+". ";
				}
				else if (minutes > 9) {
					minutePrefix = minutes+". ";
				}
				
				String amPm;
				if (mCalendar.get(Calendar.AM_PM) == Calendar.AM)
					amPm = "A. M.";
				else
					amPm = "P. M.";		
				
				// For 9:41 AM the text is "The time is. 9. 41. A. M."; queue mode 0 and null
				// parameters are passed straight to the wrapper.
				tts.speak("The time is. "+hour+". "+minutePrefix+amPm,
						0, 
						null);
				// The stop fires 15 seconds (15 times 1000 ms) after speaking starts whether or
				// not speech has finished, which bounds the service's lifetime.
				mHandy.sendMessageDelayed(Message.obtain(mHandy, 1), 15l * 1000); 
			}
		} catch (Exception e) {
			Log.e("Alarm Clock Plus", "exception = "+e);
		}
	}
	
	public static void stopSpeech() {
		try {
			// Static and guarded, so it can be called when no engine has been created.
			if ( mTTSClassAvailable && tts != null ) {
				tts.shutdown();
			}
		} catch (Exception e) {}
	}
}
