package cn.galridor.common.util;
import android.content.Context;
import android.content.SharedPreferences;
public class PrefsUtils {
	private final SharedPreferences prefs;
	private PrefsUtils(Context c) { prefs = c.getSharedPreferences("galridor", Context.MODE_PRIVATE); }
	public static PrefsUtils getInstance(Context c) { return new PrefsUtils(c); }
	public void putString(String k, String v) { prefs.edit().putString(k, v).apply(); }
	public String getString(String k, String d) { return prefs.getString(k, d); }
}
