/*
 * Shows the message layout under the message title, with no other behavior.
 */
package com.syravan.thermometer.act.setting;

import android.os.Bundle;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.base.BleBaseActivity;

public class MessageActivity extends BleBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.message);
		setTitle(AppResource.StringIds.message);
	}

}
