/*
 * Static helpers shared by the module: process-wide flags, the local broadcast channel, reads and
 * writes of one private SharedPreferences file, the usage count kept in it, and Calendar-based day
 * and month arithmetic in the default time zone. The name arrays are indexed by values kept in
 * preferences, so reordering them changes what saved settings mean.
 */
package com.veltedor.diapersapp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import cn.galridor.common.user.UserManager;
import cn.galridor.common.util.Logger;
import cn.galridor.common.util.RomDownloader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 模块公用：状态标志、本地广播、配置读写、积分次数和时间换算
 */
public class AppUtils {

	/** 在 Galridor 套件中运行，MainActivity 启动时设置 */
	public static boolean galridorMode = false;
	/** 传感器已连接，BLEService 连接和断开时设置 */
	public static boolean connected = false;

	/** 固件文件所在目录的网址 */
	public static String romUrl = "https://api.vendor.example/public/xuxukou/rom/";

	/**
	 * Patterns for formatTime: "dd" gives the two-digit day, "yyyy-MM" the year and month.
	 */
	public static final String DAY_LABEL_FORMAT = "dd";
	public static final String TITLE_FORMAT = "yyyy-MM";

	/** 提醒方式，下标即 ALARM_TYPE：0 声音和震动，1 声音，2 震动，3 不提醒 */
	public static final int[] ALARM_TYPE_NAMES = new int[]{R.string.alarm_type_both, R.string.alarm_type_sound,
			R.string.alarm_type_vibrate, R.string.alarm_type_none};
	/** 响铃时长，下标即 ALARM_TIME */
	public static final int[] ALARM_TIME_NAMES = new int[]{R.string.alarm_time_5s, R.string.alarm_time_10s,
			R.string.alarm_time_15s, R.string.alarm_time_60s};
	/** 铃声，下标即 ALARM_SOUND 和 SoundPlayer.playSound 的参数 */
	public static final int[] ALARM_SOUND_NAMES = new int[]{R.string.thebell_one, R.string.thebell_two,
			R.string.thebell_three, R.string.thebell_four, R.string.thebell_five};
	/** 重复提醒，下标即 ALARM_FREQUENCY */
	public static final int[] ALARM_FREQUENCY_NAMES = new int[]{R.string.alarm_frequency_once,
			R.string.alarm_frequency_10min, R.string.alarm_frequency_30min};
	/** 天气类型，下标即 CoreSettings.setWeatherType 的参数 */
	public static final int[] weatherTitleIds = new int[]{R.string.weather_normal, R.string.weather_damp,
			R.string.weather_dry};

	/**
	 * Every module log line goes under the tag "Xuxukou".
	 */
	public static void log(String msg) {
		Logger.log("Xuxukou", msg);
	}

	/** 模块发出的全部本地广播，ACTION_CONNECT_*2 只给连接页 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		// One filter for all module actions, so a receiver registered with it gets every action
		// listed and must switch on getAction.
		IntentFilter filter = new IntentFilter();
		filter.addAction("XUXUKOU.ACTION_DATA_UPDATED");
		filter.addAction("XUXUKOU.ACTION_ALARM_TIP");
		filter.addAction("XUXUKOU.ACTION_CHANGE_DIAPER");
		filter.addAction("XUXUKOU.ACTION_CONNECT_SUCCESS");
		filter.addAction("XUXUKOU.ACTION_CONNECT_FAIL");
		filter.addAction("XUXUKOU.ACTION_CONNECT_SUCCESS1");
		filter.addAction("XUXUKOU.ACTION_CONNECT_FAIL1");
		filter.addAction("XUXUKOU.ACTION_SOC_UPDATED");
		filter.addAction("XUXUKOU.ACTION_SN_COMING");
		filter.addAction("XUXUKOU.ACTION_ROM_VER_COMING");
		filter.addAction("XUXUKOU.ACTION_ROM_UPDATE");
		filter.addAction("XUXUKOU.ACTION_COSTOM_DATA_UPDATE");
		return filter;
	}

	public static void sendLocalBroadcast(Context context, String action) {
		// The intent carries only the action, no extras, and LocalBroadcastManager delivers it
		// only to receivers in this process.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
	}

	/** 从 romUrl 下载固件 name 到 path，失败只记日志 */
	public static void downloadFile(Context context, String name, String path) {
		try {
			new RomDownloader().download(romUrl + name, path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static SharedPreferences prefs(Context context) {
		// Every getter and setter here goes to the same private file named "xuxukou", so all keys
		// share one namespace.
		return context.getSharedPreferences("xuxukou", Context.MODE_PRIVATE);
	}

	/** 没有保存过时为 "" */
	public static String getStringValue(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// apply updates the in-memory value at once and writes to disk in the background, so a
		// read right after sees the new value.
		prefs(context).edit().putString(key, value).apply();
	}

	/** 没有保存过时为 0 */
	public static int getIntValue(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void putIntValue(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void putBooleanValue(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/** 剩余的可用次数（扫码充值，换一次尿布用一次） */
	public static int getLoveCount(Context context) {
		return getIntValue(context, "LOVE_COUNT");
	}

	public static void setLoveCount(Context context, int count) {
		putIntValue(context, "LOVE_COUNT", count);
	}

	public static void markLoggedIn(Context context) {
		putBooleanValue(context, "LOGGED_IN", true);
	}

	/** 退出登录时清除本用户的登录标记和可用次数 */
	public static void clearUserData(Context context, UserManager userManager) {
		// Only the login flag and the count are reset; other keys in the file stay.
		putBooleanValue(context, "LOGGED_IN", false);
		setLoveCount(context, 0);
	}

	/** 当天 00:00:00.000 */
	public static long getDayStart(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// Example: 14:35:20.500 on some day becomes 00:00:00.000 of that day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/** 当天 23:59:59.999 */
	public static long getDayEnd(long millis) {
		// Adds 86,400,000 ms and subtracts 1, so the end is the last millisecond before the next
		// day's start.
		return getDayStart(millis) + 24 * 60 * 60 * 1000L - 1;
	}

	public static String formatTime(String pattern, long millis) {
		// Builds a new formatter per call, so no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(millis);
	}

	/** month 从 0 开始，同 Calendar.MONTH */
	public static long toMillis(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, hour, minute, second);
		// calendar.set keeps the milliseconds of the current moment, so they are zeroed to make
		// equal inputs give equal results.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/** 今年第 month 月（从 0 开始）的天数 */
	public static int daysInMonth(int month) {
		Calendar calendar = Calendar.getInstance();
		// Day 1 is set before the month so the change cannot roll over: on the 31st, setting month
		// 1 alone would name a day February lacks and move into March.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
