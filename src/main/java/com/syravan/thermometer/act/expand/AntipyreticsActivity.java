/*
 * Shows a read-only page about fever medicine: the shared info layout goes under the base class's
 * title bar, and its single text view receives the antipyretics text.
 */
package com.syravan.thermometer.act.expand;

import android.os.Bundle;
import android.widget.TextView;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.base.BleBaseActivity;

/**
 * 退烧药知识
 */
public class AntipyreticsActivity extends BleBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.info);
		setTitle(AppResource.StringIds.antipyretics);
		((TextView) findViewById(AppResource.IdRes.info_txt)).setText(AppResource.StringIds.antipyretics_info);
	}
}
