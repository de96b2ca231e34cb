package cn.galridor.stubs;

import android.hardware.Camera;

import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device camera (android.hardware.Camera) under Robolectric; use it with
 * {@code @Config(shadows = StandInCamera.class)}. Like a real one-shot preview callback, the callback
 * the app registers receives exactly one frame: {@link #showFrame} builds that NV21 frame at the
 * camera's preview size, a blank white scene with the given code (black = set bits) in its centre.
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {

	private static Camera.PreviewCallback waiting;
	private static Camera waitingCamera;

	@RealObject
	private Camera camera;

	@Implementation
	protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
		waiting = callback;
		waitingCamera = camera;
	}

	@Implementation
	protected void release() {
		super.release();
		waiting = null;
	}

	/** Whether the app has asked for a preview frame that has not come yet. */
	public static boolean waitingForFrame() {
		return waiting != null;
	}

	/** Hands the waiting callback one frame: the code centred on white, or only white for null. */
	public static void showFrame(BitMatrix code) {
		if (waiting == null) {
			throw new IllegalStateException("no preview frame was asked for");
		}
		Camera.Size size = waitingCamera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, 0, size.width * size.height, (byte) 0xFF); // luminance: white
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80); // no colour
		if (code != null) {
			int left = (size.width - code.getWidth()) / 2;
			int top = (size.height - code.getHeight()) / 2;
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						frame[(top + y) * size.width + left + x] = 0;
					}
				}
			}
		}
		Camera.PreviewCallback callback = waiting;
		waiting = null;
		callback.onPreviewFrame(frame, waitingCamera);
	}
}
