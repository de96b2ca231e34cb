/*
 * Shows the latest raw readings from BLEService's static fields and redraws when the service
 * broadcasts a data or battery update. It reads the static fields instead of intent extras, so
 * both actions use one path. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.veltedor.diapersapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ble.BLEService;

/**
 * 测试模式：传感器发来的原始读数
 */
public class TestModelActivity extends BleBaseActivity {
	private TextView rawText;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showReadings();
		}
	};

	private void showReadings() {
		// Values appear in raw units: "humidity 600" means 60.0%, and temperature 300 means 30.0℃.
		rawText.setText("humidity " + BLEService.humidity + "\ntemperature " + BLEService.temperature
				+ "\nbattery " + BLEService.batteryLevel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_data_detail);
		setTitle(R.string.test_mode);
		rawText = (TextView) findViewById(R.id.data_tv);
		// The first draw happens before any broadcast, from the values the service already holds.
		showReadings();
		IntentFilter filter = new IntentFilter("XUXUKOU.ACTION_DATA_UPDATED");
		filter.addAction("XUXUKOU.ACTION_SOC_UPDATED");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration made in onCreate, so broadcasts no longer reach this closed
		// page.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
}
