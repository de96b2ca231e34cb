package cn.galridor.common.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.galridor.common.zxing.camera.CameraManager;
import cn.galridor.common.zxing.view.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Lives on the scanning screen's main thread. From construction on it asks the camera for preview
 * frames and decodes each on its own thread until one holds a code of the given formats; that
 * result goes to the decode listener and no further frame is asked for. Candidate points found on
 * the way are shown by the ViewfinderView.
 */
public final class CaptureActivityHandler extends Handler {

	public interface OnDecodeListener {
		void onDecoded(Result result, Bitmap barcode);
	}

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private OnDecodeListener decodeListener;

	/**
	 * @param decodeFormats formats to look for; null or empty means QR codes and the 1D product
	 *                      codes (EAN-13, EAN-8, UPC-A, UPC-E)
	 * @param characterSet  charset of the code's text, or null for zxing's guess
	 */
	public CaptureActivityHandler(Activity activity, final ViewfinderView viewfinderView,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(activity.getMainLooper());
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
			decodeFormats.add(BarcodeFormat.EAN_13);
			decodeFormats.add(BarcodeFormat.EAN_8);
			decodeFormats.add(BarcodeFormat.UPC_A);
			decodeFormats.add(BarcodeFormat.UPC_E);
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Points are found on the decode thread; the view takes them on the main thread.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
			@Override
			public void foundPossibleResultPoint(final ResultPoint point) {
				post(new Runnable() {
					@Override
					public void run() {
						viewfinderView.addPossibleResultPoint(point);
					}
				});
			}
		});
		reader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
		CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
	}

	public void setOnDecodeListener(OnDecodeListener listener) {
		decodeListener = listener;
	}

	/**
	 * On the decode thread: looks for a code inside the framing rect of one NV21 frame.
	 */
	private void decode(byte[] data, int width, int height) {
		Rect rect = CameraManager.getInstance().getFramingRectInPreview();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				rect.left, rect.top, rect.width(), rect.height(), false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
		if (result == null) {
			obtainMessage(DECODE_FAILED).sendToTarget();
		} else {
			Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			obtainMessage(DECODE_SUCCEEDED, new Object[] {result, barcode}).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == DECODE_SUCCEEDED) {
			Object[] decoded = (Object[]) message.obj;
			if (decodeListener != null) {
				decodeListener.onDecoded((Result) decoded[0], (Bitmap) decoded[1]);
			}
		} else if (message.what == DECODE_FAILED) {
			CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	/**
	 * Stops decoding: waits for the decode thread to finish its frame and drops results not yet
	 * delivered. Runnables the screen posted on this handler still run.
	 */
	public void quitSynchronously() {
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// not waited for; the thread ends after its frame
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
