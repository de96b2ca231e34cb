package com.syravan.feeder.dfu;

import android.os.Bundle;
import android.widget.TextView;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.base.BleBaseActivity;

/**
 * 固件升级页：extra "path" 为下载好的固件文件，"devAdd" 为奶瓶地址（MainBroadcastReceiver 以请求码 1000 打开）
 */
public class AutoDfuActivity extends BleBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AppResources.Strings.feeder_firmware_upgrade);
		setContentView(AppResources.Layouts.feeder_dfu);
		((TextView) findViewById(AppResources.Ids.dfu_file_tv)).setText(getIntent().getStringExtra("path"));
		((TextView) findViewById(AppResources.Ids.dfu_device_tv)).setText(getIntent().getStringExtra("devAdd"));
	}
}
