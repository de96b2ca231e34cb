/*
 * Shows the country list built from two string arrays and returns the tapped entry to the caller.
 */
package com.galridor.country;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.galridor.common.R;
import cn.galridor.common.base.BaseActivity;

/**
 * 选择国家或地区的电话区号. 选中后以结果码 1 返回, extra "country" 为 {名称, 不带 "+" 的区号}.
 */
public class CountryPageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_page);
		setTitle(R.string.country_title);
		final String[] names = getResources().getStringArray(R.array.country_names);
		final String[] codes = getResources().getStringArray(R.array.country_codes);
		// names and codes are paired by index, so codes needs at least as many entries as names or
		// this loop throws ArrayIndexOutOfBoundsException. With names[i] "A" and codes[i] "44" the
		// row reads "A  +44".
		String[] rows = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			rows[i] = names[i] + "  +" + codes[i];
		}
		ListView list = (ListView) findViewById(R.id.country_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes the arrays directly because the adapter's rows were built in
				// the same order.
				data.putExtra("country", new String[]{names[position], codes[position]});
				// The result code is 1, not RESULT_OK (-1), so a caller must test for 1.
				setResult(1, data);
				finish();
			}
		});
	}
}
