/*
 * Runs a firmware update for one bottle. It reads the file named by the "path" extra and gives it
 * to a FirmwareWriter, together with the "devAdd" address and BLEService's UART service and write
 * characteristic. The writer's progress and single result callbacks become on-screen text and the
 * activity result. onDestroy stops the writer, if one was made, and then restarts BLEService.
 */
package com.syravan.feeder.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.galridor.common.util.FirmwareWriter;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.ble.BLEService;

/**
 * 固件升级页：extra "path" 为下载好的固件文件，"devAdd" 为奶瓶地址（MainBroadcastReceiver 以请求码 1000 打开）。
 * FirmwareWriter 把文件按块写入进入升级模式的奶瓶的写特征，这里显示进度；
 * 全部写完断开，结果 RESULT_OK，中途失败或断开为 RESULT_CANCELED
 */
public class AutoDfuActivity extends BleBaseActivity {

	private TextView progressText;
	private FirmwareWriter writer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AppResources.Strings.feeder_firmware_upgrade);
		setContentView(AppResources.Layouts.feeder_dfu);
		((TextView) findViewById(AppResources.Ids.dfu_file_tv)).setText(getIntent().getStringExtra("path"));
		((TextView) findViewById(AppResources.Ids.dfu_device_tv)).setText(getIntent().getStringExtra("devAdd"));
		progressText = (TextView) findViewById(AppResources.Ids.dfu_progress_tv);
		// The result is set to cancelled before any work starts, so pressing back, failing to read
		// the file, or a writer that never reports all hand the caller a cancel.
		setResult(Activity.RESULT_CANCELED);
		byte[] file = FirmwareWriter.read(getIntent().getStringExtra("path"));
		// A null from read means the file could not be loaded. No writer is created in that case,
		// so onDestroy skips stop and only restarts the service.
		if (file == null) {
			progressText.setText(AppResources.Strings.feeder_dfu_failed);
			return;
		}
		writer = new FirmwareWriter(this, getIntent().getStringExtra("devAdd"), BLEService.UART_SERVICE_UUID, BLEService.WRITE_CHAR_UUID, file,
				new FirmwareWriter.Listener() {
					@Override
					public void onProgress(int percent) {
						progressText.setText(getString(AppResources.Strings.feeder_dfu_progress, percent));
					}

					/** 只报一次结果；成功后奶瓶以新固件重启 */
					@Override
					public void onResult(boolean ok) {
						setResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
						progressText.setText(ok ? AppResources.Strings.feeder_dfu_done : AppResources.Strings.feeder_dfu_failed);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (writer != null) {
			writer.stop(false);
		}
		// 升级期间 BLEService 停止了连接，离开本页后重新开始
		startService(new Intent(this, BLEService.class));
	}
}
