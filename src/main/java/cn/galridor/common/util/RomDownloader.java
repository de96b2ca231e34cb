/*
 * Streams an HTTP response body into a file and then reports 1 once both streams are closed. Every
 * error, including a non-200 status, propagates to the caller after the connection is
 * disconnected, and in that case 1 is never reported.
 */
package cn.galridor.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 固件下载：在调用线程上阻塞下载，进度以 0..1 报给监听，1 表示文件已写完
 */
public class RomDownloader {

	public interface ProgressListener {
		void onProgress(float progress);
	}

	/**
	 * Optional; with none set, report does nothing.
	 */
	private ProgressListener listener;

	public void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}

	public void download(String url, String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code + " " + url);
			}
			// -1 when the server sends no length; the check below then skips every intermediate
			// report, leaving only the final 1.
			long length = conn.getContentLength();
			File file = new File(path);
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long read = 0;
				int percent = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					read += n;
					// 写完关闭之前不报 1
					if (length > 0 && read < length && read * 100 / length > percent) {
						percent = (int) (read * 100 / length);
						report(percent / 100f);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		// Reached only when the copy finished without an exception.
		report(1f);
	}

	private void report(float progress) {
		if (listener != null) {
			listener.onProgress(progress);
		}
	}
}
