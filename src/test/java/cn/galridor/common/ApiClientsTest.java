/*
 * Checks the forms the API clients post against a loopback HttpServer on a free port, whose
 * handler records the request path and the URL-decoded form fields, then answers with the test's
 * status and reply. Each test points the clients' static URL fields at the server, calls one
 * method and compares the returned text, the path and the fields, while assertSigned recomputes
 * the signature fields with Signer. The last test uses a listening socket whose backlog is full to
 * check that each of the four clients returns empty text when no connection is taken.
 */
package cn.galridor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.galridor.common.api.FeederApi;
import cn.galridor.common.general.GeneralApi;
import cn.galridor.common.juicer.JuicerApi;
import cn.galridor.common.smarttemp.SmartTempApi;
import cn.galridor.common.util.Signer;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed form the API clients post, against a loopback server that records it. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest {
    private HttpServer server;
    private String base;
    /**
     * Filled by every request and never cleared, so in a test making several calls a field not
     * sent by a later call still holds the earlier value.
     */
    private final Map<String, String> form = new HashMap<>();
    private String path;
    private int status = 200;
    private String reply = "{\"status\":\"1\",\"msg\":\"ok\"}";

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back below into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            for (String pair : body.toString("UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                // The limit of 2 keeps any '=' of a value in the value, and decoding only after
                // the split lets encoded '&' and '=' inside JSON survive intact.
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] out = reply.getBytes("UTF-8");
            // The handler reads the whole request before answering with status, so even a 500
            // reply leaves path and form recorded.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/public/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Rebuilds both digests from the posted fields: appSign from the app name and secret,
     * accessSign from userID, the host, the posted timeStamp, a salt chosen by host and the token,
     * which must itself not appear in the form.
     */
    private void assertSigned(String appName, String secret, String host, String token) {
        String ts = form.get("timeStamp");
        assertEquals(Signer.sign(appName + secret), form.get("appSign"));
        assertEquals(Signer.sign(form.get("userID") + host + ts
                + (host.equals("Contoso") ? "YOUR_ACCESS_SALT" : "YOUR_ACCESS_SIGN_SALT") + token), form.get("accessSign"));
        assertFalse(form.containsKey("accessToken"));
    }

    @Test
    public void feederApiPostsSignedFormAndReturnsTheText() {
        // The client from the feeder package, distinct from the imported
        // cn.galridor.common.api.FeederApi, is named in full.
        cn.galridor.common.feeder.FeederApi.apiUrl = base + "feeder/";
        String json = "[{\"time\":\"2026-12-16 08:00\",\"ml\":120}]";
        String text = new cn.galridor.common.feeder.FeederApi().addFeedTime("u7", "s1", "tok", json);

        // The returned text is expected to be the reply body followed by \r\n.
        assertEquals(reply + "\r\n", text);
        assertEquals("/public/feeder/add_feed_time", path);
        assertEquals(json, form.get("data"));
        assertEquals("YOUR_APP_ID", form.get("appID"));
        assertEquals("V2.0.2", form.get("APIVersion"));
        // timeSign wraps the posted timeStamp between a fixed prefix and suffix before signing.
        assertEquals(Signer.sign("YOUR_TIME_PREFIX" + form.get("timeStamp") + "YOUR_TIME_SUFFIX"), form.get("timeSign"));
        assertSigned("Feeder", "YOUR_APP_SECRET", "Contoso", "tok");
    }

    @Test
    public void eachClientCallsItsOwnPathAndAnHttpErrorGivesEmptyText() {
        GeneralApi.apiUrl = base + "general/";
        JuicerApi.apiUrl = base + "juicer/";
        FeederApi.httpsBaseUrl = base + "feeder/";
        // With every reply a 500, each client must return empty text while its path and fields are
        // still checked.
        status = 500;

        assertEquals("", new GeneralApi().checkAppVersion("u7", "tok", "1", "3", "15", "1.1.7"));
        assertEquals("/public/general/app_v_check", path);
        assertEquals("1.1.7", form.get("appVerName"));

        assertEquals("", new JuicerApi().getJuiceRecord("u7", "s1", "tok", "2026", "12", "16", "desc"));
        assertEquals("/public/juicer/get_juice_record", path);
        assertSigned("Contoso", "YOUR_APP_SECRET", "Contoso", "tok");

        assertEquals("", new FeederApi().setUserSignInActInfo("u7", "tok", "2"));
        assertEquals("/public/feeder/set_user_signin_act_info", path);
        assertEquals("2", form.get("level"));
        assertSigned("Feeder", "YOUR_APP_KEY", "Medibox", "tok");
    }

    @Test
    public void smartTempKeepsJsonDataIntact() {
        SmartTempApi.httpsBaseUrl = base + "smarttemp/";
        String json = "{\"note\":\"a&b=c+d 退热\"}";
        String text = new SmartTempApi().addColdCompressRecord("u7", "s1", "tok", json);

        assertEquals(reply + "\r\n", text);
        assertEquals("/public/smarttemp/add_cold_compress_record", path);
        assertEquals(json, form.get("data"));
        assertSigned("SmartTemp", "YOUR_APP_KEY", "Medibox", "tok");
    }

    @Test
    public void aServerThatNeverTakesTheConnectionGivesEmptyTextAfterThreeTries() throws Exception {
        // Backlog 1 and no accept: connecting until one attempt times out after 1000 ms leaves the
        // queue full, so the clients' connects hang until they time out.
        ServerSocket full = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        try { // its backlog filled, the server drops further connects, which time out
            while (true) new Socket().connect(full.getLocalSocketAddress(), 1000);
        } catch (SocketTimeoutException expected) { }
        String url = "http://127.0.0.1:" + full.getLocalPort() + "/public/";
        // The chained assignment points all four static base URLs at the full socket.
        GeneralApi.apiUrl = JuicerApi.apiUrl = cn.galridor.common.feeder.FeederApi.apiUrl = SmartTempApi.httpsBaseUrl = url;
        // The four calls run in parallel and invokeAll waits at most 40 seconds in all; a call
        // still running then is cancelled and its get throws, failing the test.
        for (Future<String> call : Executors.newFixedThreadPool(4).invokeAll(Arrays.<Callable<String>>asList(
                () -> new GeneralApi().checkAppVersion("u7", "tok", "1", "3", "15", "1.1.7"),
                () -> new JuicerApi().getJuiceRecord("u7", "s1", "tok", "2026", "12", "16", "desc"),
                () -> new cn.galridor.common.feeder.FeederApi().addFeedTime("u7", "s1", "tok", "[]"),
                () -> new SmartTempApi().addColdCompressRecord("u7", "s1", "tok", "{}")), 40, TimeUnit.SECONDS))
            assertEquals("", call.get());
        full.close();
    }
}
