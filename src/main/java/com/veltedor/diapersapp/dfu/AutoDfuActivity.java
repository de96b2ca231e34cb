package com.veltedor.diapersapp.dfu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ble.BLEService;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

/**
 * 固件升级：extras path 是下载好的固件文件，devAdd 是已进入升级模式的传感器地址。
 * 连上传感器后把文件按 20 字节一段依次写到 RX 特征，每段写完再写下一段，显示进度和结果；
 * 结束后断开并重新启动 BLEService 恢复重连，结果码 RESULT_OK 表示全部写完
 */
public class AutoDfuActivity extends BleBaseActivity {
	private static final int CHUNK = 20;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private TextView statusText;
	private byte[] image;
	private int sent = 0;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic rx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_data_detail);
		setTitle(R.string.dfu_title);
		String path = getIntent().getStringExtra("path");
		String address = getIntent().getStringExtra("devAdd");
		statusText = (TextView) findViewById(R.id.data_tv);
		try {
			File file = new File(path);
			image = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			while (read < image.length) {
				read += in.read(image, read, image.length - read);
			}
			in.close();
		} catch (Exception e) {
			statusText.setText(R.string.rom_file_missing);
			startService(new Intent(this, BLEService.class));
			return;
		}
		statusText.setText(getString(R.string.dfu_progress, 0));
		gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(this, false, callback);
	}

	/** 上一段写完后写下一段；全部写完时结束 */
	private void writeNext() {
		if (sent >= image.length) {
			finishUpgrade(true);
			return;
		}
		rx.setValue(Arrays.copyOfRange(image, sent, Math.min(sent + CHUNK, image.length)));
		if (!gatt.writeCharacteristic(rx)) {
			finishUpgrade(false);
		}
	}

	private void finishUpgrade(boolean done) {
		if (gatt == null) {
			return;
		}
		gatt.disconnect();
		gatt.close();
		gatt = null;
		statusText.setText(done ? R.string.dfu_done : R.string.dfu_failed);
		setResult(done ? RESULT_OK : RESULT_CANCELED);
		startService(new Intent(this, BLEService.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishUpgrade(false);
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) {
						return;
					}
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						gatt.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						finishUpgrade(false);
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g != gatt) {
						return;
					}
					BluetoothGattService service = gatt.getService(BLEService.UART_SERVICE_UUID);
					rx = service == null ? null : service.getCharacteristic(BLEService.RX_CHAR_UUID);
					if (rx == null) {
						finishUpgrade(false);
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
						finishUpgrade(false);
						return;
					}
					sent = Math.min(sent + CHUNK, image.length);
					statusText.setText(getString(R.string.dfu_progress, sent * 100 / image.length));
					writeNext();
				}
			});
		}
	};
}
