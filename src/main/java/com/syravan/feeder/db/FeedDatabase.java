/*
 * SQLite storage for per-user data held in one shared helper: alarm_clock entries, feed records,
 * posture readings and disinfection periods. Alarm rows are written through saveFeedItem, which
 * first looks for a duplicate with findFeedItem and, if one exists, reuses it through
 * updateFeedItem. They are read back by id, by that duplicate key or as a per-user list. The
 * time-range readers turn rows of t_feed, t_angle and t_disinfection into model objects, and
 * updateFeedStatus marks rows in a range as handled. Every public data method is synchronized on
 * the instance, so callers sharing getInstance run one at a time.
 */
package com.syravan.feeder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syravan.feeder.model.Disinfection;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.model.FeedPosture;

import java.util.ArrayList;
import java.util.List;

public class FeedDatabase extends SQLiteOpenHelper {

    /**
     * Shared instance built by getInstance. The constructor is also public, and separate instances
     * would not share the method locks.
     */
    private static FeedDatabase instance = null;

    public FeedDatabase(Context context) {
        // The file name and schema version 1 are fixed here, and SQLiteOpenHelper compares this
        // version with the stored one to decide whether onUpgrade runs.
        super(context, "feeder_pontointellip.db", null, 1);
    }

    public static FeedDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (FeedDatabase.class) {
                if (instance == null) {
                    // Built from the application context so the helper does not keep the calling
                    // activity alive. The inner check stops two threads that both saw null from
                    // each creating an instance.
                    instance = new FeedDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /* 保存闹钟，已存在则标记为已使用 */
    public synchronized long saveFeedItem(FeedItem alarm) {

        // The duplicate key is title1, user_id and alarm_time together. On a match, only the
        // stored row's used flag is set to 1 and its stored fields are written back, so the other
        // values in the passed item are dropped. Monitors are reentrant, so calling these
        // synchronized methods from here does not block.
        FeedItem checkAlarm = findFeedItem(alarm);
        if (checkAlarm != null) {
            checkAlarm.setUsed(1);
            updateFeedItem(checkAlarm);
            // Returning 0 marks the reuse case. AUTOINCREMENT ids start at 1, so 0 is never a new
            // row id, while insert returns -1 on failure.
            return 0;
        } else {
            long rowId = 0;
            ContentValues values = new ContentValues();
            // No id is put, so SQLite assigns the next AUTOINCREMENT value. On this path, used
            // comes from the item, unlike the reuse path, which forces 1.
            values.put("user_id", alarm.getUser_id());
            values.put("title1", alarm.getTitle());
            values.put("title2", alarm.getTitle2());
            values.put("alarm_time", alarm.getAlarm_time());
            values.put("alarm_days", alarm.getAlarm_days());
            values.put("alarm_again", alarm.getAlarm_again());
            values.put("sound", alarm.getSound());
            values.put("vibrate", alarm.getVibrate());
            values.put("used", alarm.getUsed());
            values.put("type", alarm.getType());
            values.put("status", alarm.getStatus());
            SQLiteDatabase db = this.getWritableDatabase();
            rowId = db.insert("alarm_clock", null, values);

            Log.d("lx", "saveFeedItem " + rowId);

            return rowId;
        }
    }

    // 按 id 和用户获取闹钟
    public synchronized FeedItem getFeedItem(String alarm_id, String user_id) {

        SQLiteDatabase db = this.getReadableDatabase();

        FeedItem alarmItem = null;
        String selectSql = "select * from alarm_clock where id = ? and user_id=?";

        // String.valueOf turns a null id or user into the text "null", which must then match
        // literally.
        Cursor cursor = db.rawQuery(selectSql, new String[]{String.valueOf(alarm_id), String.valueOf(user_id)});
        if (cursor == null) {
            db.close();

            return null;
        }

        try {

            // id is the primary key, so at most one row matches, and the item stays null when none
            // does.
            while (cursor.moveToNext()) {
                // Indexes follow the alarm_clock column order in onCreate: 0 is id, 1 is user_id,
                // and 2 (title1) through 11 (status) hold the rest. Reordering those columns would
                // shift every read here. Index 1 is skipped because user_id is taken from the
                // argument.
                int _id = cursor.getInt(0);
                String title = cursor.getString(2);
                String title2 = cursor.getString(3);
                String alarm_time = cursor.getString(4);
                String alarm_days = cursor.getString(5);
                String alarm_again = cursor.getString(6);
                int sound = cursor.getInt(7);
                int vibrate = cursor.getInt(8);

                int used = cursor.getInt(9);
                int type = cursor.getInt(10);
                int status = cursor.getInt(11);

                try {
                    alarmItem = new FeedItem();
                    alarmItem.setID(_id);
                    alarmItem.setUser_id(user_id);
                    alarmItem.setTitle(title);
                    alarmItem.setTitle2(title2);
                    alarmItem.setAlarm_time(alarm_time);
                    alarmItem.setAlarm_days(alarm_days);
                    alarmItem.setAlarm_again(alarm_again);
                    alarmItem.setSound(sound);
                    alarmItem.setVibrate(vibrate);
                    alarmItem.setUsed(used);
                    alarmItem.setType(type);
                    alarmItem.setStatus(status);

                } catch (Exception ex) {
                    break;
                }
            }

        } catch (Exception e) {
        } finally {
            cursor.close();
            db.close();
        }
        return alarmItem;
    }

    /* 查询时间段内的喂食记录 */
    public synchronized List<Feed> getFeeds(long startTime, long endTime, String user_id, String status) {

        List<Feed> feeds = new ArrayList<Feed>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            // The range is open at the start and closed at the end. With start 1000 and end 2000,
            // a row at 1000 is left out and a row at 2000 is included.
            String clause = "time>? and time<=? and user_id=?";
            String[] whereArgs = {String.valueOf(startTime), String.valueOf(endTime), user_id};
            // A null status means no status filter. Otherwise the status text is bound as the
            // fourth argument, in the same order as the placeholders.
            if (status != null) {
                clause += " and status=?";
                whereArgs = new String[]{String.valueOf(startTime), String.valueOf(endTime), user_id, status};
            }
            cursor = db.query("t_feed", new String[]{"time", "status"}, clause, whereArgs, null, null, null, null);
            if (cursor == null)
                return feeds;

            while (cursor.moveToNext()) {
                // time has INTEGER affinity because INT4 contains INT, so getString yields its
                // decimal text, which parseLong turns back into a long. A non-numeric value
                // throws, which ends the loop and returns the rows read so far.
                long time = Long.parseLong(cursor.getString(0));
                int statusValue = cursor.getInt(1);

                Feed f = new Feed();
                f.setUser_id(user_id);
                f.setTime(time);
                f.setStatus(statusValue);
                feeds.add(f);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }

        return feeds;
    }

    /**
     * 插入喂食记录
     */
    public synchronized void saveFeed(Feed feed) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            // Only user_id and time are written. status takes its column default of 0, so new
            // records start out unmarked for updateFeedStatus.
            values.put("user_id", feed.getUser_id());
            values.put("time", feed.getTime());

            db.insert("t_feed", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

    }

    /**
     * 将时间段内未处理的记录状态置为 1
     */
    public synchronized void updateFeedStatus(String tableName, long startTime, long endTime, String user_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The table name is concatenated into the SQL, so it must name a table with status, time
        // and user_id columns, such as t_feed or t_angle. This range is closed at the start and
        // open at the end, the reverse of the readers. With start 1000 and end 2000, a row at 2000
        // is read by getFeeds but not marked here.
        String sql = "update " + tableName + " set status = 1 where status = 0 and time >= ? and time<? and user_id = ?";

        try {
            // Only rows with status 0 change, so repeating the call over the same range leaves
            // already-marked rows alone. Failures are printed and not passed on.
            db.execSQL(sql, new Object[]{startTime, endTime, String.valueOf(user_id)});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //----------------------------------闹钟数据库操作

    // 从数据库获取数据，检测是否有重复
    public synchronized FeedItem findFeedItem(FeedItem alarm) {

        SQLiteDatabase db = this.getReadableDatabase();


        FeedItem alarmItem = null;
        // Matches on the same three columns that saveFeedItem uses as its duplicate key.
        String selectSql = "select * from alarm_clock where title1 = ? and user_id=? and alarm_time =?";

        Cursor cursor = db.rawQuery(selectSql, new String[]{String.valueOf(alarm.getTitle()),
                String.valueOf(alarm.getUser_id()), String.valueOf(alarm.getAlarm_time())});
        if (cursor == null) {
            db.close();
            return null;
        }

        try {

            // If several rows share the key, each one overwrites alarmItem, so the last row read
            // is returned. Null means no match.
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(0);
                String title = cursor.getString(2);
                String title2 = cursor.getString(3);
                String alarm_time = cursor.getString(4);
                String alarm_days = cursor.getString(5);
                String alarm_again = cursor.getString(6);
                int sound = cursor.getInt(7);
                int vibrate = cursor.getInt(8);

                int used = cursor.getInt(9);
                int type = cursor.getInt(10);
                int status = cursor.getInt(11);

                try {
                    alarmItem = new FeedItem();
                    alarmItem.setID(_id);
                    // user_id comes from the probe item rather than from column 1.
                    alarmItem.setUser_id(alarm.getUser_id());
                    alarmItem.setTitle(title);
                    alarmItem.setTitle2(title2);
                    alarmItem.setAlarm_time(alarm_time);
                    alarmItem.setAlarm_days(alarm_days);
                    alarmItem.setAlarm_again(alarm_again);
                    alarmItem.setSound(sound);
                    alarmItem.setVibrate(vibrate);
                    alarmItem.setUsed(used);
                    alarmItem.setType(type);
                    alarmItem.setStatus(status);

                } catch (Exception ex) {
                    break;
                }
            }

        } catch (Exception e) {
        } finally {
            cursor.close();
            db.close();
        }
        return alarmItem;
    }

    // 获取所有的闹钟数据
    public synchronized List<FeedItem> getFeedItems(String user_id) {

        List<FeedItem> items = new ArrayList<FeedItem>();

        SQLiteDatabase db = this.getReadableDatabase();

        FeedItem alarmItem = null;
        String selectSql = "select * from alarm_clock where user_id=?";

        Cursor cursor = db.rawQuery(selectSql, new String[]{String.valueOf(user_id)});
        // A null cursor yields null here, while every later path returns a list, which may be
        // empty.
        if (cursor == null)
            return null;

        try {

            while (cursor.moveToNext()) {
                int _id = cursor.getInt(0);
                String title = cursor.getString(2);
                String title2 = cursor.getString(3);
                String alarm_time = cursor.getString(4);
                String alarm_days = cursor.getString(5);
                String alarm_again = cursor.getString(6);

                int sound = cursor.getInt(7);
                int vibrate = cursor.getInt(8);
                int used = cursor.getInt(9);
                int type = cursor.getInt(10);
                int status = cursor.getInt(11);

                try {
                    alarmItem = new FeedItem();
                    alarmItem.setID(_id);
                    alarmItem.setUser_id(user_id);
                    alarmItem.setTitle(title);
                    alarmItem.setTitle2(title2);
                    alarmItem.setAlarm_time(alarm_time);
                    alarmItem.setAlarm_days(alarm_days);
                    alarmItem.setAlarm_again(alarm_again);
                    alarmItem.setSound(sound);
                    alarmItem.setVibrate(vibrate);
                    alarmItem.setUsed(used);
                    alarmItem.setType(type);
                    alarmItem.setStatus(status);

                    // Rows are added one at a time, so an error on a later row keeps the earlier
                    // ones in the returned list.
                    items.add(alarmItem);

                } catch (Exception ex) {
                    break;
                }
            }

        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return items;
    }

    public synchronized List<FeedPosture> getFeedPostures(long startTime, long endTime, String user_id, String status) {

        List<FeedPosture> postures = new ArrayList<FeedPosture>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            // Only rows with pos 0 count, within the same open-start, closed-end range as
            // getFeeds. Only time is read, so the postures carry no user, angle or status.
            String clause = "time>? and time<=? and pos = 0 and user_id=?";
            String[] whereArgs = {String.valueOf(startTime), String.valueOf(endTime), user_id};
            if (status != null) {
                clause += " and status=?";
                whereArgs = new String[]{String.valueOf(startTime), String.valueOf(endTime), user_id, status};
            }
            cursor = db.query("t_angle", new String[]{"time"}, clause, whereArgs, null, null, null, null);
            if (cursor == null)
                return postures;

            while (cursor.moveToNext()) {
                long timeV = Long.parseLong(cursor.getString(0));

                FeedPosture f = new FeedPosture();
                f.setTime(timeV);
                postures.add(f);
            }

        } catch (Exception e) {
        } finally {
            cursor.close();
            db.close();
        }

        return postures;
    }

    public synchronized void deleteFeedItem(String _id, String user_id) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Both id and user_id must match, so an id belonging to another user deletes nothing.
        db.delete("alarm_clock", "id=? and user_id=?", new String[]{_id, user_id});


    }

    public synchronized List<Disinfection> getDisinfections(long startTime, long endTime, String user_id, String status) {

        List<Disinfection> disinfections = new ArrayList<Disinfection>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            String clause = "time>? and time<=? and user_id=?";
            String[] whereArgs = {String.valueOf(startTime), String.valueOf(endTime), user_id};
            if (status != null) {
                clause += " and status=?";
                whereArgs = new String[]{String.valueOf(startTime), String.valueOf(endTime), user_id, status};
            }
            // time and end_time become the start and end of each period, and the time filter
            // applies only to the start.
            cursor = db.query("t_disinfection", new String[]{"time", "end_time", "status"}, clause, whereArgs, null, null, null, null);
            if (cursor == null)
                return disinfections;

            while (cursor.moveToNext()) {
                long timeV = Long.parseLong(cursor.getString(0));
                long end_timeV = Long.parseLong(cursor.getString(1));
                int statusV = cursor.getInt(2);

                Disinfection d = new Disinfection();
                d.setUser_id(user_id);
                d.setStart_time(timeV);
                d.setEnd_time(end_timeV);
                d.setStatus(statusV);
                disinfections.add(d);
            }

        } catch (Exception e) {
        } finally {
            // the query fails without a cursor when t_disinfection is missing
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return disinfections;
    }

    public synchronized void updateFeedItem(FeedItem alarm) {

        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues values = new ContentValues();
        values.put("title1", alarm.getTitle());
        values.put("title2", alarm.getTitle2());
        values.put("alarm_time", alarm.getAlarm_time());
        values.put("alarm_days", alarm.getAlarm_days());
        values.put("alarm_again", alarm.getAlarm_again());
        values.put("sound", alarm.getSound());
        values.put("vibrate", alarm.getVibrate());

        values.put("used", alarm.getUsed());
        values.put("type", alarm.getType());
        values.put("status", alarm.getStatus());

        // id and user_id only select the row and neither is in the values, so an update never
        // moves an alarm to another user. rowsChanged is 0 when no row matches.
        String[] whereValue = {alarm.getId() + "", alarm.getUser_id()};
        int rowsChanged = 0;
        rowsChanged = db.update("alarm_clock", values, "id=? and user_id=?", whereValue);
        Log.d("lx", "updateFeedItem " + rowsChanged);


    }


    /**
     * t_temp  保存温度数据
     * <br>t_angle 保存角度数据
     * <br>t_feed 保存喂食记录
     * <br>alarm_clock 保存闹钟
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs once, when the database file is created. The alarm_clock column order here fixes
        // the cursor indexes used by the alarm readers. t_disinfection, which getDisinfections
        // reads, is not created here.
        db.execSQL("CREATE TABLE t_temp(" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "temperature INTEGER," +
                "time INT4)");

        db.execSQL("CREATE TABLE t_angle(" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "pos INTEGER," +
                "angle INTEGER," +
                "temperature INTEGER," +
                "time INT4," +
                "status INTEGER DEFAULT 0)");


        db.execSQL("CREATE TABLE t_feed(" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "time INT4," +
                "status INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE alarm_clock(" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "user_id TEXT," +
                "title1 TEXT," +
                "title2 TEXT," +
                "alarm_time TEXT," +
                "alarm_days TEXT," +
                "alarm_again TEXT," +
                "sound INTEGER," +
                "vibrate INTEGER," +
                "used INTEGER DEFAULT 0," +
                "type INTEGER," +
                "status INTEGER DEFAULT 0)");
    }

    /**
     * Left empty, so raising the version runs this without altering any table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
