/*
 * Reads rows from the cold and medicine tables through one shared query and turns each row into a
 * ColdRecord.
 */
package com.syravan.thermometer.db;

import android.content.Context;
import android.database.Cursor;

import com.syravan.thermometer.model.ColdRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询 DbManager 中一个宝宝的记录, 按时间先后排列
 */
public class RecordDao {

	private final DbManager dbManager;

	private RecordDao(Context context) {
		dbManager = DbManager.getInstance(context);
	}

	public static RecordDao getInstance(Context context) {
		return new RecordDao(context);
	}

	public List<ColdRecord> getColdRecords(String babyId) {
		return query(DbManager.COLD_TABLE, babyId);
	}

	public List<ColdRecord> getMedicRecords(String babyId) {
		return query(DbManager.MEDIC_TABLE, babyId);
	}

	/**
	 * Both tables must have time, name and baby_id columns, read by position 0, 1 and 2 in
	 * projection order. The SQL order "time" is ascending. A null babyId becomes the text "null"
	 * through String.valueOf, and no matching row gives an empty list.
	 */
	private List<ColdRecord> query(String table, String babyId) {
		List<ColdRecord> list = new ArrayList<ColdRecord>();
		Cursor cursor = dbManager.getReadableDatabase().query(table, new String[]{"time", "name", "baby_id"},
				"baby_id = ?", new String[]{String.valueOf(babyId)}, null, null, "time");
		try {
			while (cursor.moveToNext()) {
				ColdRecord record = new ColdRecord(cursor.getLong(0), cursor.getString(1));
				record.setBabyId(cursor.getString(2));
				list.add(record);
			}
		} finally {
			// Closed in finally, so the cursor is released even when a read throws.
			cursor.close();
		}
		return list;
	}
}
