/*
 * Static helpers shared across pages. The dialog methods each build a fresh DialogHelper. The
 * login id is stored under USER_ID, which BaseApplication reads at start. Other helpers return the
 * ANDROID_ID secure setting and the version name. bleScanning is a plain static flag shared by
 * whatever code reads it.
 */
package cn.galridor.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import cn.galridor.common.util.PrefsUtils;
import cn.galridor.common.view.DialogHelper;

/**
 * 常用弹窗和应用状态的静态入口
 */
public class TipDialogs {

	/** 保存登录用户 id 的键，AppUtils.getUserId 读取同一个键 */
	public static final String USER_ID = "USER_ID";

	/** 连接页面正在扫描时为 true，BLEService 此时不自行扫描 */
	public static boolean bleScanning;

	/** 只有提示信息和关闭按钮的弹窗 */
	public static void showTip(Context context, int drawableId, String msg) {
		new DialogHelper().showEnsureDialog(context, drawableId, msg);
	}

	/** 带确定按钮的弹窗 */
	public static void showConfirmDialog(Context context, int drawableId, String msg) {
		new DialogHelper().showConfirmDialog(context, drawableId, msg);
	}

	/** 加载对话框 */
	public static void showProgressDialog(Context context, String msg) {
		new DialogHelper().showProgressDialog(context, msg);
	}

	public static void dismissProgressDialog() {
		new DialogHelper().dismiss();
	}

	public static void saveUserId(Context context, String userId) {
		// Saving "" makes BaseApplication start the next launch with an empty User.
		PrefsUtils.getInstance(context).putString(USER_ID, userId);
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup yields "" instead of an exception.
			return "";
		}
	}
}
