/*
 * Drives real barcode decoding under Robolectric. Frames given to StandInCamera pass through
 * CameraManager into CaptureActivityHandler's decode thread, and each result comes back on the
 * main looper to the decode listener, which collects its text. A test must call startScanning
 * first, because the @After method quits the handler and closes the camera through the handler
 * field set there.
 */
package cn.galridor.common.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.SurfaceView;
import cn.galridor.common.zxing.camera.CameraManager;
import cn.galridor.common.zxing.decoding.CaptureActivityHandler;
import cn.galridor.common.zxing.view.ViewfinderView;
import cn.galridor.stubs.StandInCamera;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Camera frames from the stand-in camera, decoded through CaptureActivityHandler to the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class DecodeTest {

    private final List<String> decoded = new ArrayList<>();
    private CaptureActivityHandler handler;

    /**
     * The format vector may be null, as in the QR test, or limited to EAN-13. CameraManager is
     * initialised with the application before getInstance opens the camera on a new surface
     * holder.
     */
    private void startScanning(Vector<BarcodeFormat> formats) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraManager.init(activity.getApplication());
        CameraManager.getInstance().openCamera(new SurfaceView(activity).getHolder());
        handler = new CaptureActivityHandler(activity, new ViewfinderView(activity, null), formats, null);
        handler.setOnDecodeListener((result, barcode) -> decoded.add(result.getText()));
    }

    /** Lets the decode thread work and the main thread take its answer, until done (30 s at most: a busy machine decodes slowly). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms, idling the main looper each time so that results posted from the
        // decode thread are delivered; on timeout it returns quietly and leaves the asserts after
        // it to fail.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @After
    public void stopScanning() {
        handler.quitSynchronously();
        CameraManager.getInstance().closeCamera();
    }

    @Test
    public void aFrameWithoutACodeAsksForTheNextAndAQrCodeReachesTheListener() throws Exception {
        startScanning(null);

        // A null frame holds no code, so the decoder should report nothing and ask StandInCamera
        // for another frame.
        StandInCamera.showFrame(null);
        await(StandInCamera::waitingForFrame);
        assertTrue(StandInCamera.waitingForFrame());
        assertTrue(decoded.isEmpty());

        // A random suffix makes the expected text unique to this run.
        String text = "cup-" + UUID.randomUUID();
        StandInCamera.showFrame(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200));
        await(() -> !decoded.isEmpty());
        assertEquals(List.of(text), decoded);
    }

    @Test
    public void anEan13BarcodeIsReadWhenProductCodesAreAskedFor() throws Exception {
        startScanning(new Vector<>(List.of(BarcodeFormat.EAN_13)));

        // nextInt below Integer.MAX_VALUE has at most ten digits, so the result is twelve digits.
        // The check digit weights them 1, 3, 1, 3 from the left and tops the sum up to a multiple
        // of ten: a sum of 87 gives (10 - 7) % 10 = 3, and a sum of 90 gives 0 rather than 10.
        String digits = "69" + String.format("%010d", new Random().nextInt(Integer.MAX_VALUE));
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        String ean = digits + (10 - sum % 10) % 10;
        StandInCamera.showFrame(new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 300, 100));
        await(() -> !decoded.isEmpty());
        assertEquals(List.of(ean), decoded);
    }
}
