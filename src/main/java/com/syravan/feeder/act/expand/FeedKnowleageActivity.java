/*
 * Shows a static page of feeding knowledge: onCreate only sets the title and inflates the fixed
 * layout, with no other logic or state.
 */
package com.syravan.feeder.act.expand;

import android.os.Bundle;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.base.BleBaseActivity;

/**
 * 喂养知识：一页静态文字
 */
public class FeedKnowleageActivity extends BleBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AppResources.Strings.feeder_knowledge);
		setContentView(AppResources.Layouts.feeder_knowledge);
	}
}
