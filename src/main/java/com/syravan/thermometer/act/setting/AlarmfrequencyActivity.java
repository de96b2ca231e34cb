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
 * 两次报警的间隔 (30, 60, 90, 120 分钟) 选一, 下标保存为 "alarm_frequency"
 */
public class AlarmfrequencyActivity extends BleBaseActivity {

	private static final int[] NAMES = {AppResource.StringIds.thirty_minutestime, AppResource.StringIds.sixty_time, AppResource.StringIds.ninety_time, AppResource.StringIds.hundredandtwenty_time};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.option_list);
		setTitle(AppResource.StringIds.alarm_frequency);
		String[] names = new String[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			names[i] = getString(NAMES[i]);
		}
		ListView list = (ListView) findViewById(AppResource.IdRes.option_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		list.setItemChecked(SessionManager.getIntPreference(this, "alarm_frequency"), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SessionManager.setIntPreference(AlarmfrequencyActivity.this, "alarm_frequency", position);
				finish();
			}
		});
	}
}
