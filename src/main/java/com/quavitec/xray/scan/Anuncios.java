package com.quavitec.xray.scan;

import android.app.Activity;
import android.widget.LinearLayout;

import ads.AdNetwork;

/**
 * Base class of the scanners: puts the ad banner into their banner slot and asks for the
 * full-screen ad.
 */
public class Anuncios extends Activity {

	public void b(LinearLayout bannerSlot) {
		bannerSlot.addView(AdNetwork.banner(this));
	}

	public void b(Activity activity) {
		AdNetwork.requestFullScreen(activity);
	}
}
