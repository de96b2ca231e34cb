/*
 * Runs RomDownloader and ApkDownloader against a loopback server that serves a seeded random body
 * of 100003 bytes, whole with 200 or, for a Range header, that slice with 206, and records every
 * Range header. RomDownloader must report progress of 1 only once the file on disk matches the
 * body; ApkDownloader, in three parts, must reach 100 after three ranged requests joined into an
 * identical file.
 */
package cn.galridor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Downloads against a loopback server that answers byte ranges. */
@RunWith(RobolectricTestRunner.class)
public class DownloadersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final byte[] body = new byte[100_003];
    private final List<String> ranges = new ArrayList<>();
    private HttpServer server;
    private String url;

    @Before
    public void start() throws Exception {
        // Fixed seed 7 gives the same body in every run.
        new Random(7).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = body.length - 1, code = 200;
            if (range != null) {
                // Synchronized because the list is filled on the server's thread and read by the
                // test.
                synchronized (ranges) { ranges.add(range); }
                // Expects both ends, as in bytes=0-99, both inclusive, hence the +1 in the
                // lengths.
                String[] r = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(r[0]);
                to = Integer.parseInt(r[1]);
                code = 206;
            }
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            exchange.sendResponseHeaders(code, to - from + 1);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body, from, to - from + 1);
            } catch (Exception ignored) {
                // the probe request is closed after its headers
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void romProgressReachesOneOnlyWithTheWholeFile() throws Exception {
        String path = tmp.getRoot() + "/Feeder/feeder.hex";
        List<String> md5AtProgress = new ArrayList<>();
        RomDownloader downloader = new RomDownloader();
        downloader.setProgressListener(p -> {
            if (p >= 1) {
                // An MD5 is taken at every progress of 1 or more; the list must hold exactly one
                // hash equal to the body's, so there is one such report and the file is complete
                // when it comes.
                md5AtProgress.add(FileUtils.md5(new File(path)));
            }
        });
        downloader.download(url, path);
        assertEquals(List.of(md5(body)), md5AtProgress);
    }

    @Test
    public void apkPartsJoinIntoTheWholeFile() throws Exception {
        String path = tmp.getRoot() + "/Galridor/app.apk";
        ApkDownloader downloader = new ApkDownloader();
        downloader.download(url, path, 3);
        long deadline = System.currentTimeMillis() + 10_000;
        // The download runs in the background, so progress is polled every 20 ms for up to 10 s.
        while (downloader.getProgress() < 100 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(100, downloader.getProgress());
        assertEquals(3, ranges.size());
        // Three parts of ceil(100003 / 3) = 33335 bytes put the last one at 66670 through the
        // final byte, 100002.
        assertTrue(ranges.contains("bytes=66670-100002"));
        assertEquals(md5(body), FileUtils.md5(new File(path)));
    }

    /**
     * Lower-case hex of the MD5, two digits per byte, the form FileUtils.md5 is compared in.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
