/*
 * Drives the bags scanner with a fake camera whose JPEG callback returns a 96x64 two-colour
 * picture made before each test. Tests open the scanner from a home bag button with the back or
 * front camera, acknowledge the notice and press scan. They then check the saved temp file and the
 * processed photo's size, rotation, colours and object square. The scan helper runs the AsyncTask
 * work on its own single thread, so the photo can arrive before or after the sweep ends.
 */
package com.quavitec.xray.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BagScanTest.PhotoCamera.class)
public class BagScanTest {
	// The photo the camera takes: a 96x64 landscape picture, top half TOP, bottom half BOTTOM.
	private static final int TOP = Color.rgb(200, 100, 0), BOTTOM = Color.rgb(40, 160, 220);
	/**
	 * These are the expected colours of the object square for bag 1 and bag 3.
	 */
	private static final int OBJECTS1 = 0xFFFFEB3B, OBJECTS3 = 0xFF4CAF50;
	private static byte[] jpeg;

	/** Plays the camera: the JPEG callback gets the test's picture. */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
			// Only the JPEG callback runs, at once and on the calling thread; the shutter and raw
			// callbacks never run.
			jpegCallback.onPictureTaken(jpeg, null);
		}
	}

	@Before
	public void makePicture() {
		Bitmap picture = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(TOP);
		// The clip limits the second fill to rows 32 to 63, making the bottom half BOTTOM.
		canvas.clipRect(0, 32, 96, 64);
		canvas.drawColor(BOTTOM);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG is lossy even at quality 100, so the pixel checks allow 8 per channel.
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		jpeg = out.toByteArray();
	}

	@Test
	public void okThenScanPrintsTheBagPhotoAndOnlyThenGoesHome() throws Exception {
		Bags_Activity bags = openFromHome(Camera.CameraInfo.CAMERA_FACING_BACK, R.id.b_bag3);
		ImageView status = bags.findViewById(R.id.iv_estado);
		bags.findViewById(R.id.f_boton).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(status.getDrawable());

		// Clicking the notice's second child dismisses it, and only after that is a scan run.
		View notice = bags.findViewById(R.id.l_EMERGENTE);
		((ViewGroup) notice).getChildAt(1).performClick();
		assertEquals(View.GONE, notice.getVisibility());
		ImageView photo = scan(bags, false);
		File temp = new File(Environment.getExternalStorageDirectory(), "XRay-MultiScan/Temp/Temp.png");
		assertArrayEquals(jpeg, Files.readAllBytes(temp.toPath()));
		// Rotated 90 degrees: the picture's top half is on the right.
		assertPhoto(photo, BOTTOM, TOP, OBJECTS3);

		// A press while processing starts nothing; after 2.8 s the photo shows, and only
		// f_botonaco opens home.
		bags.findViewById(R.id.f_boton).performClick();
		assertNull(shadowOf(bags).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2800, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, photo.getVisibility());
		bags.findViewById(R.id.f_botonaco).performClick();
		Intent next = shadowOf(bags).getNextStartedActivity();
		assertEquals(Principal_Activity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void lateFrontCameraPhotoIsRotated270WithTheFirstBag() throws Exception {
		Bags_Activity bags = openFromHome(Camera.CameraInfo.CAMERA_FACING_FRONT, R.id.b_bag1);
		bags.doOk(null);
		// With the front camera the photo turns 270 degrees, so the picture's top half lands on
		// the left.
		assertPhoto(scan(bags, true), TOP, BOTTOM, OBJECTS1);
	}

	private static Bags_Activity openFromHome(int cameraFacing, int bagButton) {
		Device.setUp(cameraFacing);
		Principal_Activity home = Robolectric.buildActivity(Principal_Activity.class).setup().get();
		home.findViewById(bagButton).performClick();
		return Robolectric.buildActivity(Bags_Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/**
	 * Presses scan and waits for the photo work and the sweep (Robolectric runs a started view
	 * animation to its end as it idles), up to processing: f_x holds the photo, still hidden.
	 * A late photo is held back until the sweep has ended.
	 */
	private static ImageView scan(Bags_Activity bags, boolean late) throws Exception {
		ExecutorService background = Executors.newSingleThreadExecutor();
		// With a count of 0 the blocking task returns at once; with 1 it holds the thread until
		// the latch is released.
		CountDownLatch sweepEnded = new CountDownLatch(late ? 1 : 0);
		// This task occupies the single thread first, so any AsyncTask work queued behind it waits
		// until the latch opens.
		background.execute(() -> { try { sweepEnded.await(); } catch (InterruptedException e) { throw new AssertionError(e); } });
		ShadowPausedAsyncTask.overrideExecutor(background);
		bags.findViewById(R.id.f_boton).performClick();
		if (late)
			ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		sweepEnded.countDown();
		background.shutdown();
		// Shutting down and then awaiting lets every queued task finish, for up to 10 s, before
		// the main looper is idled.
		background.awaitTermination(10, TimeUnit.SECONDS);
		// One idle step delivers the results that the background work posted back to the main
		// thread.
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		ImageView photo = bags.findViewById(R.id.f_x);
		assertEquals(View.INVISIBLE, photo.getVisibility());
		return photo;
	}

	/** The photo is upright 64x96: inverted, the object square drawn on it, the tinted inverted photo on top. */
	private static void assertPhoto(ImageView view, int left, int right, int object) {
		Bitmap photo = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(64, photo.getWidth());
		assertEquals(96, photo.getHeight());
		// Both sample points lie at y 80, below the object square, one in each half of the rotated
		// photo.
		assertPixel(left, inverted(left), photo.getPixel(5, 80));
		assertPixel(right, inverted(right), photo.getPixel(60, 80));
		// The object square covers x 9.8..57.8, y 19.2..67.2.
		assertPixel(left, object, photo.getPixel(20, 40));
	}

	private static int inverted(int color) {
		return Color.rgb(Math.min(255, 256 - Color.red(color)), Math.min(255, 256 - Color.green(color)), Math.min(255, 256 - Color.blue(color)));
	}

	private static void assertPixel(int pictureColor, int under, int actual) {
		int top = inverted(pictureColor);
		// The top layer drops red and scales green and blue by 153/255, then lies at alpha 150
		// over the lower layer, which weighs 105. For BOTTOM over its inverse (216,96,36): red
		// 216*105/255=88, green (57*150+96*105)/255=73, blue (21*150+36*105)/255=27.
		int[] expected = {
			Color.red(under) * 105 / 255,
			(Color.green(top) * 153 / 255 * 150 + Color.green(under) * 105) / 255,
			(Color.blue(top) * 153 / 255 * 150 + Color.blue(under) * 105) / 255};
		int[] got = {Color.red(actual), Color.green(actual), Color.blue(actual)};
		for (int channel = 0; channel < 3; channel++)
			assertEquals("channel " + channel + " of " + Integer.toHexString(actual), expected[channel], got[channel], 8);
	}
}
