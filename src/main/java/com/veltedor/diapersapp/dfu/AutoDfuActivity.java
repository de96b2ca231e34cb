/*
 * Writes firmware to a sensor while BLEService has stopped reconnecting. It reads the file from
 * the path extra and builds a FirmwareWriter for the devAdd address and the UART RX
 * characteristic. Progress is shown as a percentage. On the result, or at once if the file is
 * missing, it starts BLEService without the upgrade op, which resumes polling. Leaving the page
 * stops the writer.
 */
package com.veltedor.diapersapp.dfu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.galridor.common.util.FirmwareWriter;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ble.BLEService;

/**
 * 固件升级：extras path 是下载好的固件文件，devAdd 是已进入升级模式的传感器地址。
 * FirmwareWriter 把文件按段写到 RX 特征，这里显示进度和结果；
 * 结束后重新启动 BLEService 恢复重连，结果码 RESULT_OK 表示全部写完
 */
public class AutoDfuActivity extends BleBaseActivity {
	private TextView statusText;
	private FirmwareWriter writer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_data_detail);
		setTitle(R.string.dfu_title);
		statusText = (TextView) findViewById(R.id.data_tv);
		byte[] image = FirmwareWriter.read(getIntent().getStringExtra("path"));
		// With no image, no writer is made, so polling is restored at once; writer stays null,
		// which onDestroy checks.
		if (image == null) {
			statusText.setText(R.string.rom_file_missing);
			startService(new Intent(this, BLEService.class));
			return;
		}
		writer = new FirmwareWriter(this, getIntent().getStringExtra("devAdd"), BLEService.UART_SERVICE_UUID, BLEService.RX_CHAR_UUID, image,
				new FirmwareWriter.Listener() {
					@Override
					public void onProgress(int percent) {
						statusText.setText(getString(R.string.dfu_progress, percent));
					}

					@Override
					public void onResult(boolean done) {
						statusText.setText(done ? R.string.dfu_done : R.string.dfu_failed);
						// The caller receives this result when the page closes.
						setResult(done ? RESULT_OK : RESULT_CANCELED);
						// No "op" extra, so onStartCommand takes the resume branch.
						startService(new Intent(AutoDfuActivity.this, BLEService.class));
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (writer != null) {
			writer.stop(false);
		}
	}
}
