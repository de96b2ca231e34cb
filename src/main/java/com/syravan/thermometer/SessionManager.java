/*
 * Static helpers shared by the thermometer module: typed wrappers over one private preferences
 * file, the alarm sound table, a connected flag, local broadcasts with their filter, and
 * formatting. Every preference read and write goes through prefs(context). Writes use apply(), so
 * they return before the value reaches disk, but reads in the same process see it at once. init
 * must run before screens read "alarm_thermometer". logout stops BLEService and clears the user
 * and device keys.
 */
package com.syravan.thermometer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.view.DialogManager;
import cn.galridor.model.User;

import com.syravan.thermometer.ble.BLEService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 体温计模块的设置、广播和格式化. 设置保存在 SharedPreferences 文件 "thermometer" 中,
 * 整数设置未保存时为 0.
 */
public class SessionManager {

	private static final String PREFS_NAME = "thermometer";

	/** 时间显示格式, 例如 "09:05" */
	public static final String TIME_PATTERN = "HH:mm";

	/** 未设置时的警戒温度, 单位 0.1℃ */
	public static final int DEFAULT_ALARM_THERMOMETER = 385;

	/** 五种提醒音, 下标即 "ALARM_SOUND" 的值 */
	public static final int[] soundIds = { R.raw.therm_alarm_1, R.raw.therm_alarm_2, R.raw.therm_alarm_3,
			R.raw.therm_alarm_4, R.raw.therm_alarm_5 };

	/** 体温计当前是否已连接, 由 BLEService 维护 */
	public static boolean isConnected = false;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getIntPreference(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void setIntPreference(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	/**
	 * sound is an index into soundIds, so only 0 to 4 are meaningful; the value is stored without
	 * a check. If the key was never saved it reads back as 0, which is the first sound.
	 */
	public static void setAlarmSound(Context context, int sound) {
		setIntPreference(context, "ALARM_SOUND", sound);
	}

	public static boolean isGuideShown(Context context) {
		return prefs(context).getBoolean("GUIDE_SHOWN", false);
	}

	public static void setGuideShown(Context context, boolean shown) {
		prefs(context).edit().putBoolean("GUIDE_SHOWN", shown).apply();
	}

	/** 未保存时为 "" */
	public static String getStringPreference(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void setStringPreference(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/** 冷敷记录中"其他"一栏最后输入的文字 */
	public static void saveOtherText(Context context, String text) {
		setStringPreference(context, "OTHER_TEXT", text);
	}

	/** 登录后记下模块的用户 */
	public static void saveUser(Context context, User user) {
		setStringPreference(context, "USER_ID", user.getId());
	}

	/** 进入主页面前: 还没有设置警戒温度时保存默认值, 各页面显示同一条警戒线 */
	public static void init(Context context) {
		// 0 means "never set" because getIntPreference returns 0 for a missing key. A saved 0 is
		// therefore also replaced by 385, which is 38.5℃.
		if (getIntPreference(context, "alarm_thermometer") == 0) {
			setIntPreference(context, "alarm_thermometer", DEFAULT_ALARM_THERMOMETER);
		}
	}

	/**
	 * 退出登录时模块的部分: 停止蓝牙服务, 忘记模块的用户和体温计, 关闭模块打开的页面. dialog 为退出时
	 * 显示的加载框, 由调用者关闭.
	 */
	public static void logout(Context context, DialogManager dialog) {
		context.stopService(new Intent(context, BLEService.class));
		isConnected = false;
		// Both keys are set to "" rather than removed. getStringPreference also returns "" for a
		// missing key, so callers see the same value in either case.
		setStringPreference(context, "USER_ID", "");
		setStringPreference(context, "DEVICE_ADDRESS", "");
		BaseApplication.getInstance().finishActivities();
	}

	/** 模块内广播, 内容放在 extra "content1" 和 "content2" 中 */
	public static void sendBroadcast(Context context, String action, String content1, String content2) {
		// LocalBroadcastManager delivers only inside this app's process, so receivers must
		// register through LocalBroadcastManager, for example with makeGattUpdateIntentFilter.
		Intent intent = new Intent(action);
		intent.putExtra("content1", content1);
		intent.putExtra("content2", content2);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/** 模块内全部广播: 连接, 数据, 报警, 提醒 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		// A receiver registered with this filter gets all six actions. Senders must use exactly
		// these strings, including the differently cased "THERM.Alarm_Start" and "THERM.Use_Tip".
		IntentFilter filter = new IntentFilter();
		filter.addAction("THERM.ACTION_CONNECT_SUCCESS");
		filter.addAction("THERM.ACTION_CONNECT_FAIL");
		filter.addAction("THERM.ACTION_DATA_UPDATED");
		filter.addAction("THERM.ACTION_ALARM_TIP");
		filter.addAction("THERM.Alarm_Start");
		filter.addAction("THERM.Use_Tip");
		return filter;
	}

	public static String formatTime(String pattern, long time) {
		// A new SimpleDateFormat is made on each call because the class is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** 四舍五入到一位小数, 例如 101.30001 为 101.3 */
	public static float formatFloat(float value) {
		// Math.round(float) returns an int. For example, 36.75 becomes 367.5, rounds to 368, and
		// divides back to 36.8.
		return Math.round(value * 10) / 10f;
	}

	public static void log(String msg) {
		Log.d("THERM", msg);
	}
}
