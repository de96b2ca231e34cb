/*
 * Scans a code with the camera and checks it with the server through apiManager. onResume checks
 * the camera permission and, once it is granted, builds the scan view. The surface callback then
 * opens the camera and creates the decode handler, whose result goes to handleDecode for a beep, a
 * vibration and the server check. After each check a result tip is shown, and 3 seconds later the
 * camera is torn down and the whole chain starts again. onPause tears the camera down the same
 * way.
 */
package com.veltedor.diapersapp.act;

import android.Manifest;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.zxing.camera.CameraManager;
import cn.galridor.common.zxing.decoding.CaptureActivityHandler;
import cn.galridor.common.zxing.decoding.InactivityTimer;
import cn.galridor.common.zxing.view.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.veltedor.diapersapp.AppResources;
import com.veltedor.diapersapp.api.ApiManager;
import com.veltedor.diapersapp.base.BleBaseActivity;

import java.io.IOException;
import java.util.Vector;

public class MipcaActivityCapture extends BleBaseActivity {
	
	private MipcaActivityCapture self;

	private CaptureActivityHandler captureHandler;

	/**
	 * Set by the surface callback; the camera can only be opened once a surface exists.
	 */
	private boolean hasSurface;
	private ViewfinderView viewfinderView;

	private boolean playBeep;
	private boolean vibrate;
	
	private MediaPlayer beepPlayer;
	private InactivityTimer inactivityTimer;
	private SurfaceView surfaceView;
	
	private String characterSet;
	private Vector<BarcodeFormat> decodeFormats;
	
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d("lx", "surfaceCreated " + hasSurface);
			
			hasSurface = true;
			
			initCamera(holder);
		}

		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d("lx", "surfaceDestroyed");
			hasSurface = false;
		}
	};
	
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the camera cannot be opened, the method returns without a decode handler, so no
		// scanning happens until the next rebuild.
		try {
			CameraManager.getInstance().openCamera(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// The handler is created only when none exists; resetCamera clears it so the next surface
		// gets a new one.
		if (captureHandler == null) {
			
			captureHandler = new CaptureActivityHandler(this, viewfinderView,
					decodeFormats, characterSet);
			
			captureHandler.setOnDecodeListener(new CaptureActivityHandler.OnDecodeListener() {
				
				@Override
				public void onDecoded(Result rawResult, Bitmap barcode) {
					handleDecode(rawResult, barcode);
				}
			});
		}
	}
	
	private void verifyCode(String code)
	{
		apiManager.checkCode(code, new ApiManager.ResultCallback() {
			
			@Override
			public void onResult(String response, String tip) 
			{
				// A response of "1" means the code was accepted, and it is saved as checked. An
				// empty response shows the no-network text, and any other response shows the
				// server's tip.
				if (response.equals("1"))
				{
					apiManager.saveChecked(MipcaActivityCapture.this);

					inactivityTimer.onActivity();
					
					String succInfo = getResources().getString(AppResources.string.check_ok);
					
					TipDialogs.showTip(MipcaActivityCapture.this, AppResources.drawable.success, succInfo);
				}
				else
				{
					String errorInfo = response.equals("") ? getResources().getString(AppResources.string.no_net_str) : tip;
					
					TipDialogs.showTip(MipcaActivityCapture.this, AppResources.drawable.fail, errorInfo);
				}
				
				// After 3000 ms the camera is torn down and the permission check runs again. That
				// rebuilds the view so scanning can resume. Once the screen has paused the handler is
				// gone, and onResume starts scanning again.
				if (captureHandler == null)
					return;
				
				captureHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						try
						{
							resetCamera();
							checkCameraPermission();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}, 3 * 1000);
			}
		});
	}
	
	private void initCaptureView()
	{
		setContentView(AppResources.layout.xuxu_scan);
		
		self = this;
		
		CameraManager.init(getApplication());
		
		viewfinderView = (ViewfinderView) findViewById(AppResources.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		surfaceView = (SurfaceView) findViewById(AppResources.id.preview_view);
		// Making the surface visible again after resetCamera hid it gives a new surface, which
		// fires surfaceCreated and reopens the camera.
		surfaceView.setVisibility(View.VISIBLE);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		
		// Because the flag was cleared just above, the camera waits for surfaceCreated from the
		// callback added below.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(surfaceCallback);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		decodeFormats = null;
		characterSet = null;

		playBeep = true;

		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is off in silent or vibrate ringer modes; vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		
		initBeepSound();
		
		vibrate = true;
	}
	
	private void checkCameraPermission()
	{
		String[] permissionItems = new String[]{ Manifest.permission.CAMERA };
		
		String permissionTip = new String[]{ getString(AppResources.string.per_camera) }[0];
		
		// When permission is not yet granted, nothing is built here; onPermissionsGranted builds
		// the view later.
		boolean granted = checkPermissions(permissionItems, permissionTip, "PERMISSION_CAMERA");
		
		if (granted)
		{
			initCaptureView();
		}
	}
	
	private void resetCamera()
	{
		try {
			Log.d("lx", "clean");
			
			// The decode handler is stopped before the camera closes, and the surface is hidden
			// last so that the next initCaptureView gets a fresh one.
			if (captureHandler != null)
			{
				captureHandler.quitSynchronously();
				captureHandler = null;
			}

			CameraManager.getInstance().closeCamera();

			inactivityTimer.shutdown();
			
			surfaceView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initBeepSound() {
		// The player is made only once; when the ringer is not normal, no player is created.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					AppResources.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				beepPlayer.setVolume(0.1f, 0.1f);
				beepPlayer.prepare();
			} catch (IOException e) {
				// If the sound cannot be loaded the player is dropped, and scans then only
				// vibrate.
				beepPlayer = null;
			}
		}
	}

	/**
	 * Vibration length in milliseconds for each successful decode.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so that the next start plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
	
	public void handleDecode(Result obj, Bitmap barcode) {
		String result = obj.getText();
		
		// Feedback comes before the network check, so the user hears the scan even if the check is
		// slow.
		playBeepAndVibrate();
		
		verifyCode(result);
	}
	
	@Override
	public void onPermissionsGranted(String[] permissions) 
	{
		super.onPermissionsGranted(permissions);
		
		initCaptureView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置标题
		setTitle(AppResources.string.capture);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		resetCamera();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		checkCameraPermission();
	}
}
