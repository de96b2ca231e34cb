/*
 * STAND-IN: the vendor cloud's general endpoints the hub uses (cn.galridor.common.general.GeneralApi),
 * installed on StandInCloud, and the vendor's download host for app packages. app_v_check answers
 * the newest release the vendor published for the app ({@link #publish}) whose version code is above
 * the one asked about; get_store_url answers the store page the vendor set up for the place
 * ({@link #addStore}), the district's, else the city's, else the province's. The download host is a
 * plain HTTP server on 127.0.0.1 serving the published packages ({@link #files}).
 */
package cn.galridor.stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public class HubEndpoints {

    private static final Map<StandInCloud, HubEndpoints> installed = new WeakHashMap<>();

    /** releases as published: client, platform, code, and the reply fields */
    private final List<JSONObject> releases = new ArrayList<>();
    /** "province/city/district" (city or district "" for a wider region) -> store page */
    private final Map<String, String> stores = new HashMap<>();
    /** path on the download host -> the bytes it serves */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer host;

    static void install(StandInCloud cloud) {
        HubEndpoints hub = new HubEndpoints();
        installed.put(cloud, hub);
        cloud.on("general/app_v_check", (form, user) -> {
            JSONObject newest = null;
            synchronized (hub.releases) {
                for (JSONObject r : hub.releases) {
                    if (r.getString("client").equals(form.get("appClientID")) && r.getString("platform").equals(form.get("appPlatformID"))
                            && r.getInt("code") > Integer.parseInt(form.get("appVer")) && (newest == null || r.getInt("code") > newest.getInt("code"))) {
                        newest = r;
                    }
                }
            }
            if (newest == null) throw new StandInCloud.Refused("2", "no newer version");
            return new JSONObject().put("appVer", newest.getInt("code")).put("appVerName", newest.getString("appVerName"))
                    .put("appLog", newest.getString("appLog")).put("apkPath", newest.getString("apkPath")).put("apkMd5", newest.getString("apkMd5"));
        });
        cloud.on("general/get_store_url", (form, user) -> {
            String p = form.get("province"), c = form.get("city"), d = form.get("district");
            for (String key : new String[] {p + "/" + c + "/" + d, p + "/" + c + "/", p + "//"}) {
                String url;
                synchronized (hub.stores) {
                    url = hub.stores.get(key);
                }
                if (url != null) return new JSONObject().put("storeURL", url);
            }
            throw new StandInCloud.Refused("2", "no store serves this place");
        });
    }

    /** The hub's endpoints of a started cloud. */
    public static HubEndpoints of(StandInCloud cloud) {
        return installed.get(cloud);
    }

    /** Sets up the store page for a place; leave district, or city and district, "" for a wider region. */
    public void addStore(String province, String city, String district, String url) {
        synchronized (stores) {
            stores.put(province + "/" + city + "/" + district, url);
        }
    }

    /**
     * Publishes a release of the app known to the service as (client, platform): its version code and
     * name, its change log (items separated by ";") and its package, put on the download host with
     * its MD5. Returns the package's download URL.
     */
    public String publish(String client, String platform, int code, String name, String log, byte[] apk) throws Exception {
        String path = "/apk/" + client + "-" + platform + "-" + code + ".apk";
        files.put(path, apk);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        String url = "http://127.0.0.1:" + host().getAddress().getPort() + path;
        synchronized (releases) {
            releases.add(new JSONObject().put("client", client).put("platform", platform).put("code", code)
                    .put("appVerName", name).put("appLog", log).put("apkPath", url).put("apkMd5", md5));
        }
        return url;
    }

    /** Puts a file on the download host at a path; returns its URL. */
    public String serve(String path, byte[] file) throws IOException {
        files.put(path, file);
        return "http://127.0.0.1:" + host().getAddress().getPort() + path;
    }

    private synchronized HttpServer host() throws IOException {
        if (host == null) {
            host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            host.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "download-host");
                t.setDaemon(true);
                return t;
            }));
            host.createContext("/", exchange -> {
                byte[] file = files.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (file != null) out.write(file);
                }
            });
            host.start();
        }
        return host;
    }
}
