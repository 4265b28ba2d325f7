/*
 * Starts the app's launcher activity under Robolectric with native graphics, gathers the texts its
 * window shows and draws the window into a PNG file. The activity class is read from the package
 * manager's launch intent, so the test follows whichever activity the manifest marks as the
 * launcher. collectTexts fills one list, and both the printout and the settings-title check use
 * that list.
 */
package com.vp.alarmClockPlusDock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start driver: starts the package's launch activity as the launcher would, prints the texts
 * it shows and saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void startsTheLauncherActivity() throws Exception {
		// getLaunchIntentForPackage returns null when no activity in the package has the launcher
		// category, and the assertion turns that into a clear failure before getComponent is
		// called.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.vp.alarmClockPlusDock");
		assertNotNull(launch);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup runs the lifecycle through resume and makes the activity visible, so the window is
		// laid out and has a size before it is read and drawn.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("Started " + launcher.getSimpleName() + ", showing:");
		for (String text : texts) {
			System.out.println("  " + text);
		}
		// The text is compared with the string resource rather than a literal, so the check holds
		// for whatever that resource contains.
		assertTrue(texts.contains(activity.getString(R.string.Alarm_Clock_Settings)));

		// The size comes from the laid-out decor view, and createBitmap rejects a zero width or
		// height.
		Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screenshot));
		File png = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 has no effect on the output.
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks the tree depth-first in child-index order, so texts appear in layout order. isShown is
	 * false if the view or any ancestor is hidden, and empty texts are skipped.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
