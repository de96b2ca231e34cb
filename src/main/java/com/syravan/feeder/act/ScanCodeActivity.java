/*
 * Scans a barcode with the camera, looks the code up on the server and, when a product comes back,
 * offers to send its brew temperature to the connected feeder over BLE. Each resume checks the
 * camera permission and builds the preview. The surface callback then opens the camera and
 * attaches a decode handler whose results go to handleDecodeResult, which beeps, vibrates and
 * starts the lookup. handleServerResponse either shows a dialog whose first button sends the
 * temperature and, about a second later, checks the stored warm temperature against it, or moves
 * on to MilkSearchActivity. Each pause closes the camera; the beep player lives until destroy.
 */
package com.syravan.feeder.act;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;
import cn.galridor.common.zxing.camera.CameraManager;
import cn.galridor.common.zxing.decoding.CaptureActivityHandler;
import cn.galridor.common.zxing.decoding.InactivityTimer;
import cn.galridor.common.zxing.view.ViewfinderView;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.request.RequestManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

public class ScanCodeActivity extends BleBaseActivity {

    /**
     * Created only when the temperature is sent while connected; showResult dismisses it, so it is
     * only set once that branch has run.
     */
    DialogManager progressDialog;
    /**
     * Temperature last sent to the device, kept for the delayed check, which expects the stored
     * value to be ten times this, e.g. 45 must read back as 450.
     */
    int brewTemp;
    /**
     * Built in the constructor and added to each new preview holder; cameraReady follows whether
     * the surface exists, and surface creation is what opens the camera.
     */
    SurfaceHolder.Callback surfaceCallback;

    public ScanCodeActivity() {
        this.surfaceCallback = new SurfaceHolder.Callback() {
            public void surfaceChanged(final SurfaceHolder holder,
                                       final int format, final int width, final int height) {
            }

            public void surfaceCreated(final SurfaceHolder surfaceHolder) {
                ScanCodeActivity.this.cameraReady = true;
                ScanCodeActivity.this.initCamera(surfaceHolder);
            }

            // Only the flag is cleared here; the camera itself is closed by releaseCamera from
            // onPause.
            public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
                Log.d("lx", "surfaceDestroyed");
                ScanCodeActivity.this.cameraReady = false;
            }
        };
    }

    /**
     * A camera that cannot be opened gets no decode handler; the next resume tries again.
     */
    private void initCamera(final SurfaceHolder surfaceHolder) {

        Log.d("lx", "initCamera " + this.cameraReady);
        try {
            CameraManager.getInstance().openCamera(surfaceHolder);
        } catch (IOException e) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // decodeFormats and characterSet are both null as reset in startCamera, and the viewfinder
        // is the one from the layout inflated in startCamera.
        this.captureHandler = new CaptureActivityHandler(this,
                this.viewfinderView, this.decodeFormats, this.characterSet);
        // Each decoded barcode goes to handleDecodeResult together with its bitmap.
        this.captureHandler.setOnDecodeListener(new CaptureActivityHandler.OnDecodeListener() {
            @Override
            public void onDecoded(Result result, Bitmap bitmap) {
                handleDecodeResult(result, bitmap);
            }
        });
    }


    /**
     * Ends the wait after a temperature write: true shows a success confirmation whose OK button
     * finishes the activity, false shows a failure tip and keeps the scanner open. Both paths
     * dismiss progressDialog, so this must only run after the connected branch created it.
     */
    private void showResult(boolean result) {

        if (result) {
            progressDialog.dismiss();
            DialogManager dialog = new DialogHelper();
            dialog.showConfirmDialog(this, AppResources.Flags.success, getResources().getString(AppResources.Strings.set_ok), new String[0]);
            dialog.setOkListener(new DialogManager.DialogOkListener() {
                @Override
                public void onOkClick(View v) {
                    finish();
                }
            });
        } else {
            progressDialog.dismiss();
            TipDialogs.showTip(this, AppResources.Flags.fail, getResources().getString(AppResources.Strings.set_fail));
        }
    }


    /**
     * Null while the camera is closed or failed to open; releaseCamera checks it before quitting.
     */
    private CaptureActivityHandler captureHandler;

    private boolean cameraReady;

    private Vector<BarcodeFormat> decodeFormats;

    private String characterSet;

    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    /**
     * Cleared in startCamera when the ringer is not normal; both initBeep and playBeepAndVibrate
     * honour it.
     */
    private boolean playBeep;
    private boolean vibrate;
    private ViewfinderView viewfinderView;


    SurfaceView previewView;
    SurfaceHolder surfaceHolder;

    /**
     * Runs on each resume once the permission is held, so it re-inflates the layout, initialises
     * CameraManager and a new inactivity timer, and resets the decode settings every time. The
     * camera is not opened here: the callback added to the new holder opens it when the surface is
     * created.
     */
    private void startCamera() {

        Log.d("lx", "startCamera");
        setContentView(AppResources.Layouts.activity_capture);
        this.viewfinderView = (ViewfinderView) this.findViewById(AppResources.Ids.viewfinder_view);
        this.previewView = (SurfaceView) this.findViewById(AppResources.Ids.preview_view);
        this.previewView.setVisibility(View.VISIBLE);

        CameraManager.init(this.getApplication());
        this.cameraReady = false;
        this.inactivityTimer = new InactivityTimer(this);

        this.surfaceHolder = this.previewView.getHolder();
        if (this.cameraReady) {
            this.initCamera(this.surfaceHolder);
        } else {
            this.surfaceHolder.addCallback(this.surfaceCallback);
            // Push-buffer type lets the camera feed the surface directly; newer platforms set this
            // themselves and ignore the call.
            this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        this.decodeFormats = null;
        this.characterSet = null;
        this.playBeep = true;
        final AudioManager audioService = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off for
        // this session; vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            this.playBeep = false;
        }
        // initBeep keeps an existing player, so repeated resumes do not load the sound again.
        this.initBeep();
        this.vibrate = true;
    }


    private void checkCameraPermission() {
        String[] permission = new String[]{Manifest.permission.CAMERA};
        String[] permissionInfo = new String[]{getString(AppResources.Strings.per_camera)};
        // When checkPermissions returns true the preview starts now; otherwise
        // onPermissionsGranted calls startCamera once the permission is granted.
        if (checkPermissions(permission, permissionInfo[0], "PERMISSION_CAMERA")) {
            startCamera();
        }
    }

    /**
     * Quits and drops the decode handler, closes the camera, stops the timer and hides the
     * preview. If startCamera never ran the timer and preview are still null; the exception this
     * raises is caught and only printed.
     */
    private void releaseCamera() {

        try {
            Log.d("lx", "clean");
            if (captureHandler != null) {
                captureHandler.quitSynchronously();
                captureHandler = null;
            }
            CameraManager.getInstance().closeCamera();
            inactivityTimer.shutdown();
            previewView.setVisibility(android.view.View.GONE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void releaseBeep() {

        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    /**
     * Rewinds after each play so the next start plays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(final MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };


    Handler handler = new Handler();
    /**
     * The failure dialog's OK button and a 3 s timer both call goToSearch; this flag lets only the
     * first call open MilkSearchActivity and finish.
     */
    boolean leaving = false;

    synchronized private void goToSearch() {
        if (!leaving) {
            leaving = true;
            startActivity(new Intent(ScanCodeActivity.this, MilkSearchActivity.class));
            finish();
        }
    }


    /**
     * Loads the raw beep into a prepared player at one tenth volume on the music stream, the
     * stream the volume keys are set to control. If loading fails the player stays null and scans
     * are silent.
     */
    private void initBeep() {

        if (this.playBeep && this.beepPlayer == null) {
            ScanCodeActivity.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.beepPlayer = new MediaPlayer();
            this.beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.beepPlayer.setOnCompletionListener(this.beepCompletionListener);
            final AssetFileDescriptor file = this.getResources().openRawResourceFd(AppResources.Raws.beep);

            try {

                this.beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                this.beepPlayer.setVolume(0.1f, 0.1f);
                this.beepPlayer.prepare();
            } catch (IOException e) {
                this.beepPlayer = null;
            }
        }
    }

    /**
     * Beeps only if a player was prepared, then vibrates for 200 ms.
     */
    private void playBeepAndVibrate() {
        if (this.playBeep && this.beepPlayer != null) {
            this.beepPlayer.start();
        }
        if (this.vibrate) {
            final Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }

    }

    /**
     * Shows the decoded text as a toast and asks the server for the matching milk powder; the
     * reply's data is cast to String for handleServerResponse.
     */
    public void handleDecodeResult(final Result result, final Bitmap barcode) {
        String text = result.getText();
        playBeepAndVibrate();
        Toast.makeText(ScanCodeActivity.this, text, Toast.LENGTH_SHORT).show();
        RequestManager.getInstance().fetchMilkPowder(text, new RequestManager.ResultCallback() {
            @Override
            public void onResult(String flag, Object data) {
                handleServerResponse(flag, (String) data);
            }
        });
    }

    /**
     * Flag "1" means a product was found. Every key is read with getString, which throws on a
     * missing key, so any absent field drops to the catch and shows the check-failure tip. Any
     * other flag shows a failure dialog and leaves for search.
     */
    public void handleServerResponse(String flag, String data) {

        try {
            if (flag.equals("1")) {

                JSONObject detail = new JSONObject(data);
                final String id = detail.getString("mpiID");
                final String barcode = detail.getString("barcode");
                String brand = detail.getString("brand");
                String segment = detail.getString("segment");
                String category = detail.getString("category");
                final String brewTempText = detail.getString("brewTemp");

                String specification = detail.getString("specification");
                String capacity = detail.getString("capacity");
                String description = detail.getString("description");

                DialogManager dialog = new DialogHelper();
                // Three lines: the brand, the segment followed by its label, then the
                // brew-temperature question.
                String message = brand + "\n" + segment + getString(AppResources.Strings.segment) + "\n" + getString(AppResources.Strings.set_brewingTemp);

                dialog.showHintDialog(this, AppResources.Flags.ask, message);
                dialog.setButtonListener(new DialogManager.DialogButtonListener() {
                    @Override
                    public void onSecondButtonClick(View v) {
                    }

                    @Override
                    public void onFirstButtonClick(View v) {

                        // With BLE down nothing is sent; the user only gets a not-connected tip.
                        if (bleService.isConnected()) {
                            progressDialog = new DialogHelper();
                            progressDialog.showProgressDialog(ScanCodeActivity.this, getResources().getString(AppResources.Strings.watting));

                            // Set brew temperature
                            if (brewTempText == null || !brewTempText.matches("\\d+")) {
                                // A null, empty or not whole-number brewTemp falls back to 40.
                                brewTemp = 40;
                            } else {
                                brewTemp = Integer.parseInt(brewTempText);
                            }
                            // The temperature goes out as lowercase hex with no padding, e.g. 40
                            // as "28" and 45 as "2d".
                            bleService.sendCommand("1001", new String[]{Integer.toHexString(brewTemp)});

                            // 600 ms after the set command, command 14 is sent; 400 ms after that
                            // the WARM_TEMP_F preference is compared, about one second after the
                            // first send.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bleService.sendCommand("14", new String[]{});
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            int current = FeederUtils.getIntPref(ScanCodeActivity.this, "WARM_TEMP_F");
                                            // Success needs an exact match: for 40 the stored
                                            // value must be 400.
                                            showResult(current == brewTemp*10);
                                        }
                                    }, 400);
                                }
                            }, 600);
                        } else {
                            TipDialogs.showTip(ScanCodeActivity.this, AppResources.Flags.please, getString(AppResources.Strings.not_connected));
                        }

                        // addMilkPowderRecordByBarcode runs whether or not the device was connected, and its result
                        // is ignored.
                        RequestManager.getInstance().addMilkPowderRecordByBarcode(barcode, new RequestManager.ResultCallback() {
                            @Override
                            public void onResult(String flag, Object data) {
                            }
                        });
                    }
                });

            } else {

                DialogManager dialog = new DialogHelper();
                dialog.showConfirmDialog(this, AppResources.Flags.fail, getResources().getString(AppResources.Strings.check_fail), new String[0]);
                dialog.setOkListener(new DialogManager.DialogOkListener() {
                    @Override
                    public void onOkClick(View v) {
                        goToSearch();
                    }
                });
                // Moves on even if the dialog is never tapped; goToSearch ignores whichever call
                // comes second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToSearch();
                    }
                }, 3000);
            }
        } catch (Exception ex) {
            TipDialogs.showTip(this, 0, getResources().getString(AppResources.Strings.check_fail));
            ex.printStackTrace();
        }
    }

    @Override
    public void onPermissionsGranted(String[] permissions) {
        super.onPermissionsGranted(permissions);
        // Starts the preview once the requested camera permission is granted.
        startCamera();
    }

    @Override
    public void onPermissionsDenied(String[] permissions) {
        // A denial leaves the screen without a preview; the next onResume checks the permission
        // again.
        super.onPermissionsDenied(permissions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppResources.Strings.capture);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The beep player outlives pauses and is released only here.
        releaseBeep();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("lx", "onPause");
        // The camera is released on every pause; the next onResume rebuilds the preview.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkCameraPermission();
    }
}
