/*
 * Tests the dock features: the digital clock widget and its service, launching a chosen app when
 * power is connected inside a time window, and the size of the tall clock text. Clock.set fakes
 * the local time and tearDown restores the zone. plugInAt sends the power connected broadcast at
 * hour:30 and returns the next started activity or null, and clockSize builds AlarmClock and draws
 * its clock view so the fitted text size can be read.
 */
package com.vp.alarmClockPlusDock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DockTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@After
	public void tearDown() {
		Clock.reset();
	}

	@Test
	public void widgetShowsTheTimeAndStartsItsService() {
		Clock.set(14, 30);
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Creating the widget runs its provider, which shows 14:30 in 24 hour form and starts
		// DigitalAppWidgetService.
		int id = shadowOf(widgets).createWidget(DigitalAppWidgetProvider.class, R.layout.digital_appwidget);
		assertEquals("14:30", ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.timeDisplay)).getText().toString());
		assertEquals(DigitalAppWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// each minute tick redraws the clock
		Robolectric.buildService(DigitalAppWidgetService.class).create();
		// The service created above hears the minute tick; after the faked time moves to 14:31,
		// the widget must show the new minute.
		Clock.set(14, 31);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
		assertEquals("14:31", ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.timeDisplay)).getText().toString());

		ComponentName receiver = new ComponentName(app, DigitalAppWidgetReceiver.class);
		// Enabling the widget provider turns on the DigitalAppWidgetReceiver component and
		// disabling it turns the component off.
		shadowOf(widgets).getAppWidgetProviderFor(id).onEnabled(app);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		shadowOf(widgets).getAppWidgetProviderFor(id).onDisabled(app);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
	}

	/** Plugs the phone in at hour:30; gives the activity that was launched, if any. */
	private Intent plugInAt(int hour) {
		Clock.set(hour, 30);
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void powerLaunchesTheChosenAppInsideTheWindowOnly() {
		// With no app chosen, plugging in at 20:30 launches nothing even though it is inside the
		// default window.
		assertNull(plugInAt(20));

		DockSettingsActivity settings = Robolectric.buildActivity(DockSettingsActivity.class).setup().get();
		ListPreference autoRun = (ListPreference) settings.findPreference("auto_run_app");
		// The list of apps to run starts with the value "nothing", ahead of the installed
		// packages.
		assertEquals("nothing", autoRun.getEntryValues()[0]);
		Clicks.choose(settings, "auto_run_app", app.getPackageName());
		assertEquals(app.getString(R.string.app_name), autoRun.getSummary());

		// by default 19:00 to 01:00, across midnight
		Intent launched = plugInAt(20);
		assertEquals(MainSettingsActivity.class.getName(), launched.getComponent().getClassName());
		// A launch from a broadcast has no activity to start from, so Android requires
		// FLAG_ACTIVITY_NEW_TASK on the intent.
		assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// 0:30 is inside the default 19:00 to 1:00 window, while 1:30 and 12:30 are outside it.
		assertTrue(plugInAt(0) != null);
		assertNull(plugInAt(1));
		assertNull(plugInAt(12));

		prefs.edit().putInt("plugInStartHour", 8).putInt("plugInStopHour", 17).commit();
		// With the window 8:00 to 17:00, 9:30 launches and 18:30 does not.
		assertTrue(plugInAt(9) != null);
		assertNull(plugInAt(18));
		// start minute after stop minute in one hour: the window wraps around the day
		prefs.edit().putInt("plugInStartHour", 12).putInt("plugInStartMinute", 50).putInt("plugInStopHour", 12)
				.putInt("plugInStopMinute", 10).commit();
		// With start 12:50 and stop 12:10 only 12:10 to 12:50 is excluded, so 15:30 launches and
		// 12:30 does not.
		assertTrue(plugInAt(15) != null);
		assertNull(plugInAt(12));

		// With the window switched off, plugging in launches the app at any hour, even 18:30.
		prefs.edit().putBoolean("use_plugInTimes", false).commit();
		assertTrue(plugInAt(18) != null);
	}

	private void setTallSize(DisplaySettingsActivity settings, int size, int button) {
		Clicks.click(settings, "Clock size, tall");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setProgress(size);
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private float clockSize() {
		TextFitTextView clock = (TextFitTextView) Robolectric.buildActivity(AlarmClock.class).setup().get().findViewById(R.id.clockText);
		// The view fits its text when drawn, so it is drawn into a small bitmap before the size is
		// read.
		clock.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		return clock.getTextSize();
	}

	@Test
	public void sizeSavedWithOkBecomesTheClockSize() {
		assertEquals(100f, clockSize(), 0.1f);
		DisplaySettingsActivity settings = Robolectric.buildActivity(DisplaySettingsActivity.class).setup().get();
		// The default size is 100; OK with 150 stores the string "150", and Cancel with 50 leaves
		// both the stored value and the clock at 150.
		setTallSize(settings, 150, DialogInterface.BUTTON_POSITIVE);
		assertEquals(150f, clockSize(), 0.1f);
		setTallSize(settings, 50, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("150", prefs.getString("tallNormal_size", null));
		assertEquals(150f, clockSize(), 0.1f);
	}
}
