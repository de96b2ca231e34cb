/*
 * Shows the rate as a percentage once the BLE connection is up. Before that, or while
 * bleService.rateInfo is null, the text keeps its layout value.
 */
package com.veltedor.diapersapp.act;

import android.os.Bundle;
import android.widget.TextView;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

/**
 * 红屁屁几率：上一块换下的尿布的几率和说明
 */
public class RedbottomchancesActivity extends BleBaseActivity {
	private TextView rateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_redbottom);
		setTitle(R.string.redbottom_chances);
		rateText = (TextView) findViewById(R.id.rate_tv);
	}

	@Override
	public void onBleConnected() {
		super.onBleConnected();
		if (bleService.rateInfo != null) {
			// A rate of 12 shows as "12%".
			rateText.setText(bleService.rateInfo.getRate() + "%");
		}
	}
}
