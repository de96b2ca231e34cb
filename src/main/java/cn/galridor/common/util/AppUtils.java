/*
 * Two separate helpers: one reads the stored user id, the other launches the package installer for
 * a downloaded file.
 */
package cn.galridor.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 当前用户 id 与安装包安装
 */
public class AppUtils {

	/** 登录用户 id，保存在 PrefsUtils 的 "USER_ID" 下；未登录时为 "" */
	public static String getUserId(Context context) {
		return PrefsUtils.getInstance(context).getString("USER_ID", "");
	}

	/** 打开系统安装界面；API 24 起经 FileProvider（授权名为包名加 ".fileprovider"）交出文件 */
	public static void installApk(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		// From API 24, passing a file URI to another app throws FileUriExposedException, so a
		// content URI with read permission is used instead.
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apkFile);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// Needed because context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
