/*
 * Base for single-choice settings pages. A subclass calls showOptions from onCreate with a title,
 * a preference key and string ids. The list shows these options with the saved index checked, and
 * tapping a row stores its position and closes the page.
 */
package com.syravan.thermometer.act.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.base.BleBaseActivity;

/**
 * 报警设置的单选页: 选项之一, 下标保存在 key 下, 选后返回
 */
public abstract class OptionListActivity extends BleBaseActivity {

	protected void showOptions(int title, final String key, int... nameIds) {
		setContentView(AppResource.LayoutIds.option_list);
		setTitle(title);
		String[] names = new String[nameIds.length];
		for (int i = 0; i < nameIds.length; i++) {
			names[i] = getString(nameIds[i]);
		}
		ListView list = (ListView) findViewById(AppResource.IdRes.option_list);
		// Single choice mode is what lets setItemChecked show exactly one radio as selected.
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		list.setItemChecked(SessionManager.getIntPreference(this, key), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is the row's index in nameIds order, so the order of each caller's
				// arguments defines the stored values.
				SessionManager.setIntPreference(OptionListActivity.this, key, position);
				finish();
			}
		});
	}
}
