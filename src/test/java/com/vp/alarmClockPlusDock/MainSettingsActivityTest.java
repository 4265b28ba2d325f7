/*
 * Drives MainSettingsActivity through Robolectric and the Clicks helper, which is called with the
 * titles the screen shows. The tests check that each menu entry starts its screen and that the
 * permission fix requests phone state and opens the write-settings screen. They follow an external
 * widget, picked through AppWidgetManager, into the WidgInfo table, through a later activity start
 * and out again when the option is switched off. They also check that dependent options enable and
 * disable with their switches. FreeingHost replaces the AppWidgetHost shadow in one test and
 * records freed ids in a static list.
 */
package com.vp.alarmClockPlusDock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsActivityTest {
	/**
	 * Each call builds a new activity. The second start in pickedWidgetIsStoredRestoredAndRemoved
	 * sees the row stored by the first only because both read the app's content provider.
	 */
	private MainSettingsActivity start() {
		return Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
	}

	@Test
	public void opensFromTheLaunchIntentAndEachEntryStartsItsScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.vp.alarmClockPlusDock");
		// Confirms that the manifest routes the launcher to this activity before the activity is
		// built with that same intent.
		assertEquals(MainSettingsActivity.class.getName(), launch.getComponent().getClassName());
		MainSettingsActivity activity = Robolectric.buildActivity(MainSettingsActivity.class, launch).setup().get();
		// Each row pairs an entry title, which must match the shown text exactly, with the
		// activity class its click must start.
		Object[][] entries = {
				{ "Alarm Clock Settings", SettingsActivity.class },
				{ "New alarm defaults", SetDefaultAlarm.class },
				{ "New nap defaults", SetNapAlarm.class },
				{ "Hourly Chime Settings", HourlySettingsActivity.class },
				{ "Buttons & Auto Launch Settings", DockSettingsActivity.class },
				{ "Customize colors & fonts", DisplaySettingsActivity.class },
				{ "Backup / Restore", BackupRestoreActivity.class },
				{ "About application", VerInfoActivity.class } };
		for (Object[] entry : entries) {
			Clicks.click(activity, (String) entry[0]);
			// Takes the click's intent off the shadow's record, so each loop pass reads only what
			// its own click started.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
			// resolveActivity confirms that the target is declared in the manifest. A class that
			// exists but is not registered fails here.
			assertTrue(activity.getPackageManager().resolveActivity(started, 0) != null);
		}

		Clicks.click(activity, "Fix Permissions");
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(activity).getNextStartedActivity(); // the permission request, started last
		// With the permission request taken off, the remaining intent is the write-settings
		// screen, so this single click starts two activities.
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	/** Keeps the widget ids that the app frees. */
	@Implements(AppWidgetHost.class)
	public static class FreeingHost extends ShadowAppWidgetHost {
		/**
		 * Static, so every host instance adds to the same list. The test clears it just before the
		 * switch-off it checks, which keeps ids freed earlier out of the comparison.
		 */
		static final List<Integer> freed = new ArrayList<Integer>();

		/**
		 * Records the id in place of the shadow's own handling of the delete.
		 */
		@Implementation
		protected void deleteAppWidgetId(int appWidgetId) {
			freed.add(appWidgetId);
		}
	}

	/**
	 * Counts the rows in the WidgInfo table through the app's content resolver. The cursor is
	 * closed in finally even if getCount throws.
	 */
	private int storedWidgets(Activity activity) {
		Cursor c = activity.getContentResolver().query(WidgInfo.WidgTable.CONTENT_URI, new String[] { "id", "width" }, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	@Config(shadows = FreeingHost.class)
	public void pickedWidgetIsStoredRestoredAndRemoved() {
		MainSettingsActivity activity = start();
		Clicks.click(activity, "Use external widget");
		// The host's next allocated id will be 7, and the pick intent must carry that id.
		shadowOf(activity.getAppWidgetHost()).setAppWidgetIdToAllocate(7);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(activity, DigitalAppWidgetProvider.class);
		// 146 and 72 are the values later expected in the stored row's width and height columns.
		info.minWidth = 146;
		info.minHeight = 72;
		shadowOf(AppWidgetManager.getInstance(activity)).addBoundWidget(7, info);

		Clicks.click(activity, "Pick widget");
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		assertEquals(7, pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// Returns RESULT_OK with id 7 as the system picker would. The activity's result handling
		// then writes the row read below.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));

		Cursor c = activity.getContentResolver().query(WidgInfo.WidgTable.CONTENT_URI, new String[] { "id", "width", "height" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(7, c.getInt(0));
		assertEquals(146, c.getInt(1));
		assertEquals(72, c.getInt(2));
		c.close();

		// The next start restores it; switching the option off there removes it again.
		MainSettingsActivity next = start();
		assertEquals(1, storedWidgets(next));
		// Clearing here means the comparison below sees only ids freed by the switch-off.
		FreeingHost.freed.clear();
		Clicks.click(next, "Use external widget");
		assertEquals(0, storedWidgets(next));
		// Switching the option off frees id 7 through the host, once, and deletes its row.
		assertEquals(Arrays.asList(7), FreeingHost.freed);
	}

	@Test
	public void noWidgetChoiceStoresNothing() {
		MainSettingsActivity activity = start();
		Clicks.click(activity, "Use external widget");
		Clicks.click(activity, "Pick widget");
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The result carries a "custom_widget" extra and no widget id, and the test expects no row
		// for it.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("custom_widget", "search_widget"));
		assertEquals(0, storedWidgets(activity));
	}

	@Test
	public void optionsFollowTheWidgetAndDeskClockSwitches() {
		MainSettingsActivity activity = start();
		// Out of the box, the widget switch is off: Pick widget is disabled and Show weather is
		// enabled.
		assertFalse(Clicks.byTitle(activity, "Pick widget").isEnabled());
		assertTrue(Clicks.byTitle(activity, "Show weather").isEnabled());

		Clicks.click(activity, "Use external widget");
		assertTrue(Clicks.byTitle(activity, "Pick widget").isEnabled());
		// Turning the widget on flips both options and also unchecks Show weather.
		assertFalse(Clicks.byTitle(activity, "Show weather").isEnabled());
		assertFalse(((android.preference.CheckBoxPreference) Clicks.byTitle(activity, "Show weather")).isChecked());

		// Disabling the desk clock disables all eight listed options, including the widget switch
		// itself.
		Clicks.click(activity, "Disable desk clock");
		for (String title : new String[] { "Use external widget", "Pick widget", "Show weather", "Customize colors & fonts",
				"Force convert temperature", "Show date", "Screensaver timeout", "Hardware Dim" }) {
			assertFalse(title, Clicks.byTitle(activity, title).isEnabled());
		}

		Clicks.click(activity, "Disable desk clock");
		// A second click re-enables the desk-clock options.
		assertTrue(Clicks.byTitle(activity, "Use external widget").isEnabled());
		assertTrue(Clicks.byTitle(activity, "Show date").isEnabled());
		// the widget branch decides these two
		assertTrue(Clicks.byTitle(activity, "Pick widget").isEnabled());
		assertFalse(Clicks.byTitle(activity, "Show weather").isEnabled());
	}
}
