/*
 * Reads the locale from the context's resource configuration and returns its codes lowercased with
 * Locale.ROOT, so the result does not vary with the default locale.
 */
package cn.galridor.common.util;

import android.content.Context;

import java.util.Locale;

/**
 * 当前界面语言与地区，均为小写
 */
public class LocaleUtils {

	public static String getLanguage(Context context) {
		return getLocale(context).getLanguage().toLowerCase(Locale.ROOT);
	}

	public static String getCountry(Context context) {
		return getLocale(context).getCountry().toLowerCase(Locale.ROOT);
	}

	public static boolean isChineseLocale(Context context) {
		// Any region counts, as only the language code is compared.
		return "zh".equals(getLanguage(context));
	}

	private static Locale getLocale(Context context) {
		return context.getResources().getConfiguration().locale;
	}
}
