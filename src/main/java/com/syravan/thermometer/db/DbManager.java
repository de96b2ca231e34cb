/*
 * Single SQLiteOpenHelper for the local record database. getInstance creates it once from the
 * application context, and onCreate makes two tables with the same three columns. saveColdRecord
 * and saveMedicRecord both go through save and differ only in the target table.
 */
package com.syravan.thermometer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syravan.thermometer.model.ColdRecord;

/**
 * 体温计模块的数据库 "thermometer.db": 降温记录 cold_record 和用药记录 medic_record,
 * 每行为时间, 名称和宝宝 id. 写入在这里, 查询在 RecordDao.
 */
public class DbManager extends SQLiteOpenHelper {

	static final String COLD_TABLE = "cold_record";
	static final String MEDIC_TABLE = "medic_record";

	private static DbManager instance;

	private DbManager(Context context) {
		// Version 1 with an empty onUpgrade, so raising the version leaves existing tables
		// unchanged.
		super(context, "thermometer.db", null, 1);
	}

	public static synchronized DbManager getInstance(Context context) {
		if (instance == null) {
			// Using the application context keeps the singleton from holding an activity.
			instance = new DbManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + COLD_TABLE + " (time INTEGER, name TEXT, baby_id TEXT)");
		db.execSQL("CREATE TABLE " + MEDIC_TABLE + " (time INTEGER, name TEXT, baby_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveColdRecord(ColdRecord record) {
		save(COLD_TABLE, record);
	}

	public void saveMedicRecord(ColdRecord record) {
		save(MEDIC_TABLE, record);
	}

	private void save(String table, ColdRecord record) {
		ContentValues values = new ContentValues();
		values.put("time", record.getTime());
		values.put("name", record.getName());
		values.put("baby_id", record.getBabyId());
		// getWritableDatabase creates the file and runs onCreate on first use; each call adds a
		// new row with no key, so saving the same record twice stores two rows.
		getWritableDatabase().insert(table, null, values);
	}
}
