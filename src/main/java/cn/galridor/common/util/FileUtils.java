/*
 * Helpers built around getDirPath, which resolves a per-app folder and creates it if needed.
 * saveBitmap writes files and deleteFile removes them under such paths, and md5 hashes a file.
 * close releases streams and swallows errors, so the other helpers can call it in finally blocks.
 */
package cn.galridor.common.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 应用文件目录：每个 app 名一个子目录，图片、固件、安装包都放在这里
 */
public class FileUtils {

	/** 外部私有目录（没有时用内部 files 目录）下的 app 子目录，不存在时创建 */
	public static String getDirPath(Context context, String app) {
		File base = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so the internal
		// directory is used as a fallback.
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, app);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** 文件的 MD5，32 位小写十六进制；读不到时为 null */
	public static String md5(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking makes each byte non-negative so it prints as exactly two hex digits; for
				// example, -1 becomes ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** 以 PNG 保存，先建好上级目录 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		OutputStream out = null;
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// The quality value is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			// Failures are only logged, so callers get no signal that nothing was written.
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** 删除 app 目录下的 sub/name */
	public static void deleteFile(Context context, String app, String sub, String name) {
		File file = new File(getDirPath(context, app) + "/" + sub + "/" + name);
		if (file.exists()) {
			file.delete();
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
