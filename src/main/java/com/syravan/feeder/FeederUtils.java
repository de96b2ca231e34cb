/*
 * Static helpers shared across the feeder app. It holds date formats and resource-id tables,
 * readers and writers for the single "feeder_config.pref" preference file, local broadcasts plus
 * the filters that receive device and status events, ROM version checks, time-string padding, and
 * starting or stopping the background services. The preference getters catch read exceptions and
 * return 0, "" or false, the same values as for a missing key, so callers such as the ROM checks
 * and FeederApplication's default seeding treat both cases alike. Every broadcast helper that
 * carries a payload puts it under the "content" extra, which receivers must read by that key.
 */
package com.syravan.feeder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.TipDialogs;
import cn.galridor.model.User;

import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.service.CloudService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class FeederUtils {
    /**
     * parseDateTime, startOfDay and endOfDay build and parse strings in exactly this pattern, so
     * changing it changes their results.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat COMPACT_DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat COMPACT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    /**
     * hh is the 12-hour clock, 01 to 12, with no AM/PM marker, so 13:05 formats as 01:05 and
     * cannot be told apart from 01:05 in the morning.
     */
    public static final SimpleDateFormat TIME_12H_FORMAT = new SimpleDateFormat("hh:mm");
    public static final SimpleDateFormat TIME_FORMAT_SECONDS = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat YEAR_MONTH_FORMAT = new SimpleDateFormat("yyyy-MM");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    /**
     * Each array holds resource ids in a fixed order, so an index selects one entry: soundModeIds
     * has 4 entries, timeIds 3, and bellIds and characterIds 6 each.
     */
    public static final int[] soundModeIds = {AppResources.Strings.sound,
            AppResources.Strings.vbration, AppResources.Strings.sound_and_shock,
            AppResources.Strings.mute};
    public static final int[] timeIds = {AppResources.Strings.time1,
            AppResources.Strings.time2, AppResources.Strings.time3};
    public static final int[] bellIds = {AppResources.Strings.system_def,
            AppResources.Strings.thebell_one, AppResources.Strings.thebell_two,
            AppResources.Strings.thebell_three, AppResources.Strings.thebell_four,
            AppResources.Strings.thebell_five};
    public static final int[] characterIds = {AppResources.Characters.baoabo, AppResources.Characters.kule,
            AppResources.Characters.xiaole, AppResources.Characters.erge,
            AppResources.Characters.xiaobaitu, AppResources.Characters.alarm};
    /**
     * Process-wide mutable flags that are not persisted, so they start again as 1, true and false
     * on every launch.
     */
    public static int defaultMode = 1;
    public static boolean enabled = true;
    public static boolean configReady = false;

    /**
     * Starts from the current time and overwrites only the fields given, so milliseconds keep
     * their current value. Month is zero-based as in Calendar, so 0 is January, and the default
     * lenient Calendar rolls overflow forward: day 32 of month 0 becomes day 1 of month 1.
     */
    public static long buildTimeMillis(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return calendar.getTimeInMillis();
    }

    public static void logVerbose(String msg) {
    }

    /**
     * Logs at info level under the tag "Feeder", together with the throwable's stack trace.
     */
    public static void logInfo( String msg, Throwable throwable) {
        Log.i("Feeder", msg, throwable);
    }

    public static void logPair(String from, String to) {
    }

    public static void logTrace( String msg) {
    }

    public static void logWarning( String msg, Throwable throwable) {
        Log.w("Feeder", msg, throwable);
    }

    /**
     * Sends an action-only intent through LocalBroadcastManager, so it reaches only receivers
     * registered with that manager in this process whose filter lists the action, such as the two
     * filters built below.
     */
    public static void broadcastAction(Context context, String msg) {
        Intent intent = new Intent(msg);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Receivers get the value with getStringExtra("content").
     */
    public static void broadcastString(Context context, String action, String value) {
        Intent intent = new Intent(action);
        intent.putExtra("content", value);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Uses the same "content" key as broadcastString but stores a Bundle, so a receiver must know
     * which payload type each action carries.
     */
    public static void broadcastBundle(Context context, String action, Bundle contents) {
        Intent intent = new Intent(action);
        intent.putExtra("content", contents);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Filter for device-level events. It must be registered on LocalBroadcastManager, because the
     * helpers above send only there. The last two actions have no "FEEDER." prefix, so senders
     * must use exactly those strings.
     */
    public static IntentFilter createDeviceFilter() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FEEDER.ACTION_SOC_UPDATED");
        intentFilter.addAction("FEEDER.ACTION_DEVICE_ADAPTER_UPDATED");
        intentFilter.addAction("FEEDER.ACTION_FEED_NOTICE");
        intentFilter.addAction("FEEDER.ACTION_SN_COMING");
        intentFilter.addAction("FEEDER.ACTION_ROM_VER_COMING");
        intentFilter.addAction("FEEDER.ACTION_TEMP_ERROR");

        intentFilter.addAction("FEEDER.ACTION_REACH_FEED");
        intentFilter.addAction("FEEDER.ACTION_REACH_BREW");
        intentFilter.addAction("FEEDER.Alarm_Start");
        intentFilter.addAction("ACTION_NEW_ROM_FOUND");
        intentFilter.addAction("ACTION_ROM_UPDATE");

        return intentFilter;
    }

    /**
     * Filter for connection events and live readings. It is separate from createDeviceFilter, so a
     * receiver that needs both sets must register with each.
     */
    public static IntentFilter createStatusFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FEEDER.ACTION_CONNECT_SUCCESS");
        intentFilter.addAction("FEEDER.ACTION_CONNECT_FAIL");
        intentFilter.addAction("FEEDER.ACTION_FEED_COMING");
        intentFilter.addAction("FEEDER.ACTION_TEMP_F_COMING");
        intentFilter.addAction("FEEDER.ACTION_TEMP_COMING");
        intentFilter.addAction("FEEDER.ACTION_ANGLE_COMING");
        intentFilter.addAction("FEEDER.ACTION_WARM_STATUS");
        intentFilter.addAction("FEEDER.ACTION_WORK_STATUS");
        intentFilter.addAction("FEEDER.ACTION_BOTTLE_TYPE");
        return intentFilter;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getIntPref right after this already sees the new value.
     */
    public static void saveIntPref(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences("feeder_config.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void saveLongPref(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences("feeder_config.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void saveStringPref(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("feeder_config.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveBooleanPref(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("feeder_config.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    /**
     * Reads from any named preference file, not only feeder_config.pref. BrandManager calls it
     * with its customizeDir as the file name. A missing key gives "".
     */
    public static String getStringFromFile(Context context,String file,String key){
        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * Any exception, such as a null context or a ClassCastException when the key holds another
     * type, is logged as a warning and gives "", the same result as a missing key.
     */
    public static String getStringPref(Context context, String key) {
        SharedPreferences prefs = null;
        try {
            prefs = context.getSharedPreferences("feeder_config.pref", Context.MODE_PRIVATE);
            return prefs.getString(key, "");
        } catch (Exception re) {
            FeederUtils.logWarning("读取配置信息出错！", re);
            return "";
        }
    }

    /**
     * Returns 0 for a missing key, a failed read or a stored 0, so callers cannot tell these three
     * cases apart.
     */
    public static int getIntPref(Context context, String key) {
        SharedPreferences prefs = null;
        try {
            prefs = context.getSharedPreferences("feeder_config.pref", Context.MODE_PRIVATE);
            return prefs.getInt(key, 0);
        } catch (Exception re) {
            FeederUtils.logWarning("读取配置信息出错！", re);
            return 0;
        }
    }

    /**
     * Same fallback rule as getIntPref, with 0L.
     */
    public static long getLongPref(Context context, String key) {
        SharedPreferences prefs = null;
        try {
            prefs = context.getSharedPreferences("feeder_config.pref", Context.MODE_PRIVATE);
            return prefs.getLong(key, 0);
        } catch (Exception re) {
            FeederUtils.logWarning("读取配置信息出错！", re);
            return 0;
        }
    }

    /**
     * Missing and unreadable keys both give false.
     */
    public static boolean getBooleanPref(Context context, String key) {
        SharedPreferences prefs = null;
        try {
            prefs = context.getSharedPreferences("feeder_config.pref", Context.MODE_PRIVATE);
            return prefs.getBoolean(key, false);
        } catch (Exception re) {
            FeederUtils.logWarning("读取配置信息出错！", re);
            return false;
        }
    }

    /**
     * Gets local midnight by formatting the instant's date and parsing it back with " 00:00:00",
     * both in the default time zone. For example, an instant at 14:20 gives the same day at
     * 00:00:00.000.
     */
    public static long startOfDay(long dateTime) {
        Date d = new Date();
        d.setTime(dateTime);
        String dateString = DATE_FORMAT.format(d);
        d = parseDateTime(dateString + " 00:00:00");
        return d.getTime();
    }

    /**
     * Returns 23:59:59.000 of the same local day, so the last 999 ms of the day fall after the
     * returned value.
     */
    public static long endOfDay(long dateTime) {
        Date d = new Date();
        d.setTime(dateTime);
        String dateString = DATE_FORMAT.format(d);
        d = parseDateTime(dateString + " 23:59:59");
        return d.getTime();
    }

    public static String formatDateTime(long dateTime) {
        Date d = new Date();
        d.setTime(dateTime);
        return DATE_TIME_FORMAT.format(d);
    }

    /**
     * Lets callers choose any shared format above. For example, the same instant gives "14:20"
     * with TIME_FORMAT and "02:20" with TIME_12H_FORMAT.
     */
    public static String formatDate(SimpleDateFormat format, long dateTime) {
        Date d = new Date();
        d.setTime(dateTime);
        return format.format(d);
    }

    /**
     * Input must match yyyy-MM-dd HH:mm:ss. On a ParseException this prints the stack trace and
     * returns null.
     */
    public static Date parseDateTime(String dateTimeString) {
        try {
            return DATE_TIME_FORMAT.parse(dateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes every dot from the stored ROM_VER and reads the digits as one integer: "5.0.0"
     * becomes 500 and passes, and "4.9.9" becomes 499 and fails. An empty or missing version
     * returns false. The number of parts matters, so "5.0" becomes 50 and fails.
     */
    public static boolean isRomAtLeast500(Context context) {
        String version = getStringPref(context, "ROM_VER");
        version = version.replaceAll("\\.","");
        if (version.length() > 0) {
            int rom_version = Integer.parseInt(version);
            if (rom_version >= 500) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRomAtLeast1000(Context context) {
        String version = getStringPref(context, "ROM_VER");
        version = version.replaceAll("\\.","");
        if (version.length() > 0) {
            int rom_version = Integer.parseInt(version);
            if (rom_version >= 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule with 400: "4.0.0" passes and "3.9.9" (399) fails.
     */
    public static boolean isRomAtLeast400(Context context) {
        String version = getStringPref(context, "ROM_VER");
        version = version.replaceAll("\\.","");
        if (version.length() > 0) {
            int rom_version = Integer.parseInt(version);
            if (rom_version >= 400) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits on ":" and pads each side to two digits, so "8:5" becomes "08:05" and "8:30" becomes
     * "08:30". Input without a colon throws ArrayIndexOutOfBoundsException, and any part after a
     * second colon is dropped.
     */
    public static String formatTime(String originTime) {
        String[] time = originTime.split(":");
        String hour = time[0];
        String min = time[1];

        hour = padTwoDigits(hour);
        min = padTwoDigits(min);

        return hour + ":" + min;
    }

    /**
     * Adds one leading zero only when the string is shorter than 2, so "7" becomes "07" and "123"
     * stays unchanged.
     */
    public static String padTwoDigits(String oriValue) {
        String newValue = oriValue;
        if (newValue.length() < 2) {
            newValue = "0" + newValue;
        }
        return newValue;
    }

    /**
     * Starts CloudService with an explicit intent. signOut stops the same service.
     */
    public static void startCloudService(Context context) {
        Intent intent = new Intent(context, CloudService.class);
        context.startService(intent);
    }

    /**
     * Shows a progress dialog with an empty message, swaps the current user for a new blank User,
     * then stops the Bluetooth and cloud services. Nothing in this method dismisses the dialog.
     */
    public static void signOut(Context context,BaseApplication application) {
        TipDialogs.showProgressDialog(context, "");

        User u = new User();
        application.setCurrentUser(u);

        Intent bleService = new Intent(context, BLEService.class);
        context.stopService(bleService);

        Intent intentCloud = new Intent(context, CloudService.class);
        context.stopService(intentCloud);
    }

    /**
     * Seeds three reminders at 8:30, 10:30 and 15:30 only when the user has no feed items yet, so
     * repeated calls add no duplicates. All three share alarm_days "1111111" and start with sound,
     * vibrate and used at 0. Times are stored unpadded; formatTime would turn "8:30" into "08:30".
     */
    public static void addDefaultFeedItems(Context context, User u) {
        if (FeedDatabase.getInstance(context).getFeedItems(u.getId()).size() == 0) {
            FeedItem item1 = new FeedItem();
            item1.setUser_id(u.getId());
            item1.setAlarm_time("8:30");
            item1.setAlarm_days("1111111");
            item1.setTitle(context.getResources().getString(AppResources.Strings.eat_oil));
            item1.setSound(0);
            item1.setVibrate(0);
            item1.setUsed(0);
            FeedDatabase.getInstance(context).saveFeedItem(item1);

            FeedItem item2 = new FeedItem();
            item2.setUser_id(u.getId());
            item2.setAlarm_time("10:30");
            item2.setAlarm_days("1111111");
            item2.setTitle(context.getResources().getString(AppResources.Strings.eat_oil1));
            item2.setSound(0);
            item2.setVibrate(0);
            item2.setUsed(0);
            FeedDatabase.getInstance(context).saveFeedItem(item2);

            FeedItem item3 = new FeedItem();
            item3.setUser_id(u.getId());
            item3.setAlarm_time("15:30");
            item3.setAlarm_days("1111111");
            item3.setTitle(context.getResources().getString(AppResources.Strings.eat_oil2));
            item3.setSound(0);
            item3.setVibrate(0);
            item3.setUsed(0);
            FeedDatabase.getInstance(context).saveFeedItem(item3);
        }
    }
}
