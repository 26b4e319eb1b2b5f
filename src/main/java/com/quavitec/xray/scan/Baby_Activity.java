/*
 * Shows a live back-camera preview behind a scanner screen and, on the first button press, plays a
 * fixed scan sequence instead. That sequence releases the camera, sweeps a scanner bar down and
 * back up with a ray animation and sound, runs a processing animation for 1200 ms and then shows
 * an animated echo image. The camera is opened in onStart, previewed from onResume and released in
 * onStop or earlier by the scan. The two sound players are released in onPause and recreated in
 * onResume. scanStarted marks the one-way switch from preview to scan, after which the same button
 * returns to Principal_Activity.
 */
package com.quavitec.xray.scan;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

public class Baby_Activity extends Anuncios {
	AnimationDrawable scannerRayAnimation,processingAnimation,numbersAnimation,echoAnimation;
	FrameLayout buttonFrame,acoButtonFrame;
	LinearLayout bannerLayout;
	ImageView statusImage,printerImage,scannerImage,tempImage,frameImage,numbersImage;
	/**
	 * Opened in onStart and set to null whenever it is released, so it is null after a scan has
	 * begun or after onStop.
	 */
	private Camera camera;
	private CameraPreview preview;
	private Animation scanDownAnimation,scanUpAnimation;
	Animation translateAnimation=null;
	Boolean isReady=true;
	/**
	 * Becomes true on the first doScan and is never reset. It decides whether doScan plays the
	 * scan or leaves, and whether onBackPressed still has a camera to release.
	 */
	Boolean scanStarted=false;
	private MediaPlayer scanSound,printSound;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.baby_layout);
		
		bannerLayout = (LinearLayout)findViewById(R.id.hueco_banner);
		showBanner(bannerLayout);
				
		statusImage = (ImageView)findViewById(R.id.iv_estado);
		printerImage = (ImageView)findViewById(R.id.iv_impresora);
		numbersImage = (ImageView)findViewById(R.id.iv_numeros);
		scannerImage = (ImageView)findViewById(R.id.iv_scanner);
		tempImage = (ImageView)findViewById(R.id.f_temporal);
		frameImage = (ImageView)findViewById(R.id.iv_marco);
		buttonFrame = (FrameLayout)findViewById(R.id.f_boton);
		acoButtonFrame = (FrameLayout)findViewById(R.id.f_botonaco);
		
		translateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
		
		// The preview is bound to the SurfaceView and added to f_foto, but it is given a camera
		// only in onResume.
		preview = new CameraPreview(this, (SurfaceView)findViewById(R.id.surfaceView));
        preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ((FrameLayout) findViewById(R.id.f_foto)).addView(preview);
        preview.setKeepScreenOn(true);
        
        scanSound = MediaPlayer.create(this, R.raw.scanner);
        printSound = MediaPlayer.create(this, R.raw.imprimir);     
	}

	/**
	 * Detaches the preview before stopping and releasing, then nulls the field so the null check
	 * in onStop skips a second release. It dereferences camera directly, so callers must know it
	 * is still open.
	 */
	private void releaseCamera() {
		preview.setCamera(null);
		camera.stopPreview();
		camera.release();
		camera=null;		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Relies on the camera opened in onStart, which the lifecycle runs before onResume.
		camera.setDisplayOrientation(90);
		camera.startPreview();
		preview.setCamera(camera);	
		// onPause releases both players and sets them to null, so they are created again here; the
		// ones from onCreate are kept.
		if(scanSound==null) scanSound = MediaPlayer.create(this, R.raw.scanner);
        if(printSound==null) printSound = MediaPlayer.create(this, R.raw.imprimir);    
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		scanSound.stop();
		scanSound.release();
		scanSound = null;
		printSound.stop();
		printSound.release();
		printSound = null;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		camera = Camera.open();
	    camera.setDisplayOrientation(90); 
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		if(camera!=null){
			camera.stopPreview();
			preview.setCamera(null);
			camera.release();
			camera=null;
		}			
	}
	
	@Override
	public void onBackPressed() {
		Intent i=new Intent(this,Principal_Activity.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		// Once a scan has started, doScan has already released and nulled the camera, so releasing
		// it again is skipped.
		if(!scanStarted)
			releaseCamera();
		finish();
	}
	
	public void doScan(View view) {
		if (!scanStarted){
			scanStarted=true;
			// The camera is released at once, so the live preview stops while the animations run.
			releaseCamera();
			numbersImage.setImageResource(R.drawable.numeros_anim1);
			numbersImage.setImageResource(R.anim.animnumeros);
			numbersAnimation = (AnimationDrawable) numbersImage.getDrawable();
			numbersAnimation.start();
			statusImage.setImageResource(R.drawable.scanning);
			scanDownAnimation = AnimationUtils.loadAnimation(this, R.anim.abajo);
			scannerImage.startAnimation(scanDownAnimation);
			// The listener is attached after startAnimation. This still works because the view
			// begins the animation on a later frame, and onAnimationStart is called then.
			scanDownAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation arg0) {
					scannerImage.setVisibility(View.VISIBLE);
					scannerImage.setImageResource(R.anim.animrayo);
					scannerRayAnimation = (AnimationDrawable)scannerImage.getDrawable();
					scannerRayAnimation.start();
					scanSound.start();
				}	
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					scannerImage.setVisibility(View.INVISIBLE);
					// scanUpAnimation is loaded below, before this callback can fire, so the up
					// sweep follows the down sweep.
					scannerImage.startAnimation(scanUpAnimation);
				}
			});
			scanUpAnimation = AnimationUtils.loadAnimation(this, R.anim.arriba);
			scanUpAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation arg0) {
					scannerRayAnimation.start();
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					// The end of the up sweep is the only path into startProcessing and the
					// delayed result.
					startProcessing();
				}
			});
		}else{
			startActivity(new Intent(this,Principal_Activity.class));
			overridePendingTransition(0, 0);
			finish();
		}
	}

	protected void startProcessing() {
		statusImage.setImageResource(R.drawable.processing);
		statusImage.setImageResource(R.anim.procesando);
		processingAnimation = (AnimationDrawable) statusImage.getDrawable();
		processingAnimation.start();
		// The Handler is created on the UI thread, so showResult runs there 1200 ms after the up
		// sweep ends.
		new Handler().postDelayed(new Runnable() {	
    		public void run() {
    			showResult();
    		}
    	}, 1200);
	}

	protected void showResult() {
		frameImage.setVisibility(View.VISIBLE);
		// Stops the sound started with the down sweep, unless onPause has already released it.
		if(scanSound!=null)
			scanSound.stop();
		buttonFrame.setBackgroundResource(R.drawable.boton_home);
		acoButtonFrame.setBackgroundResource(R.drawable.boton_home);
		statusImage.setImageResource(R.drawable.playing);
		frameImage.setImageResource(R.drawable.eco1);
		frameImage.setImageResource(R.anim.animeco);
		echoAnimation = (AnimationDrawable) frameImage.getDrawable();
		echoAnimation.start();
	}
}
