package com.syravan.thermometer.act.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.base.BleBaseActivity;

/**
 * 响铃时长 (5, 10, 15, 60 秒) 选一, 下标保存为 "ALARM_TIME"
 */
public class AlarmTimeActivity extends BleBaseActivity {

	private static final int[] NAMES = {AppResource.StringIds.five_seconds, AppResource.StringIds.the_seconds, AppResource.StringIds.fifteen_seconds, AppResource.StringIds.liu_sece};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.option_list);
		setTitle(AppResource.StringIds.alarm_time);
		String[] names = new String[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			names[i] = getString(NAMES[i]);
		}
		ListView list = (ListView) findViewById(AppResource.IdRes.option_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		list.setItemChecked(SessionManager.getIntPreference(this, "ALARM_TIME"), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SessionManager.setIntPreference(AlarmTimeActivity.this, "ALARM_TIME", position);
				finish();
			}
		});
	}
}
