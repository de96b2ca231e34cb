/*
 * A SQLite helper, shared as one instance per process through getInstance, that owns a database of
 * three tables. saveFeedItem, updateFeedItem, deleteFeedItem and the find and list methods map
 * FeedItem objects to and from the alarm_clock table. saveFeedItem calls findExistingFeedItem
 * first and updates a matching row instead of inserting a new one. loadNursingDetails and
 * saveNursingDetail map AlarmInfo to the t_nursingdetail table. The readers take columns by
 * position, so they depend on the column order that onCreate defines. The data methods are
 * synchronized on the instance, so calls made through the shared helper run one at a time.
 */
package cn.galridor.fruitcup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.galridor.fruitcup.model.AlarmInfo;
import com.syravan.feeder.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库公共类
 */
public class FruitcupDatabase extends SQLiteOpenHelper {
	private static final String ALARM_TABLE_NAME = "alarm_clock";

	private static final String DATABASE_NAME = "juicecup_pontointellip.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file to choose between
	 * onCreate and onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	private static FruitcupDatabase instance = null;

	public FruitcupDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The method is synchronized so two threads cannot each build a helper, and it keeps the
	 * application context so that no Activity is held by the static field.
	 */
	public static synchronized FruitcupDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new FruitcupDatabase(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Rows count as duplicates when title, user and alarm_time all match. A duplicate is only
	 * marked used=1 and rewritten with its stored fields, not those of item. Returns 0 for a
	 * duplicate, -1 if the insert fails, otherwise the new row id.
	 */
	public synchronized long saveFeedItem(FeedItem item) {
		FeedItem existing = findExistingFeedItem(item);
		if (existing != null) {
			existing.setUsed(1);
			updateFeedItem(existing);
			return 0L;
		}
		// id is left out so that the table's AUTOINCREMENT key assigns it.
		ContentValues values = new ContentValues();
		values.put("user_id",item.getUser_id());
		values.put("title1", item.getTitle());
		values.put("title2", item.getTitle2());
		values.put("alarm_time", item.getAlarm_time());
		values.put("alarm_days", item.getAlarm_days());
		values.put("alarm_again", item.getAlarm_again());
		values.put("sound", item.getSound());
		values.put("vibrate", item.getVibrate());
		values.put("used", item.getUsed());//闹钟是否有用
		values.put("type", item.getType());
		values.put("status", item.getStatus());
		SQLiteDatabase db = getWritableDatabase();
		long id = db.insert(ALARM_TABLE_NAME, null, values);
		Log.d("lx","saveFeedItem "+id);
		return id;
	}

	/**
	 * The row is deleted only if both id and user_id match, so a wrong user_id deletes nothing.
	 */
	public synchronized void deleteFeedItem(String id, String user_id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(ALARM_TABLE_NAME,"id=? and user_id=?", new String[]{id,user_id});
	}

	/**
	 * user_id is not in the values, so an update never moves a row to another user. If no row
	 * matches both id and user_id, nothing changes and the logged count is 0.
	 */
	public synchronized void updateFeedItem(FeedItem item) {
		ContentValues values = new ContentValues();
		values.put("title1", item.getTitle());
		values.put("title2", item.getTitle2());
		values.put("alarm_time", item.getAlarm_time());
		values.put("alarm_days", item.getAlarm_days());
		values.put("alarm_again", item.getAlarm_again());
		values.put("sound", item.getSound());
		values.put("vibrate", item.getVibrate());
		values.put("used", item.getUsed());
		values.put("type", item.getType());
		values.put("status", item.getStatus());
		SQLiteDatabase db = getWritableDatabase();
		// item.getId()+"" turns the numeric id into the string argument that the where clause
		// needs.
		int rowsChanged = db.update(ALARM_TABLE_NAME, values,"id=? and user_id=?", new String[]{item.getId()+"",item.getUser_id()});
		Log.d("lx","updateFeedItem "+rowsChanged);
	}

	public synchronized FeedItem findExistingFeedItem(FeedItem item) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from "+ALARM_TABLE_NAME+" where title1 = ? and user_id=? and alarm_time =?";
		FeedItem bean = null;
		// String.valueOf turns a null field into the text "null", so an item with a null title
		// only matches rows whose title1 is literally "null".
		Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(item.getTitle()),String.valueOf(item.getUser_id()),String.valueOf(item.getAlarm_time())});
		if (cursor == null) {
			db.close();
			return bean;
		}
		try {
			// If several rows match, each pass replaces bean, so the last row read is the one
			// returned.
			while (cursor.moveToNext()) {
				// Positions follow onCreate: 0 is id, 1 is user_id (skipped), 2 is title1 and so
				// on, up to 11 for status; reordering the table's columns would shift every field.
				int id = cursor.getInt(0);
				String title =cursor.getString(2);
				String title2 =cursor.getString(3);
				String alarmTime =cursor.getString(4);
				String alarmDays =cursor.getString(5);
				String alarmAgain =cursor.getString(6);
				int sound =cursor.getInt(7);
				int vibrate =cursor.getInt(8);
				int used =cursor.getInt(9);
				int type =cursor.getInt(10);
				int status =cursor.getInt(11);
				bean = new FeedItem();
				//封装
				bean.setID(id);
				// user_id comes from the argument rather than column 1; it is equal because the
				// query filtered on it.
				bean.setUser_id(item.getUser_id());
				bean.setTitle(title);
				bean.setTitle2(title2);
				bean.setAlarm_time(alarmTime);
				bean.setAlarm_days(alarmDays);
				bean.setAlarm_again(alarmAgain);
				bean.setSound(sound);
				bean.setVibrate(vibrate);
				bean.setUsed(used);
				bean.setType(type);
				bean.setStatus(status);
			}
		} catch (Exception e) {
		}finally {
			cursor.close();
			db.close();
		}
		return bean;
	}

	/**
	 * Returns null when no row has this id for this user.
	 */
	public synchronized FeedItem findFeedItem(String id,String user_id) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from "+ALARM_TABLE_NAME+" where id = ? and user_id=?";
		FeedItem bean = null;
		Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(id),String.valueOf(user_id)});
		if (cursor == null) {
			db.close();
			return bean;
		}
		try {
			while (cursor.moveToNext()) {
				int nid = cursor.getInt(0);
				String title =cursor.getString(2);
				String title2 =cursor.getString(3);
				String alarmTime =cursor.getString(4);
				String alarmDays =cursor.getString(5);
				String alarmAgain =cursor.getString(6);
				int sound =cursor.getInt(7);
				int vibrate =cursor.getInt(8);
				int used =cursor.getInt(9);
				int type =cursor.getInt(10);
				int status =cursor.getInt(11);
				bean = new FeedItem();
				//封装
				bean.setID(nid);
				bean.setUser_id(user_id);
				bean.setTitle(title);
				bean.setTitle2(title2);
				bean.setAlarm_time(alarmTime);
				bean.setAlarm_days(alarmDays);
				bean.setAlarm_again(alarmAgain);
				bean.setSound(sound);
				bean.setVibrate(vibrate);
				bean.setUsed(used);
				bean.setType(type);
				bean.setStatus(status);
			}
		} catch (Exception e) {
		}finally {
			cursor.close();
			db.close();
		}
		return bean;
	}

	/**
	 * Returns an empty list when the user has no rows. Each row is mapped with the same column
	 * positions as findExistingFeedItem.
	 */
	public synchronized List<FeedItem> listFeedItems(String user_id) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from "+ALARM_TABLE_NAME+" where user_id=?";
		Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(user_id)});
		if (cursor == null) {
			return null;
		}
		List<FeedItem> list = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				int nid = cursor.getInt(0);
				String title =cursor.getString(2);
				String title2 =cursor.getString(3);
				String alarmTime =cursor.getString(4);
				String alarmDays =cursor.getString(5);
				String alarmAgain =cursor.getString(6);
				int sound =cursor.getInt(7);
				int vibrate =cursor.getInt(8);
				int used =cursor.getInt(9);
				int type =cursor.getInt(10);
				int status =cursor.getInt(11);
				FeedItem bean = new FeedItem();
				//封装
				bean.setID(nid);
				bean.setUser_id(user_id);
				bean.setTitle(title);
				bean.setTitle2(title2);
				bean.setAlarm_time(alarmTime);
				bean.setAlarm_days(alarmDays);
				bean.setAlarm_again(alarmAgain);
				bean.setSound(sound);
				bean.setVibrate(vibrate);
				bean.setUsed(used);
				bean.setType(type);
				bean.setStatus(status);
				list.add(bean);
			}
		} catch (Exception e) {
		}finally {
			cursor.close();
		}
		return list;
	}

	//创建表
	@Override
	public void onCreate(SQLiteDatabase db) {
		//喂食详情数据表
		StringBuilder detailSb = new StringBuilder();
		// onCreate runs only once, when the database file is first created. A version-1 file that
		// already exists keeps whatever tables it was created with.
		detailSb.append("CREATE TABLE t_nursingdetail(");
		detailSb.append("id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		detailSb.append("user_id TEXT,");
		detailSb.append("methods TEXT,");
		detailSb.append("status INTEGER DEFAULT 0,");
		detailSb.append("time INT4)");
		db.execSQL(detailSb.toString());
		//服药详情数据表
		StringBuilder drugSb = new StringBuilder();
		drugSb.append("CREATE TABLE t_drugdetail(");
		drugSb.append("id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		drugSb.append("user_id TEXT,");
		drugSb.append("drugname TEXT,");
		drugSb.append("status INTEGER DEFAULT 0 ,");
		drugSb.append("time INT4)");
		db.execSQL(drugSb.toString());
		//闹钟数据表
		StringBuilder alarmSb = new StringBuilder();
		// The order of the columns below is what every alarm_clock cursor reader indexes by
		// position.
		alarmSb.append("CREATE TABLE "+ALARM_TABLE_NAME+"(");
		alarmSb.append("id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		alarmSb.append("user_id TEXT,");
		alarmSb.append("title1 TEXT,");
		alarmSb.append("title2 TEXT,");
		alarmSb.append("alarm_time TEXT,");
		alarmSb.append("alarm_days TEXT,");
		alarmSb.append("alarm_again TEXT,");
		alarmSb.append("sound INTEGER,");
		alarmSb.append("vibrate INTEGER,");
		// Inserts from saveFeedItem always supply used and status, so these defaults apply only to
		// inserts that leave the columns out.
		alarmSb.append("used INTEGER DEFAULT 0,");
		alarmSb.append("type INTEGER,");
		alarmSb.append("status INTEGER DEFAULT 0)");
		db.execSQL(alarmSb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	//读取喂食详情
	public synchronized List<AlarmInfo> loadNursingDetails(String userId){
		List<AlarmInfo>list = new ArrayList<AlarmInfo>();
		SQLiteDatabase database = getReadableDatabase();
		// Rows come back newest first, ordered by time in descending order.
		String sql = "select id,methods,status,time from t_nursingdetail where user_id=? order by time desc";
		Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(userId)});
		if (cursor == null) {
			database.close();
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String methods = cursor.getString(1);
				int status = cursor.getInt(2);
				// time is read as text and parsed. A non-numeric value throws
				// NumberFormatException, which the catch swallows, ending the loop with the rows
				// read so far.
				long time = Long.parseLong(cursor.getString(3));
				AlarmInfo bean = new AlarmInfo();
				bean.setId(id);
				bean.setUserId(userId);
				// The methods column is carried in the bean's title field.
				bean.setTitle(methods);
				bean.setTime(time);
				bean.setStatus(status);
				list.add(bean);
			}
		} catch (Exception e) {
		}finally {
			cursor.close();
			database.close();
		}
		return list;
	}
	//添加数据
	public synchronized void saveNursingDetail(AlarmInfo bean){
		SQLiteDatabase database = getWritableDatabase();
		try {
			// status is not supplied here, so each new row gets the column default of 0.
			ContentValues initialValues = new ContentValues();
			initialValues.put("user_id", bean.getUserId());
			initialValues.put("methods", bean.getTitle());
			initialValues.put("time", bean.getTime());
			database.insert("t_nursingdetail", null, initialValues);
		}catch (Exception exception) {
			System.out.println(exception.getMessage());
		}finally {
			database.close();
		}

	}
}
