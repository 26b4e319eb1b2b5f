package com.quavitec.xray.scan;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/**
 * Shows the camera's live preview on the given SurfaceView: the camera's preview display is the
 * surface's holder, set when a camera is given and when the surface is created.
 */
public class CameraPreview extends View implements SurfaceHolder.Callback {
	private final SurfaceHolder holder;
	private Camera camera;

	public CameraPreview(Context context, SurfaceView surfaceView) {
		super(context);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	/** A null camera is dropped, so a released camera is never used again. */
	public void setCamera(Camera camera) {
		this.camera = camera;
		showPreview();
	}

	private void showPreview() {
		if (camera == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e("CameraPreview", "preview display", e);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		showPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	public void surfaceDestroyed(SurfaceHolder holder) {}
}
