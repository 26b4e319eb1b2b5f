/*
 * Drives the baby scanner from the home screen's baby button, and the setup checks that the camera
 * previews onto the surface view. Each test then presses scan, presses back, or leaves in
 * mid-scan, and checks views, camera state and that home is started. Time is moved by idling
 * Robolectric's main looper, so delays are tested at fixed points: hidden at 3.5 s, shown by 4.8
 * s.
 */
package com.quavitec.xray.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BabyScanTest {
	private ActivityController<Baby_Activity> controller;
	private Baby_Activity baby;
	private Camera camera;

	@Before
	public void openFromHome() {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		Principal_Activity home = Robolectric.buildActivity(Principal_Activity.class).setup().get();
		home.findViewById(R.id.b_baby).performClick();
		controller = Robolectric.buildActivity(Baby_Activity.class, shadowOf(home).getNextStartedActivity()).setup();
		baby = controller.get();
		// The camera is read from the private field by reflection so that its shadow can report
		// whether it previews or was released.
		camera = ReflectionHelpers.getField(baby, "camera");
		SurfaceView surface = baby.findViewById(R.id.surfaceView);
		assertEquals(surface.getHolder(), shadowOf(camera).getPreviewDisplay());
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void scanShowsTheEchoResultAndTheNextPressGoesHome() {
		baby.findViewById(R.id.f_boton).performClick();
		assertTrue(shadowOf(camera).isReleased());
		// The echo is still hidden 3.5 s after the press; the next 1.3 s, 4.8 s in all, must
		// reveal it with its animation running.
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		ImageView echo = baby.findViewById(R.id.iv_marco);
		assertEquals(View.INVISIBLE, echo.getVisibility());

		ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, echo.getVisibility());
		assertTrue(((AnimationDrawable) echo.getDrawable()).isRunning());
		ImageView status = baby.findViewById(R.id.iv_estado);
		assertEquals(R.drawable.playing, shadowOf(status.getDrawable()).getCreatedFromResId());
		// Once the result shows, both buttons carry the home image, and f_botonaco leads home.
		for (int button : new int[] {R.id.f_boton, R.id.f_botonaco})
			assertEquals(R.drawable.boton_home, shadowOf(baby.findViewById(button).getBackground()).getCreatedFromResId());

		baby.findViewById(R.id.f_botonaco).performClick();
		assertHomeOpened();
	}

	@Test
	public void leavingWhileProcessingDoesNotCrash() {
		baby.findViewById(R.id.f_boton).performClick();
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		// The second press comes while the echo is still pending. The activity is then destroyed
		// and the looper idled past the reveal time, and none of this may throw.
		baby.findViewById(R.id.f_boton).performClick();
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
		assertHomeOpened();
	}

	@Test
	public void backBeforeScanReleasesCameraAndGoesHome() {
		baby.onBackPressed();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(shadowOf(camera).isPreviewing());
		assertHomeOpened();
	}

	/**
	 * Home counts as opened only if the next started activity is Principal_Activity and the
	 * scanner is finishing.
	 */
	private void assertHomeOpened() {
		Intent next = shadowOf(baby).getNextStartedActivity();
		assertEquals(Principal_Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(baby.isFinishing());
	}
}
