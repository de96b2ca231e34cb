/*
 * Thin wrappers over android.util.Log; log and print are identical info-level calls.
 */
package cn.galridor.common.util;

import android.util.Log;

/**
 * 日志输出：log / print 为信息级，debug 为调试级
 */
public class Logger {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void print(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
