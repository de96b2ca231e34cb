package com.syravan.feeder.dfu;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.widget.TextView;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.ble.BLEService;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

/**
 * 固件升级页：extra "path" 为下载好的固件文件，"devAdd" 为奶瓶地址（MainBroadcastReceiver 以请求码 1000 打开）。
 * 连上进入升级模式的奶瓶，把文件按 20 字节一块依次写入写特征（每块确认后写下一块），显示进度；
 * 全部写完断开，结果 RESULT_OK，中途失败或断开为 RESULT_CANCELED
 */
public class AutoDfuActivity extends BleBaseActivity {

	private static final int CHUNK = 20;

	private TextView progressText;
	private BluetoothGatt dfuGatt;
	private BluetoothGattCharacteristic target;
	private byte[] file;
	private int sent;
	private boolean finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AppResources.Strings.feeder_firmware_upgrade);
		setContentView(AppResources.Layouts.feeder_dfu);
		((TextView) findViewById(AppResources.Ids.dfu_file_tv)).setText(getIntent().getStringExtra("path"));
		((TextView) findViewById(AppResources.Ids.dfu_device_tv)).setText(getIntent().getStringExtra("devAdd"));
		progressText = (TextView) findViewById(AppResources.Ids.dfu_progress_tv);
		setResult(Activity.RESULT_CANCELED);
		try {
			File f = new File(getIntent().getStringExtra("path"));
			file = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			int read = 0;
			while (read < file.length) {
				read += in.read(file, read, file.length - read);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			showResult(false);
			return;
		}
		showProgress();
		dfuGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(getIntent().getStringExtra("devAdd"))
				.connectGatt(this, false, dfuCallback);
	}

	private final BluetoothGattCallback dfuCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				showResult(false);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(BLEService.UART_SERVICE_UUID);
			if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
				showResult(false);
				return;
			}
			target = service.getCharacteristic(BLEService.WRITE_CHAR_UUID);
			writeNext();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				showResult(false);
				return;
			}
			sent = Math.min(file.length, sent + CHUNK);
			showProgress();
			if (sent < file.length) {
				writeNext();
			} else {
				showResult(true);
			}
		}
	};

	private void writeNext() {
		target.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		target.setValue(Arrays.copyOfRange(file, sent, Math.min(file.length, sent + CHUNK)));
		if (!dfuGatt.writeCharacteristic(target)) {
			showResult(false);
		}
	}

	private void showProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressText.setText(getString(AppResources.Strings.feeder_dfu_progress, file.length == 0 ? 100 : sent * 100 / file.length));
			}
		});
	}

	/** 只报一次结果；成功后断开，奶瓶以新固件重启 */
	private void showResult(final boolean ok) {
		if (finished) return;
		finished = true;
		setResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		if (dfuGatt != null) {
			dfuGatt.disconnect();
			dfuGatt.close();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressText.setText(ok ? AppResources.Strings.feeder_dfu_done : AppResources.Strings.feeder_dfu_failed);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dfuGatt != null && !finished) {
			finished = true;
			dfuGatt.disconnect();
			dfuGatt.close();
		}
	}
}
