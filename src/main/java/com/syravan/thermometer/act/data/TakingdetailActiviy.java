/*
 * Builds a read-only list once, in onCreate. loadRecords supplies the current baby's records, each
 * record becomes one text row, and a simple ArrayAdapter shows them. Subclasses change only
 * getTitleId and loadRecords. Both are called from this onCreate, so overrides must not rely on
 * fields the subclass sets later.
 */
package com.syravan.thermometer.act.data;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.base.BleBaseActivity;
import com.syravan.thermometer.db.RecordDao;
import com.syravan.thermometer.model.ColdRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 服药详情: 当前宝宝的用药记录, 每行为时间和药名
 */
public class TakingdetailActiviy extends BleBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.record_list);
		setTitle(getTitleId());
		List<String> rows = new ArrayList<String>();
		for (ColdRecord record : loadRecords()) {
			// The time uses 24-hour HH, so 2 pm reads 14:00. Two spaces separate it from the name.
			rows.add(SessionManager.formatTime("yyyy-MM-dd HH:mm", record.getTime()) + "  " + record.getName());
		}
		ListView list = (ListView) findViewById(AppResource.IdRes.record_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	protected int getTitleId() {
		return AppResource.StringIds.taking_detail;
	}

	protected List<ColdRecord> loadRecords() {
		return RecordDao.getInstance(this).getMedicRecords(baby.getId());
	}
}
