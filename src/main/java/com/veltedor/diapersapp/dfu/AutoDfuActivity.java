package com.veltedor.diapersapp.dfu;

import android.os.Bundle;
import android.widget.TextView;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

import java.io.File;

/**
 * 固件升级：extras path 是下载好的固件文件，devAdd 是进入升级模式的传感器地址
 */
public class AutoDfuActivity extends BleBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_data_detail);
		setTitle(R.string.rom_upgrade);
		String path = getIntent().getStringExtra("path");
		String address = getIntent().getStringExtra("devAdd");
		TextView statusText = (TextView) findViewById(R.id.data_tv);
		if (path == null || !new File(path).exists()) {
			statusText.setText(R.string.rom_file_missing);
		} else {
			statusText.setText(address + "\n" + new File(path).getName());
		}
	}
}
