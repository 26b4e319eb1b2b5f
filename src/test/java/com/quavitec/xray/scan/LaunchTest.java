/*
 * Starts the app through the launch intent the package manager reports and checks that it lands on
 * Principal_Activity. It then presses each home button and checks which scanner opens, with what
 * bag extra, and that the scanner stays open.
 */
package com.quavitec.xray.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does, then opens each scanner from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensHomeWhoseButtonsOpenEachScanner() throws Exception {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is loaded by the name in the intent, so the test follows the manifest
		// rather than naming the home class.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals(Principal_Activity.class, home.getClass());

		int[] buttons = {R.id.b_baby, R.id.b_bag1, R.id.b_bag2, R.id.b_bag3, R.id.b_bag4};
		for (int bag = 0; bag < buttons.length; bag++) {
			home.findViewById(buttons[bag]).performClick();
			Intent opened = shadowOf(home).getNextStartedActivity();
			Class<? extends Activity> scanner = bag == 0 ? Baby_Activity.class : Bags_Activity.class;
			assertEquals(scanner.getName(), opened.getComponent().getClassName());
			// Index 0 is the baby button, which sends no bag, so the default -1 comes back;
			// buttons 1 to 4 must send bags 1 to 4.
			assertEquals(bag == 0 ? -1 : bag, opened.getIntExtra("bag", -1));
			assertFalse(Robolectric.buildActivity(scanner, opened).setup().get().isFinishing());
		}
	}
}
