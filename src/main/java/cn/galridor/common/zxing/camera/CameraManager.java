package cn.galridor.common.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码用的相机（旧 android.hardware.Camera）：打开后在 SurfaceHolder 上预览，按需把一帧 NV21 预览数据
 * 交给解码线程。扫描框在屏幕中央，由屏幕尺寸算出。
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;

	private Camera camera;

	/**
	 * 预览帧的宽高，打开相机时从参数读出
	 */
	private int previewWidth;
	private int previewHeight;

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Each scanning screen calls this on every start; the first call creates the single instance.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager getInstance() {
		return cameraManager;
	}

	/**
	 * Opens the camera if it is not open yet, shows its preview on the holder's surface and starts
	 * the preview. A missing or busy camera ends in a RuntimeException from Camera.open.
	 */
	public void openCamera(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
		}
		camera.setPreviewDisplay(holder);
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera.startPreview();
	}

	public void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * The next preview frame goes to the handler as message {@code what}: obj the NV21 bytes, arg1
	 * and arg2 the frame's width and height. Without an open camera no frame comes.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera == null) {
			return;
		}
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera c) {
				handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
			}
		});
	}

	/**
	 * 屏幕上的扫描框：居中的正方形，边长为屏幕短边的 3/5（像素）。
	 */
	public Rect getFramingRect() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 5;
		int left = (metrics.widthPixels - side) / 2;
		int top = (metrics.heightPixels - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/**
	 * The framing rect scaled from screen pixels to the preview frame's pixels.
	 */
	public Rect getFramingRectInPreview() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Rect rect = getFramingRect();
		return new Rect(rect.left * previewWidth / metrics.widthPixels,
				rect.top * previewHeight / metrics.heightPixels,
				rect.right * previewWidth / metrics.widthPixels,
				rect.bottom * previewHeight / metrics.heightPixels);
	}
}
