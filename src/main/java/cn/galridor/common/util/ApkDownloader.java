/*
 * download resets the shared state and starts a background thread that runs fetch, and callers
 * poll getProgress from any thread. fetch probes the file with one request. It then either streams
 * the whole body through save, or splits the file into byte ranges, each fetched on its own worker
 * thread and written at its offset into the same file. All writers add to one atomic byte counter,
 * and the finished, error and cancelled flags decide what getProgress reports.
 */
package cn.galridor.common.util;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 安装包下载：后台线程分段下载，getProgress() 为 0..100，100 即下载完成，-1 即下载失败
 */
public class ApkDownloader {

	private final AtomicLong downloaded = new AtomicLong();
	private volatile long length;
	private volatile boolean finished;
	private volatile boolean cancelled;
	private volatile boolean error;

	/** 立即返回；服务器支持 Range 时分 threads 段并行下载，否则单线程 */
	public void download(final String url, final String path, final int threads) {
		// Reset before the thread starts, so getProgress reads 0 as soon as download returns.
		downloaded.set(0);
		length = 0;
		finished = false;
		cancelled = false;
		error = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					fetch(url, path, threads);
				} catch (Exception e) {
					error = true;
					e.printStackTrace();
				}
			}
		}).start();
	}

	public int getProgress() {
		if (error) {
			return -1;
		}
		if (finished) {
			return 100;
		}
		// A length that is unknown or not yet received reports 0.
		if (length <= 0) {
			return 0;
		}
		// Capped at 99, so 100 appears only once finished is set. For example, 5000 of 20000 bytes
		// gives 25.
		return (int) Math.min(99, downloaded.get() * 100 / length);
	}

	public void cancel() {
		cancelled = true;
	}

	private void fetch(final String url, final String path, int threads) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// Removes any earlier file at the path, so bytes beyond the new length cannot remain.
		file.delete();
		HttpURLConnection conn = open(url, null);
		length = conn.getContentLength();
		boolean ranges = "bytes".equals(conn.getHeaderField("Accept-Ranges"));
		// Uses a single stream when the length is unknown, when one thread is requested, or when
		// the server does not advertise byte ranges; the probe connection's body is read directly.
		if (length <= 0 || threads <= 1 || !ranges) {
			try {
				save(conn.getInputStream(), path, 0);
			} finally {
				conn.disconnect();
			}
			// A cancelled download is not marked finished.
			finished = !cancelled;
			return;
		}
		conn.disconnect();

		// Ceiling division makes the parts cover the whole file. For example, length 1000 with 3
		// threads gives parts of 334 and ranges 0-333, 334-667 and 668-999.
		long part = (length + threads - 1) / threads;
		// A one-element array, so the anonymous workers can set a failure flag through a final
		// reference.
		final boolean[] failed = new boolean[1];
		Thread[] workers = new Thread[threads];
		for (int i = 0; i < threads; i++) {
			final long start = i * part;
			final long end = Math.min(length, start + part) - 1;
			workers[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection c = null;
					try {
						c = open(url, "bytes=" + start + "-" + end);
						// A plain 200 would send the whole file, which would then be written at
						// this part's offset, so only 206 is accepted.
						if (c.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
							throw new Exception("no partial content: " + c.getResponseCode());
						}
						save(c.getInputStream(), path, start);
					} catch (Exception e) {
						failed[0] = true;
						e.printStackTrace();
					} finally {
						if (c != null) {
							c.disconnect();
						}
					}
				}
			});
			workers[i].start();
		}
		// Waits for every part before setting the outcome flags.
		for (Thread worker : workers) {
			worker.join();
		}
		error = failed[0];
		finished = !failed[0] && !cancelled;
	}

	/** range 为 null 时取整个文件 */
	private HttpURLConnection open(String url, String range) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		int code = conn.getResponseCode();
		if (code >= 400) {
			conn.disconnect();
			throw new Exception("HTTP " + code + " " + url);
		}
		return conn;
	}

	/** 从 offset 处写入，边写边累计进度；取消时停止 */
	private void save(InputStream in, String path, long offset) throws Exception {
		// Every writer opens the same path in rw mode and seeks to its own offset, so the parts
		// land side by side without overlapping.
		RandomAccessFile out = new RandomAccessFile(path, "rw");
		try {
			out.seek(offset);
			byte[] buffer = new byte[8192];
			int n;
			// cancelled is checked before each read, so a cancel stops each writer after its
			// current buffer.
			while (!cancelled && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				downloaded.addAndGet(n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
