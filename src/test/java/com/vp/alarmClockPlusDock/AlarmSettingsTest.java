/*
 * Tests the settings screen, the alert options it opens and the alert preview activity. The
 * preview helper builds PreviewAlarmAlert with a useMathAlert extra, and snoozeSize reads the
 * snooze button's text size, which differs between the four layouts the preview can pick. The
 * layouts depend on that extra together with the big_snooze and small_math_alert preferences, so
 * the test writes those before building the previews that must use them.
 */
package com.vp.alarmClockPlusDock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {
	@Test
	public void listChoiceBecomesItsSummary() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("10 min", activity.findPreference("auto_off_time").getSummary());
		// Choosing "30" changes the summary from "10 min" to "30 min" and stores the string "30",
		// not a number.
		Clicks.choose(activity, "auto_off_time", "30");
		assertEquals("30 min", activity.findPreference("auto_off_time").getSummary());
		assertEquals("30", PreferenceManager.getDefaultSharedPreferences(activity).getString("auto_off_time", null));
	}

	@Test
	public void alertOptionsOpenThePreviewWithAndWithoutMath() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Clicks.click(settings, "Alert options");
		Intent alertOptions = shadowOf(settings).getNextStartedActivity();
		assertEquals(AlertSettingsActivity.class.getName(), alertOptions.getComponent().getClassName());

		AlertSettingsActivity options = Robolectric.buildActivity(AlertSettingsActivity.class, alertOptions).setup().get();
		Clicks.click(options, "Preview alert");
		Intent preview = shadowOf(options).getNextStartedActivity();
		assertEquals(PreviewAlarmAlert.class.getName(), preview.getComponent().getClassName());
		// The default passed to getBooleanExtra is the opposite of the expected value, so a
		// missing extra fails the assertion.
		assertFalse(preview.getBooleanExtra("useMathAlert", true));
		Clicks.click(options, "Preview math alert");
		assertTrue(shadowOf(options).getNextStartedActivity().getBooleanExtra("useMathAlert", false));
	}

	private PreviewAlarmAlert preview(boolean useMath) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewAlarmAlert.class).putExtra("useMathAlert", useMath);
		return Robolectric.buildActivity(PreviewAlarmAlert.class, intent).setup().get();
	}

	private float snoozeSize(PreviewAlarmAlert alert) {
		return ((Button) alert.findViewById(R.id.snooze)).getTextSize();
	}

	@Test
	public void previewShowsTheChosenLayout() {
		// With the default preferences the snooze button is 48 without math and 24 with math;
		// after big_snooze is turned off and small_math_alert on, they become 32 and 14.
		assertEquals(48f, snoozeSize(preview(false)), 0.1f);
		PreviewAlarmAlert math = preview(true);
		assertEquals(24f, snoozeSize(math), 0.1f);
		assertEquals(View.VISIBLE, math.findViewById(R.id.mathLayout).getVisibility());
		// The preview always shows the sum "1+2+3" as its math problem.
		assertEquals("1+2+3", ((android.widget.TextView) math.findViewById(R.id.alertMathProblem)).getText().toString());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("big_snooze", false).putBoolean("small_math_alert", true).commit();
		PreviewAlarmAlert noMath = preview(false);
		assertEquals(32f, snoozeSize(noMath), 0.1f);
		assertEquals(View.GONE, noMath.findViewById(R.id.mathLayout).getVisibility());
		assertEquals(14f, snoozeSize(preview(true)), 0.1f);
	}

	@Test
	public void previewClosesOnSnoozeDismissAndKeys() {
		PreviewAlarmAlert alert = preview(false);
		alert.findViewById(R.id.snooze).performClick();
		assertTrue(alert.isFinishing());

		alert = preview(false);
		alert.findViewById(R.id.dismiss).performClick();
		assertTrue(alert.isFinishing());

		// Each key gets a fresh preview, because the previous one has finished.
		for (int key : new int[] { KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_BACK }) {
			alert = preview(false);
			// a key press is taken at once but acts on release
			assertTrue(alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertFalse(alert.isFinishing());
			// The key down is consumed without closing the preview; only the matching key up
			// finishes it.
			assertTrue(alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
			assertTrue(alert.isFinishing());
		}
	}
}
