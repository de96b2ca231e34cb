/*
 * Turns image files in an app's directory into Drawables, and fetches a URL into a file. Both
 * loaders resolve the path and pass it to decode, which returns null for a missing file, a
 * directory or undecodable data. download blocks the calling thread and swallows every failure, so
 * callers learn of an error only from the file being absent or incomplete.
 */
package cn.galridor.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片读取与下载，目录同 FileUtils.getDirPath
 */
public class ImageUtils {

	/** app 目录下的图片 name；文件不存在或不是图片时为 null */
	public static Drawable loadDrawable(Context context, String app, String name) {
		return decode(context, new File(FileUtils.getDirPath(context, app), name));
	}

	/** app 目录下 subdir/name 的图片；文件不存在或不是图片时为 null */
	public static Drawable loadDrawable(Context context, String app, String subdir, String name) {
		// The subdirectory is joined with "/" between the app directory and name.
		return decode(context, new File(FileUtils.getDirPath(context, app) + "/" + subdir, name));
	}

	/** 阻塞下载到 filePath，失败时只记日志 */
	public static void download(String url, String filePath) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read give up after 15 seconds.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Thrown before any file is created, so a non-200 response leaves no new file.
				throw new Exception("HTTP " + code + " " + url);
			}
			File file = new File(filePath);
			// Creates missing parent directories so FileOutputStream can create the file.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Both streams are closed even when a read or write fails midway.
				out.close();
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Drawable decode(Context context, File file) {
		// isFile is false both for a missing path and for a directory.
		if (!file.isFile()) {
			return null;
		}
		// decodeFile returns null when the data is not a decodable image.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
