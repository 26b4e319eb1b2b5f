package com.quavitec.xray.scan;

import android.app.Activity;
import android.widget.LinearLayout;

import ads.AdNetwork;

/**
 * Base class of the scanners: puts the ad banner into their banner slot and asks for the
 * full-screen ad.
 */
public class Anuncios extends Activity {

	public void showBanner(LinearLayout bannerSlot) {
		bannerSlot.addView(AdNetwork.banner(this));
	}

	public void showFullScreenAd(Activity activity) {
		AdNetwork.requestFullScreen(activity);
	}
}
