/*
 * Opens the baby and bags scanners in turn and checks that each put exactly one view in its banner
 * slot. It then matches the EasyTracker log lines against the expected start and stop order.
 */
package com.quavitec.xray.scan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Both scanners fill their banner slot and report their start and stop to the tracker. */
@RunWith(RobolectricTestRunner.class)
public class AnunciosTest {

	@Test
	public void eachScannerShowsTheBannerAndReportsStartAndStop() {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		List<String> expected = new ArrayList<>();
		for (Class<? extends Activity> scanner : List.of(Baby_Activity.class, Bags_Activity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(scanner).setup();
			LinearLayout banner = controller.get().findViewById(R.id.hueco_banner);
			assertEquals(1, banner.getChildCount());
			// Pausing and stopping ends each scanner before the next is built, so the log must
			// read start then stop for each scanner, in loop order.
			controller.pause().stop();
			expected.add("start " + scanner.getSimpleName());
			expected.add("stop " + scanner.getSimpleName());
		}
		List<String> reported = new ArrayList<>();
		// EasyTracker logs the activity's local class name, and the test expects that to equal the
		// simple class name.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
			reported.add(item.msg);
		assertEquals(expected, reported);
	}
}
