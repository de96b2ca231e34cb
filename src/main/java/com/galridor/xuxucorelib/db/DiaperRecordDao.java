/*
 * Singleton SQLite helper for xuxu_record.db with two tables: t_record holds wet events with a
 * type, and t_change holds diaper changes. Both tables are keyed by owner and time. Each write
 * inserts one row. Reads either count rows or list times over an inclusive range for one owner;
 * the t_record reads share select.
 */
package com.galridor.xuxucorelib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 尿湿记录：时间（毫秒）、类型和所属用户。查询时类型 -1 表示全部类型
 */
public class DiaperRecordDao extends SQLiteOpenHelper {

	/** 传感器报告的一次尿湿 */
	public static final int TYPE_PEE = 0;

	public interface QueryCallback {
		void onResult(Object obj);
	}

	private static DiaperRecordDao instance;

	private DiaperRecordDao(Context context) {
		super(context, "xuxu_record.db", null, 1);
	}

	public static synchronized DiaperRecordDao getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context stops the singleton from holding on to a screen.
			instance = new DiaperRecordDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE t_record (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, type INTEGER, owner TEXT)");
		db.execSQL("CREATE TABLE t_change (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, owner TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addRecord(long time, int type, String owner) {
		ContentValues values = new ContentValues();
		values.put("time", time);
		values.put("type", type);
		// String.valueOf turns a null owner into the text "null". The queries convert owner the
		// same way, so rows saved for a null owner are still found by a null owner.
		values.put("owner", String.valueOf(owner));
		getWritableDatabase().insert("t_record", null, values);
	}

	/** 换尿布另存一表，尿湿记录的查询（类型 -1 也是）不含换尿布 */
	public void addChange(long time, String owner) {
		ContentValues values = new ContentValues();
		values.put("time", time);
		values.put("owner", String.valueOf(owner));
		getWritableDatabase().insert("t_change", null, values);
	}

	public int countChanges(long from, long to, String owner) {
		// The arguments are bound as strings; because time has INTEGER affinity, SQLite compares
		// them as numbers.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT count(*) FROM t_change WHERE owner=? AND time>=? AND time<=?",
				new String[]{String.valueOf(owner), String.valueOf(from), String.valueOf(to)});
		// count(*) always returns one row, so moveToFirst succeeds and the count is 0 when nothing
		// matches.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/** from 到 to（含）之间的记录时间，按时间先后；结果是 List<Long>，交给 callback */
	public void queryRecords(long from, long to, int type, String owner, QueryCallback callback) {
		List<Long> times = new ArrayList<Long>();
		Cursor cursor = select("time", from, to, type, owner);
		while (cursor.moveToNext()) {
			times.add(cursor.getLong(0));
		}
		cursor.close();
		// The callback runs on the calling thread before queryRecords returns, and gets an empty
		// list when nothing matches.
		callback.onResult(times);
	}

	public int countRecords(long from, long to, int type, String owner) {
		Cursor cursor = select("count(*)", from, to, type, owner);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	private Cursor select(String column, long from, long to, int type, String owner) {
		// type is an int, so it is appended as literal text. Type 0 adds " AND type=0", while -1
		// adds nothing and matches every type.
		String where = "owner=? AND time>=? AND time<=?" + (type == -1 ? "" : " AND type=" + type);
		return getReadableDatabase().rawQuery("SELECT " + column + " FROM t_record WHERE " + where + " ORDER BY time",
				new String[]{String.valueOf(owner), String.valueOf(from), String.valueOf(to)});
	}
}
