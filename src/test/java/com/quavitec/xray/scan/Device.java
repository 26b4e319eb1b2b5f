package com.quavitec.xray.scan;

import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What a phone gives the app: camera 0 facing as asked, and sounds that play for a second. */
final class Device {

	static void setUp(int cameraFacing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = cameraFacing;
		ShadowCamera.addCameraInfo(0, info);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}
}
