/*
 * Static helpers over one private SharedPreferences file named "xuxucore" that hold only ints.
 */
package com.galridor.xuxucorelib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 核心设置：天气类型 current_weather_type（0 正常、1 潮湿、2 干燥）和当前尿布的尿湿次数 pee_index
 */
public class CoreSettings {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("xuxucore", Context.MODE_PRIVATE);
	}

	/** 没有保存过时为 0 */
	public static int getInt(Context context, String key) {
		// The file and key are looked up on every call; nothing is cached in this class.
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		// apply returns before the write reaches disk, though a following getInt in the same
		// process already sees the new value.
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void setWeatherType(Context context, int type) {
		putInt(context, "current_weather_type", type);
	}
}
