/*
 * Stores users in one SQLite table, t_user, keyed by id, through a single shared helper. saveUser
 * writes six fields and replaces any row with the same id. getUser reads those fields back into a
 * new User.
 */
package cn.galridor.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.galridor.model.User;

/**
 * 本地保存已登录的用户
 */
public class UserDao extends SQLiteOpenHelper {

	private static UserDao instance;

	private UserDao(Context context) {
		super(context, "galridor_user.db", null, 1);
	}

	public static synchronized UserDao getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the long-lived singleton holds no Activity.
			instance = new UserDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE t_user (id TEXT PRIMARY KEY, accessToken TEXT, subUserID TEXT, nickName TEXT, year TEXT, month TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 按 id 新增或覆盖 */
	public void saveUser(User user) {
		ContentValues values = new ContentValues();
		values.put("id", user.getId());
		values.put("accessToken", user.getAccessToken());
		values.put("subUserID", user.getSubUserID());
		values.put("nickName", user.getNickName());
		values.put("year", user.getYear());
		values.put("month", user.getMonth());
		// CONFLICT_REPLACE removes the existing row with that id before inserting, so saving one
		// user twice leaves a single row.
		getWritableDatabase().insertWithOnConflict("t_user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 没有该用户时返回 null */
	public User getUser(String id) {
		// String.valueOf turns a null id into the text "null", which matches only a row stored
		// under that text.
		Cursor cursor = getReadableDatabase().query("t_user", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
		try {
			if (!cursor.moveToFirst()) return null;
			User user = new User();
			user.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
			user.setAccessToken(cursor.getString(cursor.getColumnIndexOrThrow("accessToken")));
			user.setSubUserID(cursor.getString(cursor.getColumnIndexOrThrow("subUserID")));
			user.setNickName(cursor.getString(cursor.getColumnIndexOrThrow("nickName")));
			user.setYear(cursor.getString(cursor.getColumnIndexOrThrow("year")));
			user.setMonth(cursor.getString(cursor.getColumnIndexOrThrow("month")));
			return user;
		} finally {
			// Runs in finally, so the cursor closes on both the found and the not-found return.
			cursor.close();
		}
	}
}
