/*
 * Uploads a byte image to one characteristic of a Bluetooth LE device over GATT. The constructor
 * starts the connection; then, on the main thread, a connect leads to service discovery, a found
 * characteristic leads to the first write, and each confirmed write advances sent, reports
 * progress and writes the next slice. stop closes the connection and sets gatt to null, and every
 * callback compares its own gatt with the field, so events from a closed connection are dropped.
 * gatt, target and sent are only touched from runnables posted to the main handler.
 */
package cn.galridor.common.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 固件升级的传输（奶瓶和尿布传感器的 AutoDfuActivity 共用）：连上 address 上已进入升级模式的设备，
 * 把固件按 20 字节一段依次写到 service 的 characteristic，每段写完再写下一段；
 * 在主线程报进度（%）和一次结果，结束时断开
 */
public class FirmwareWriter {
	/**
	 * Bytes per write; e.g. a 45-byte image goes out as writes of 20, 20 and 5 bytes.
	 */
	private static final int CHUNK = 20;

	public interface Listener {
		void onProgress(int percent);

		void onResult(boolean done);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UUID serviceUuid;
	private final UUID charUuid;
	private final byte[] image;
	private final Listener listener;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic target;
	/**
	 * Bytes the device has confirmed; only a successful write callback advances it.
	 */
	private int sent = 0;

	/** 读出下载好的固件文件，读不到时为 null */
	public static byte[] read(String path) {
		try {
			File file = new File(path);
			// The array is sized from the file length before reading, so the loop below fills
			// exactly that many bytes.
			byte[] image = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			while (read < image.length) {
				// A single read may return fewer bytes than asked for, so reading continues at the
				// offset reached so far.
				read += in.read(image, read, image.length - read);
			}
			in.close();
			return image;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public FirmwareWriter(Context context, String address, UUID serviceUuid, UUID charUuid, byte[] image, Listener listener) {
		this.serviceUuid = serviceUuid;
		this.charUuid = charUuid;
		this.image = image;
		this.listener = listener;
		// Called on the caller's thread before any Bluetooth work starts.
		listener.onProgress(0);
		// autoConnect is false, so this is a direct connection attempt; the result arrives through
		// callback.
		gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(context, false, callback);
	}

	/** 上一段写完后写下一段；全部写完时结束 */
	private void writeNext() {
		// Also covers an empty image: with 0 bytes, sent 0 >= 0 ends with success right after
		// discovery.
		if (sent >= image.length) {
			stop(true);
			return;
		}
		target.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		// Slices from sent up to 20 bytes on, cut at the end; e.g. sent 40 of 45 gives bytes
		// 40..44.
		target.setValue(Arrays.copyOfRange(image, sent, Math.min(sent + CHUNK, image.length)));
		// A false return means the request was not queued, so no write callback will come to
		// continue the chain.
		if (!gatt.writeCharacteristic(target)) {
			stop(false);
		}
	}

	/** 断开；只在第一次结束时报结果 */
	public void stop(boolean done) {
		// A null gatt marks that the transfer already ended.
		if (gatt == null) {
			return;
		}
		gatt.disconnect();
		gatt.close();
		// From here, g != gatt holds for every later callback, including the disconnect caused
		// just above, so none of them acts.
		gatt = null;
		listener.onResult(done);
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
			// GATT callbacks arrive on a Bluetooth thread; posting keeps all state changes and
			// listener calls on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) {
						return;
					}
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						gatt.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						// A drop at any point before the last write is confirmed is reported as
						// failure.
						stop(false);
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) {
						return;
					}
					BluetoothGattService service = gatt.getService(serviceUuid);
					// target is null when discovery failed, the service is missing, or the service
					// lacks the characteristic.
					target = status != BluetoothGatt.GATT_SUCCESS || service == null ? null : service.getCharacteristic(charUuid);
					if (target == null) {
						stop(false);
					} else {
						writeNext();
					}
				}
			});
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) {
						return;
					}
					if (status != BluetoothGatt.GATT_SUCCESS) {
						stop(false);
						return;
					}
					// For 45 bytes, sent goes 20, 40, 45 and the reported percents are 44, 88,
					// 100.
					sent = Math.min(sent + CHUNK, image.length);
					listener.onProgress(sent * 100 / image.length);
					writeNext();
				}
			});
		}
	};
}
