/*
 * Shows a read-only page about physical cooling: the shared info layout goes under the base
 * class's title bar, and its single text view receives the cooling text.
 */
package com.syravan.thermometer.act.expand;

import android.os.Bundle;
import android.widget.TextView;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.base.BleBaseActivity;

/**
 * 物理降温知识
 */
public class PhysicalCoolingActivity extends BleBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.info);
		setTitle(AppResource.StringIds.physical_cooling);
		((TextView) findViewById(AppResource.IdRes.info_txt)).setText(AppResource.StringIds.physical_cooling_info);
	}
}
