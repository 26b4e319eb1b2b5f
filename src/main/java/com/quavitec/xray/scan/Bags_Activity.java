/*
 * Takes a camera photo, turns it into a mock X-ray of a bag and plays a scanning and printing
 * sequence to present it. A notice panel must first be dismissed with doOk. The first doScan then
 * takes a picture and runs the scan sweep, while CaptureTask, started from the JPEG callback,
 * saves the image, rotates and inverts it, draws an objects image onto it and overlays a tinted
 * inverted copy. After the sweep, startProcessing shows that bitmap; 2800 ms later it loops the
 * printer arm animations and slides the result in. When the slide ends, isFresh turns false and a
 * further doScan returns to Principal_Activity.
 */
package com.quavitec.xray.scan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Bags_Activity extends Anuncios {
	LinearLayout noticePanel,footerPanel,bannerLayout;
	AnimationDrawable scannerRayAnimation,processingAnimation;
	FrameLayout photoFrame,footerFrame,buttonFrame,acoButtonFrame;
	ImageView statusImage,printerImage,scannerImage,tempImage,xrayImage;
	private MediaPlayer scanSound,printSound;
	/**
	 * Set in onResume from camera id 0 and read on the CaptureTask thread to choose the rotation.
	 */
	int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	Animation arm1Animation,arm2Animation,arm3Animation,arm4Animation,arm5Animation,arm6Animation;
	Animation	translateAnimation=null;
	SharedPreferences preferences;
	/**
	 * Stays true until the result slide-in ends. While true, it keeps the arm animation loop
	 * running and makes a second doScan do nothing.
	 */
	Boolean isFresh=true;
	Boolean isScanning=false;
	/**
	 * Set only by doOk; until then doScan does nothing.
	 */
	Boolean isConfirmed=false;
	private Animation scanDownAnimation,scanUpAnimation;
	private Camera camera;
	private CameraPreview preview;
	/**
	 * photoBitmap is written by CaptureTask on a background thread and read by showPhoto on the UI
	 * thread.
	 */
	Bitmap photoBitmap,objectBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bag_layout);
		
		bannerLayout = (LinearLayout)findViewById(R.id.hueco_banner);
		showBanner(bannerLayout);
		showFullScreenAd(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		statusImage = (ImageView)findViewById(R.id.iv_estado);
		printerImage = (ImageView)findViewById(R.id.iv_impresora);
		scannerImage = (ImageView)findViewById(R.id.iv_scanner);
		photoFrame = (FrameLayout)findViewById(R.id.f_foto);
		footerFrame = (FrameLayout)findViewById(R.id.f_foter);
		tempImage = (ImageView)findViewById(R.id.f_temporal);
		xrayImage = (ImageView)findViewById(R.id.f_x);
		buttonFrame = (FrameLayout)findViewById(R.id.f_boton);
		acoButtonFrame = (FrameLayout)findViewById(R.id.f_botonaco);
		noticePanel = (LinearLayout)findViewById(R.id.l_EMERGENTE);
		footerPanel = (LinearLayout)findViewById(R.id.l_foter);
		
		// The notice is shown on every creation, and doScan stays inert until doOk hides it.
		noticePanel.setVisibility(View.VISIBLE);
		
		translateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
		
		preview = new CameraPreview(this, (SurfaceView)findViewById(R.id.surfaceView));
        preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ((FrameLayout) findViewById(R.id.f_foto)).addView(preview);
        preview.setKeepScreenOn(true);
        
        scanSound = MediaPlayer.create(this, R.raw.scanner);
        printSound = MediaPlayer.create(this, R.raw.imprimir);     
	}
	
	public void doOk(View view) {
		noticePanel.setVisibility(View.GONE);
		isConfirmed=true;
	}

	private void releaseCamera() {
		preview.setCamera(null);
		camera.stopPreview();
		camera.release();
		camera=null;		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Camera.CameraInfo info = new Camera.CameraInfo();
	    Camera.getCameraInfo(0, info);
	    // The facing of camera id 0 decides the rotation in CaptureTask: front gives 270 degrees,
	    // anything else gives 90.
	    cameraFacing = info.facing;
		camera.startPreview();
		preview.setCamera(camera);	
		// Players released in onPause are created again; those left from onCreate are kept.
		if(scanSound==null) scanSound = MediaPlayer.create(this, R.raw.scanner);
        if(printSound==null) printSound = MediaPlayer.create(this, R.raw.imprimir);    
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
	public void onBackPressed() {
		Intent i=new Intent(this,Principal_Activity.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		// During a scan the camera is not released here. onStop still releases it, because only
		// releaseCamera and onStop clear the field.
		if(!isScanning)
			releaseCamera();
		finish();
	}
	
	public void doScan(View view) {
		if(isConfirmed){
			if (!isScanning){
				isScanning=true;
				// takePicture returns at once. The photo arrives later through jpegCallback and
				// CaptureTask, and only then is photoBitmap replaced.
				takePicture();
				
				tempImage.setImageBitmap(photoBitmap);
				
				statusImage.setImageResource(R.drawable.scanning);
				scanDownAnimation = AnimationUtils.loadAnimation(this, R.anim.abajo);
				scannerImage.startAnimation(scanDownAnimation);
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
						startProcessing();
					}
				});				
			}else{
				// While scanning but before the result has finished sliding in, a press is
				// ignored.
				if(!isFresh){
					startActivity(new Intent(this,Principal_Activity.class));
					overridePendingTransition(0, 0);
					finish();
				}
			}
		}
	}

	protected void startProcessing() {
		statusImage.setImageResource(R.drawable.processing);
		statusImage.setImageResource(R.anim.procesando);
		processingAnimation = (AnimationDrawable) statusImage.getDrawable();
		processingAnimation.start();
		// The photo is set at once, and again when CaptureTask ends. The printing animations and
		// the result follow 2800 ms later.
		showPhoto();
		new Handler().postDelayed(new Runnable() {	
    		public void run() {
    			playPrintAnimations();
    			showResult();
    		}
    	}, 2800);
	}

	private void showPhoto() {
		xrayImage.setImageBitmap(photoBitmap);
	}

	protected void showResult() {		
		xrayImage.setVisibility(View.VISIBLE);
		// The listener is set right after startAnimation and is called when the view begins the
		// animation on a later frame. Each call replaces the listener on the shared
		// translateAnimation.
		xrayImage.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
				// The scanner sound started by the down sweep is stopped here as the printing
				// sound begins.
				scanSound.stop();
				printSound.start();
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				// Clearing isFresh ends the arm loop after its current round and lets the next
				// doScan leave the screen.
				isFresh=false;
				buttonFrame.setBackgroundResource(R.drawable.boton_home);
				acoButtonFrame.setBackgroundResource(R.drawable.boton_home);
				statusImage.setImageResource(R.drawable.results);
			}
		});
	}

	/**
	 * Chains the six arm animations on printerImage, starting each from the previous one's end. It
	 * then restarts from the first while isFresh is true, loading new Animation objects each
	 * round.
	 */
	protected void playPrintAnimations() {
		statusImage.setImageResource(R.drawable.printing);

		arm1Animation = AnimationUtils.loadAnimation(this, R.anim.brazo);
		arm2Animation = AnimationUtils.loadAnimation(this, R.anim.brazo2);
		arm3Animation = AnimationUtils.loadAnimation(this, R.anim.brazo3);
		arm4Animation = AnimationUtils.loadAnimation(this, R.anim.brazo4);
		arm5Animation = AnimationUtils.loadAnimation(this, R.anim.brazo5);
		arm6Animation = AnimationUtils.loadAnimation(this, R.anim.brazo6);
		
		printerImage.startAnimation(arm1Animation);
		arm1Animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				printerImage.startAnimation(arm2Animation);
			}
		});
		arm2Animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				printerImage.startAnimation(arm3Animation);
			}
		});
		arm3Animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				printerImage.startAnimation(arm4Animation);
			}
		});
		arm4Animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				printerImage.startAnimation(arm5Animation);
			}
		});
		arm5Animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				printerImage.startAnimation(arm6Animation);
			}
		});
		arm6Animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				if(isFresh)
					playPrintAnimations();
			}
		});
	}

	/**
	 * The three callbacks are passed in shutter, raw and JPEG order, and only the JPEG one does
	 * any work.
	 */
	private void takePicture() {
		camera.takePicture(shutterCallback, rawCallback, jpegCallback);
	}

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

		public void onShutter() {

		}
	};

	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] imageData, Camera camera) {
			// Decoding and drawing the image are moved off the callback into an AsyncTask.
			new CaptureTask().execute(imageData);	
		}
	};

	private class CaptureTask extends AsyncTask<byte[], Void, Void> {

	    protected Void doInBackground(byte[]... params) {
	
	    	try {
	    		 // The preview is stopped while the picture is processed; onResume starts it
	    		 // again.
	    		 camera.stopPreview();
	
	    		// Prepare the image for saving
				File sdCard = Environment.getExternalStorageDirectory();
				// The JPEG bytes are written unchanged to XRay-MultiScan/Temp/Temp.png on external
				// storage and decoded back from that file. The .png name does not change their
				// format.
				File dir = new File(sdCard.getAbsolutePath() + "/XRay-MultiScan/Temp");
				dir.mkdirs();
				File tempFile= new File(dir, "Temp.png");
				
        		FileOutputStream fos = new FileOutputStream(tempFile);
				try {
					fos.write(params[0]);
					fos.flush();
				} finally {
			    	// Closing in finally releases the stream even if write or flush throws.
			    	fos.close();
				}
	    		
				Bitmap b = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
				Matrix matrix = new Matrix();  
				Log.e("",b.getWidth()+","+b.getHeight());
				
				// A front-facing camera 0 gives 270 degrees and anything else gives 90, so a
				// 640x480 frame becomes a 480x640 portrait bitmap.
				if(cameraFacing==Camera.CameraInfo.CAMERA_FACING_FRONT)
					matrix.postRotate(270);
				else
					matrix.postRotate(90);
				
				photoBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),b.getHeight(),matrix,true);
				// Two separate calls make two inverted copies. photoBitmap becomes the mutable
				// canvas target, and invertedBitmap becomes the overlay.
				Bitmap invertedBitmap =adjustContrast(photoBitmap,-1f);
				photoBitmap =adjustContrast(photoBitmap,-1f);
				
				// The bag extra picks objects1 to objects4 and defaults to 1 when absent. Any
				// other value leaves objectBitmap as it was.
				switch (getIntent().getIntExtra("bag",1)) {
				case 1:objectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.objects1);break;
				case 2:objectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.objects2);break;
				case 3:objectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.objects3);break;
				case 4:objectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.objects4);break;
				default:break;
				}
				
				Canvas comboImage = new Canvas(photoBitmap);  
				Paint p = new Paint();
				p.setAlpha(255);
				// The objects image is scaled to a square of half the unrotated width and placed
				// at width/6.5 and height/5 of the rotated photo. For a 640x480 frame rotated to
				// 480x640, that is 320x320 at about (73.8, 128).
				comboImage.drawBitmap(Bitmap.createScaledBitmap(objectBitmap,b.getWidth()/2,b.getWidth()/2, true), photoBitmap.getWidth()/6.5f, photoBitmap.getHeight()/5f, p); 
				
				Paint p2 = new Paint();
				// Alpha 150 of 255 lets the overlay cover about 59% of the photo and objects
				// beneath it.
				p2.setAlpha(150);
				// This filter multiplies red by 0 and green and blue by 0x99/255, about 0.6, with
				// nothing added, so the overlay is a cyan tint of the inverted copy.
				LightingColorFilter lcf=new LightingColorFilter(Color.parseColor("#009999"), 0);
				p2.setColorFilter(lcf);
			
				comboImage.drawBitmap(invertedBitmap, 0, 0, p2); 
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	    	// Runs on the UI thread when the background work ends and shows the finished
	    	// photoBitmap, even if the 2800 ms delay has not yet passed.
	    	showPhoto();
	    }
	}

	/**
	 * Applies c' = value*c + 128*(1-value) to each of R, G and B and leaves alpha unchanged,
	 * scaling contrast around mid-grey 128. With value -1 the offset is 256, so each channel
	 * becomes 256 - c clamped to 0..255: 0 gives 255 and 200 gives 56. The result is a new mutable
	 * bitmap of the source's size and config, which is why CaptureTask can draw onto it.
	 */
	public static Bitmap adjustContrast(Bitmap src, float value) {
	    ColorMatrix cm = new ColorMatrix(new float[] { 
	            value, 0, 0, 0, 128f*(1-value),  
	            0, value, 0, 0,128f*(1-value),  
	            0, 0, value, 0, 128f*(1-value),  
	            0, 0, 0, 1, 0}); 
	    // Create a new Bitmap that is the same size as the source
	    Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
	    // Now let's create a Canvas Object
	    Canvas canvas = new Canvas(result);
	    // Now let's create a Paint Object and set the Color Matrix of the Canvas
	    Paint paint = new Paint();
	    paint.setColorFilter(new ColorMatrixColorFilter(cm));
	    // Now draw the Source Bitmap onto the result using the paint that has the color filter.
	    canvas.drawBitmap(src, 0, 0, paint);
	    // NOTE: The src Bitmap was not altered here.
	    return result;     
	}
}
