/*
 * Connects each row on the settings page to a screen by position: ROWS[i] opens SCREENS[i].
 * onCreateView makes this fragment the click listener of every row, and onClick finds the clicked
 * id's index and starts the activity at that index.
 */
package com.veltedor.diapersapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.BabyViewActivity;
import com.veltedor.diapersapp.act.setting.AboutActivity;
import com.veltedor.diapersapp.act.setting.AlarmCorrectionActivity;
import com.veltedor.diapersapp.act.setting.BrandActivity;
import com.veltedor.diapersapp.act.setting.Directionsforuse2Activity;
import com.veltedor.diapersapp.act.setting.DirectionsforuseActivity;
import com.veltedor.diapersapp.act.setting.FeedbackActivity;
import com.veltedor.diapersapp.act.setting.MessageActivity;
import com.veltedor.diapersapp.act.setting.NoticeSettingActivity;
import com.veltedor.diapersapp.act.user.BindMobileActivity;
import com.veltedor.diapersapp.base.BaseFragment;

/**
 * 设置页：每一行打开一个设置或说明页面
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Must match SCREENS in length and order. For example, use_instruction_rl at index 2 opens
	 * Directionsforuse2Activity, and quick_guide_rl at index 3 opens DirectionsforuseActivity. A
	 * row added without its screen at the same index opens the wrong page or overruns SCREENS.
	 */
	private static final int[] ROWS = new int[]{R.id.notice_setting_rl, R.id.alarm_correction_rl, R.id.use_instruction_rl,
			R.id.quick_guide_rl, R.id.feedback_rl, R.id.message_rl, R.id.brand_rl, R.id.about_rl, R.id.baby_view_rl, R.id.bind_mobile_rl};
	private static final Class[] SCREENS = new Class[]{NoticeSettingActivity.class, AlarmCorrectionActivity.class,
			Directionsforuse2Activity.class, DirectionsforuseActivity.class, FeedbackActivity.class, MessageActivity.class,
			BrandActivity.class, AboutActivity.class, BabyViewActivity.class, BindMobileActivity.class};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The rows are looked up in the view returned here, so setContentLayout must have placed
		// xuxu_setting inside it before the loop.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(R.layout.xuxu_setting);
		setTitleRes(R.string.setting);
		for (int id : ROWS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ROWS.length; i++) {
			// Row ids are distinct, so at most one index matches and starts one activity.
			if (v.getId() == ROWS[i]) {
				startActivity(new Intent(getActivity(), SCREENS[i]));
			}
		}
	}
}
