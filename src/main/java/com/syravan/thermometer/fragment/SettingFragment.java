/*
 * Settings tab that turns taps on seven rows into screen launches, pairing each row id with the
 * activity at the same index in two parallel arrays.
 */
package com.syravan.thermometer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syravan.thermometer.AppResource.IdRes;
import com.syravan.thermometer.AppResource.LayoutIds;
import com.syravan.thermometer.AppResource.StringIds;
import com.syravan.thermometer.act.BabyViewActivity;
import com.syravan.thermometer.act.setting.AlarmsetActivity;
import com.syravan.thermometer.act.setting.BrandActivity;
import com.syravan.thermometer.act.setting.DirectionsforuseActivity;
import com.syravan.thermometer.act.setting.FeedbackActivity;
import com.syravan.thermometer.act.setting.MessageActivity;
import com.syravan.thermometer.act.user.BindMobileActivity;
import com.syravan.thermometer.base.BaseFragment;

/**
 * 设置页：每一行打开一个设置或说明页面
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * ROWS and SCREENS must keep the same length and order: ROWS[2], bind_mobile_rl, opens
	 * SCREENS[2], BindMobileActivity.
	 */
	private static final int[] ROWS = new int[]{IdRes.baby_view_rl, IdRes.alarm_setting_rl, IdRes.bind_mobile_rl,
			IdRes.brand_rl, IdRes.feedback_rl, IdRes.message_rl, IdRes.use_instruction_rl};
	private static final Class[] SCREENS = new Class[]{BabyViewActivity.class, AlarmsetActivity.class,
			BindMobileActivity.class, BrandActivity.class, FeedbackActivity.class, MessageActivity.class,
			DirectionsforuseActivity.class};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The lookups below run after setContentLayout and search the view returned here. Each id
		// in ROWS must exist in that view, or findViewById gives null and setOnClickListener
		// throws.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(LayoutIds.temp_setting);
		setTitleText(StringIds.setting);
		for (int id : ROWS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Linear search over the rows; a click whose id is not in ROWS starts nothing.
		for (int i = 0; i < ROWS.length; i++) {
			if (v.getId() == ROWS[i]) {
				startActivity(new Intent(getActivity(), SCREENS[i]));
			}
		}
	}
}
