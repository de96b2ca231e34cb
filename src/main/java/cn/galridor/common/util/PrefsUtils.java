/*
 * Stores string settings in the private preferences file "galridor". getInstance makes a new
 * wrapper on every call, and all wrappers read and write that same file.
 */
package cn.galridor.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置：SharedPreferences 文件 "galridor" 中的字符串
 */
public class PrefsUtils {

	private static final String PREFS_NAME = "galridor";

	private final SharedPreferences prefs;

	private PrefsUtils(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static PrefsUtils getInstance(Context context) {
		return new PrefsUtils(context);
	}

	public void putString(String key, String value) {
		// apply writes to disk in the background, while getString sees the new value at once.
		prefs.edit().putString(key, value).apply();
	}

	public String getString(String key, String defValue) {
		// defValue is returned when the key has never been stored.
		return prefs.getString(key, defValue);
	}
}
