/*
 * Static helpers shared across the app. They format and parse dates with fixed patterns, and read
 * and write string settings in one private preferences file. They also start and stop the
 * AlarmUtils service, and seed four default alarms through FruitcupDatabase for a user who has
 * none. logout chains several of these: it clears the stored SN, swaps in a blank User and stops
 * the service. sendBroadcastWithBundle delivers a Bundle, under the "content" extra, to receivers
 * registered in this process.
 */
package cn.galridor.fruitcup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.TipDialogs;
import cn.galridor.fruitcup.database.FruitcupDatabase;
import com.syravan.feeder.model.FeedItem;
import cn.galridor.fruitcup.service.AlarmUtils;
import cn.galridor.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 工具类：常用工具方法
 */
@SuppressLint("SimpleDateFormat")
public class FeedUtils {

    /**
     * getConfig and saveConfig both open this file in private mode, so every setting this class
     * stores lives here.
     */
    public static final String SHARED_PREF_NAME="juicecup_config.pref";
    /**
     * logout overwrites this key with an empty string, and getConfig also returns "" when the key
     * is absent, so both cases read back the same.
     */
    public static final String PREF_USER_SN="SN";

    /**
     * These are mutable statics seen by every caller in the process; they start again at these
     * values whenever the class is loaded in a new process.
     */
    public static int tabIndex = 1;
    public static boolean enabled = true;
    public static boolean dirty = false;

    /**
     * This holds four string resources, so valid sound-mode indexes run from 0 to 3.
     */
    public static final int[] soundModeNames=new int[]{R.string.sound,
            R.string.vbration,R.string.sound_and_shock,R.string.mute};

    public static final int[] timeDelayNames=new int[]{R.string.time1,
            R.string.time2,R.string.time3};
    /**
     * ringtoneNames and ringtoneSoundIds both hold six entries, so any index from 0 to 5 is in
     * range for each.
     */
    public static final int[] ringtoneNames=new int[]{R.string.system_def,
            R.string.thebell_one, R.string.thebell_two, R.string.thebell_three, R.string.thebell_four, R.string.thebell_five};
    public static final int[] ringtoneSoundIds=new int[]{R.raw.baoabo,
            R.raw.kule, R.raw.xiaole, R.raw.erge, R.raw.xiaobaitu, R.raw.alarm};

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * The pattern hh gives hours 1 to 12 and has no AM/PM marker, while hour24MinuteFormat uses HH
     * for hours 0 to 23.
     */
    public static final SimpleDateFormat hour12MinuteFormat = new SimpleDateFormat("hh:mm");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");
    public static final SimpleDateFormat hour24MinuteFormat= new SimpleDateFormat("HH:mm");

    /**
     * Returns null when the text does not match dateTimeFormat; the stack trace is printed and
     * nothing is thrown.
     */
    public static Date parseDateTime(String dateTime) {
        try {
            return dateTimeFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts from the current instant, so the millisecond field keeps its current value. month is
     * Calendar's zero-based month, so 11 means December. The default lenient Calendar rolls
     * overflow forward, so minute 75 becomes 15 minutes past the next hour.
     */
    public static long toMillis(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month);
        calendar.set(Calendar.DATE,day);
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE,minute);
        calendar.set(Calendar.SECOND,second);
        return calendar.getTimeInMillis();
    }

    public static void log(String msg) {
    }

    /**
     * Writes at warning level under the tag "Feeder", together with the throwable's stack trace.
     */
    public static void logWarning(String msg, Throwable tr) {
        Log.w("Feeder", msg, tr);
    }

    /**
     * Returns "" both for a missing key and when reading throws, so callers cannot tell those
     * cases apart.
     */
    public static String getConfig(Context context, String key) {
        try {
            // The same file and mode that saveConfig writes to.
            SharedPreferences sp = context.getSharedPreferences(FeedUtils.SHARED_PREF_NAME, Context.MODE_PRIVATE);
            return sp.getString(key, "");
        } catch (Exception e) {
            FeedUtils.logWarning("\u8bfb\u53d6\u914d\u7f6e\u4fe1\u606f\u51fa\u9519\uff01", e);
        }

        return "";
    }

    /**
     * date is milliseconds since the epoch; it is rendered in the time zone that the given format
     * holds.
     */
    public static String formatDate(SimpleDateFormat format, long date) {
        Date dd = new Date();
        dd.setTime(date);
        return format.format(dd);
    }

    public static void startFeederService(Context context) {
        context.startService(new Intent(context, AlarmUtils.class));
    }

    /**
     * The steps run in order: show a progress dialog with an empty message, clear the stored SN,
     * install a blank User, then stop the alarm service.
     */
    public static void logout(Context context,BaseApplication mApp) {
        TipDialogs.showProgressDialog(context, "");
        FeedUtils.saveConfig(context, FeedUtils.PREF_USER_SN, "");
        mApp.setCurrentUser(new User());
        context.stopService(new Intent(context, AlarmUtils.class));
    }

    /**
     * Only seeds when the user has no alarm rows yet, so calling this again after any alarm exists
     * adds nothing.
     */
    public static void initDefaultAlarms(Context context,User user) {
        //初始化闹钟
        List<FeedItem> items = FruitcupDatabase.getInstance(context).listFeedItems(user.getId());
        if (items.size() == 0) {
            {
                FeedItem feedItem = new FeedItem();
                feedItem.setUser_id(user.getId());
                // Times are stored as unpadded text, such as "8:30" rather than "08:30".
                // saveFeedItem's duplicate check compares this exact text, so "8:30" and "08:30"
                // count as different alarms.
                feedItem.setAlarm_time("8:30");
                // All four defaults share this same seven-character alarm_days value and start
                // with sound, vibrate and used set to 0.
                feedItem.setAlarm_days("1000000");
                feedItem.setTitle(context.getResources().getString(R.string.notiec_item1));
                feedItem.setSound(0);
                feedItem.setVibrate(0);
                feedItem.setUsed(0);
                FruitcupDatabase.getInstance(context).saveFeedItem(feedItem);
            }

            {
                FeedItem feedItem = new FeedItem();
                feedItem.setUser_id(user.getId());
                feedItem.setAlarm_time("10:30");
                feedItem.setAlarm_days("1000000");
                feedItem.setTitle(context.getResources().getString(R.string.notiec_item2));
                feedItem.setSound(0);
                feedItem.setVibrate(0);
                feedItem.setUsed(0);
                FruitcupDatabase.getInstance(context).saveFeedItem(feedItem);
            }

            {
                FeedItem feedItem = new FeedItem();
                feedItem.setUser_id(user.getId());
                feedItem.setAlarm_time("15:30");
                feedItem.setAlarm_days("1000000");
                feedItem.setTitle(context.getResources().getString(R.string.notiec_item3));
                feedItem.setSound(0);
                feedItem.setVibrate(0);
                feedItem.setUsed(0);
                FruitcupDatabase.getInstance(context).saveFeedItem(feedItem);
            }

            {
                FeedItem feedItem = new FeedItem();
                feedItem.setUser_id(user.getId());
                feedItem.setAlarm_time("17:30");
                feedItem.setAlarm_days("1000000");
                feedItem.setTitle(context.getResources().getString(R.string.notiec_item4));
                feedItem.setSound(0);
                feedItem.setVibrate(0);
                feedItem.setUsed(0);
                FruitcupDatabase.getInstance(context).saveFeedItem(feedItem);
            }

        }
    }

    /**
     * LocalBroadcastManager delivers the intent only to receivers registered with it in this
     * process for the same action string.
     */
    public static void sendBroadcastWithBundle(Context ctx, String action, final Bundle bundle) {
        Intent intent = new Intent(action);
        intent.putExtra("content", bundle);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void saveConfig(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FeedUtils.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk later, so a getConfig
        // call right after this already sees the new value.
        editor.apply();
    }

}
