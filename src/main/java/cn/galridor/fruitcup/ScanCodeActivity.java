/*
 * Scans a code with the camera and sends the scanned text to fetchIdentifier; on success it stores
 * the returned SN and closes. Camera work follows the visible lifecycle: each onResume checks the
 * camera permission and runs startCamera, which inflates the layout and waits for the preview
 * surface. surfaceCreated then opens the camera and builds the decode handler, whose results reach
 * handleDecodeResult. onPause tears this down again, while the beep player lives until onDestroy.
 */
package cn.galridor.fruitcup;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.util.AppUtils;
import cn.galridor.common.zxing.camera.CameraManager;
import cn.galridor.common.zxing.decoding.CaptureActivityHandler;
import cn.galridor.common.zxing.decoding.InactivityTimer;
import cn.galridor.common.zxing.view.ViewfinderView;
import cn.galridor.fruitcup.api.ApiClient;
import cn.galridor.fruitcup.api.ApiClient.ResultCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

public class ScanCodeActivity extends BaseActivity {

	private CaptureActivityHandler captureHandler;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	private boolean playBeep;
	private boolean vibrate;
	
	/**
	 * Tracks whether the preview surface exists; the surface callback sets and clears it.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null, along with characterSet, in every startCamera and passed unchanged to the
	 * decode handler.
	 */
	private Vector<BarcodeFormat> barcodeFormats;
	private String characterSet;
	private ViewfinderView viewfinderView;
	
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			hasSurface = true;
			initCamera(holder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d("lx", "surfaceDestroyed");
			hasSurface = false;
		}
	};

	boolean scanningEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only sets the title; the layout is inflated later in startCamera, once the permission is
		// known.
		setTitle(R.string.capture);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkCameraPermission();
	}
	
	private void checkCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        String[] message = { getString(R.string.per_camera)};

        // When checkPermissions returns false, startCamera is reached only through
        // onPermissionsGranted.
        if (checkPermissions(permissions, message[0],
                "PERMISSION_CAMERA")) {
        	startCamera();
        }
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        Log.d("lx", "onPause");
        // Runs on every pause, including ones before startCamera has run.
        stopCamera();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseBeepPlayer();
	}

	/**
	 * Runs only from surfaceCreated, on a surface that now exists. If the camera cannot be
	 * opened it returns without a decode handler; the next resume tries again.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		Log.d("lx", "initCamera " + hasSurface);
		try {
            CameraManager.getInstance().openCamera(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
        // The handler gets the null formats and character set from startCamera, and its decode
        // results come back through handleDecodeResult.
        captureHandler = new CaptureActivityHandler(this, viewfinderView, barcodeFormats, characterSet);
        captureHandler.setOnDecodeListener(new CaptureActivityHandler.OnDecodeListener() {
			@Override
			public void onDecoded(Result result, Bitmap barcode) {
				handleDecodeResult(result, barcode);
			}
		});
	}
	
	@Override
    public void onPermissionsGranted(String[] permission) {
    	super.onPermissionsGranted(permission);
    	startCamera();
    }
    
    @Override
    public void onPermissionsDenied(String[] permission) {
    	super.onPermissionsDenied(permission);
    }
	
	private void startCamera() {
		Log.d("lx", "startCamera");
		// The layout is inflated again on every resume, giving fresh viewfinder and surface views.
		setContentView(R.layout.juicecup_activity_capture);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		// stopCamera hides the surface view on pause; making it visible again lets a new surface
		// be created, which fires surfaceCreated.
		surfaceView.setVisibility(View.VISIBLE);

        CameraManager.init(getApplication());

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		
		surfaceHolder = surfaceView.getHolder();
		// hasSurface was cleared just above, so the camera opens through the registered callback
		// once the surface exists.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(surfaceCallback);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		barcodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Beeping is decided again on each start: any ringer mode other than normal turns it off.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}
	
	private void stopCamera() {
        try {
            Log.d("lx", "clean");
            // captureHandler is null when the camera failed to open, so only an existing handler
            // is quit.
            if (captureHandler != null) {
                captureHandler.quitSynchronously();
                captureHandler = null;
            }
            CameraManager.getInstance().closeCamera();
            // If startCamera never ran, inactivityTimer and surfaceView are still null, and the
            // exception is caught below.
            inactivityTimer.shutdown();
            surfaceView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void releaseBeepPlayer() {
		if (beepPlayer != null) {
			beepPlayer.release();
			beepPlayer = null;
		}
	}
	
	
	private void initBeepSound() {
		// The player is built once and kept across pauses, since only onDestroy releases it. If
		// beeping was off at the first start, a later start with a normal ringer mode builds it
		// then.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(), fileDescriptor.getLength());
				fileDescriptor.close();
				// Plays the beep at 10% volume on the music stream, which setVolumeControlStream
				// lets the hardware volume keys adjust.
				beepPlayer.setVolume(0.10f, 0.10f);
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer = null;
			}
		}
	}

	private final OnCompletionListener beepCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next start beeps from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
	
	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		// startCamera always sets vibrate to true, so each decode vibrates for 200 ms.
		if (vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
		}
	}
	
	public void handleDecodeResult(Result result, Bitmap barcode) {
		String resultString = result.getText();
		playBeepAndVibrate();
        ApiClient.getInstance().fetchIdentifier(resultString,
                AppUtils.getUserId(this), "1.0.0",
                new ResultCallback() {

                    @Override
                    public void onResult(String status, Object extraData) {
                        // Status "1" means the scanned code was accepted; extraData then holds the
                        // SN, which is saved before finish closes the scanner. Any other status
                        // only shows the failure toast and keeps the activity open.
                        if (status.equals("1")) {
                            Toast.makeText(ScanCodeActivity.this, R.string.bind_success, Toast.LENGTH_SHORT).show();
                            String sn = (String) extraData;
                            FeedUtils.saveConfig(ScanCodeActivity.this, "SN", sn);
                            finish();
                        } else {
                            Toast.makeText(ScanCodeActivity.this, R.string.bind_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
	}
}
