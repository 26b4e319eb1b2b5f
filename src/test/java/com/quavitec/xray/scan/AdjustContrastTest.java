/*
 * Checks Bags_Activity.adjustContrast on a 2x2 bitmap of one colour: factor 1 keeps it, 0 flattens
 * it to mid grey, -1 inverts it, the source keeps its pixels and alpha carries over.
 */
package com.quavitec.xray.scan;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real bitmap pixels, so getPixel reads what adjustContrast wrote.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustContrastTest {

	@Test
	public void oneKeepsZeroFlattensMinusOneInvertsAndAlphaStays() {
		Bitmap source = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.argb(255, 200, 100, 0));
		assertEquals(Color.rgb(200, 100, 0), Bags_Activity.adjustContrast(source, 1f).getPixel(1, 1));
		assertEquals(Color.rgb(128, 128, 128), Bags_Activity.adjustContrast(source, 0f).getPixel(1, 1));
		// The expected -1 values are 256 minus each channel, capped at 255: 200 gives 56, 100
		// gives 156 and 0 gives 255.
		assertEquals(Color.rgb(56, 156, 255), Bags_Activity.adjustContrast(source, -1f).getPixel(1, 1));
		assertEquals(Color.rgb(200, 100, 0), source.getPixel(1, 1));

		source.eraseColor(Color.argb(128, 200, 100, 0));
		assertEquals(128, Color.alpha(Bags_Activity.adjustContrast(source, -1f).getPixel(1, 1)));
	}
}
