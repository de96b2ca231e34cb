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
 * 提醒方式 (声音, 振动, 声音加振动) 选一, 下标保存为 "ALARM_TYPE"
 */
public class AlarmTypeActivity extends BleBaseActivity {

	private static final int[] NAMES = {AppResource.StringIds.voice, AppResource.StringIds.vibration, AppResource.StringIds.voice_vibration};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.option_list);
		setTitle(AppResource.StringIds.alarm_type);
		String[] names = new String[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			names[i] = getString(NAMES[i]);
		}
		ListView list = (ListView) findViewById(AppResource.IdRes.option_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		list.setItemChecked(SessionManager.getIntPreference(this, "ALARM_TYPE"), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SessionManager.setIntPreference(AlarmTypeActivity.this, "ALARM_TYPE", position);
				finish();
			}
		});
	}
}
