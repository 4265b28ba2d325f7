package com.vp.alarmClockPlusDock;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

/**
 * Thin wrapper of TextToSpeech. Loading this class fails where the platform has no TextToSpeech,
 * so callers test for it once through checkAvailable().
 */
public class WrapTTS {
	private final TextToSpeech mTts;

	static {
		try {
			// Loading by name makes a missing TextToSpeech fail here, in the static initializer,
			// rather than at first use.
			Class.forName("android.speech.tts.TextToSpeech");
		} catch (Exception ex) {
			// The checked exception is rethrown unchecked, so the first touch of WrapTTS ends in
			// ExceptionInInitializerError. checkAvailable() relies on this.
			throw new RuntimeException(ex);
		}
	}

	/** Does nothing; calling it loads the class, which throws without TextToSpeech. */
	public static void checkAvailable() {
	}

	public interface OnInitListener {
		void onInit(int status);
	}

	public WrapTTS(Context context, final OnInitListener listener) {
		// The platform callback is forwarded unchanged, so the status values are TextToSpeech's
		// own. A null listener fails only when init completes, not here.
		mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			public void onInit(int status) {
				listener.onInit(status);
			}
		});
	}

	public int speak(String text, int queueMode, HashMap<String, String> params) {
		return mTts.speak(text, queueMode, params);
	}

	public boolean isSpeaking() {
		return mTts.isSpeaking();
	}

	public int setLanguage(Locale locale) {
		return mTts.setLanguage(locale);
	}

	public void shutdown() {
		mTts.shutdown();
	}
}
