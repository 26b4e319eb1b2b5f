/*
 * Stand-in for the ad network, which is not rebuilt here: its banner is a plain placeholder view,
 * and a full-screen request is answered with no ad, so nothing covers the screen.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdNetwork {

	public static View banner(Context context) {
		TextView banner = new TextView(context);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		return banner;
	}

	public static void requestFullScreen(Activity activity) {}
}
