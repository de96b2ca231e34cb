/*
 * STAND-IN: the vendor cloud the app talks to (accounts and each module's data endpoints).
 * One small in-memory HTTP server on 127.0.0.1 at a free port, for the tests and the start
 * command. It checks the signed form fields the app's API clients send and answers
 * {status,msg,data} from what was posted. The sign-in service behind "login" is a plain stand-in.
 */
package cn.galridor.stubs;

import cn.galridor.common.api.FeederApi;
import cn.galridor.common.general.GeneralApi;
import cn.galridor.common.juicer.JuicerApi;
import cn.galridor.common.smarttemp.SmartTempApi;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.user.UserStats;
import cn.galridor.common.util.Signer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONObject;

/**
 * Each request has the leading /public/ cut from its path, and its URL-encoded form body is parsed
 * into a map: pairs without '=' are dropped and later duplicates overwrite earlier ones. The path
 * is then appended to calls before any check runs. The endpoint registered for that path by on
 * runs under this object's lock, after check has refused a bad app or time sign (status 9, with a
 * 300-second window) and resolved the user from userID or, without it, from the access sign alone.
 * Success answers status 1 with the data, or an empty string for null, while a Refused answers its
 * own status over HTTP 200. A path with no endpoint gives 404 and any other exception gives 500,
 * both with an empty JSON object. start must be called before the app's clients use the server,
 * since it sets their static base URLs.
 */
public class StandInCloud {

    /** One account of the sign-in service, with the profile the app reads. */
    public static class Account {
        public String id, account, password, token, subUserID, nickName = "", year = "", month = "";
        public final Map<String, String> extra = new HashMap<>();

        JSONObject json() throws Exception {
            return new JSONObject().put("userID", id).put("accessToken", token).put("subUserID", subUserID)
                    .put("nickName", nickName).put("year", year).put("month", month);
        }
    }

    /** An endpoint: answers the form of a checked request; {@code user} is null when none was signed in. */
    public interface Endpoint {
        Object handle(Map<String, String> form, Account user) throws Exception;
    }

    /** Thrown by an endpoint to answer a status other than "1". */
    public static class Refused extends Exception {
        final String status;

        public Refused(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<String> calls = new ArrayList<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer server;

    private StandInCloud() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        accountEndpoints();
        JuicerEndpoints.install(this);
        HubEndpoints.install(this);
        FeederEndpoints.install(this);
        DiaperEndpoints.install(this);
        SmartTempEndpoints.install(this);
    }

    /** Starts the server and points the app's base-URL settings at it. */
    public static StandInCloud start() throws IOException {
        StandInCloud cloud = new StandInCloud();
        cloud.server.start();
        String base = "http://127.0.0.1:" + cloud.server.getAddress().getPort() + "/public/";
        UserManager.apiUrl = base + "user/";
        cn.galridor.common.feeder.FeederApi.apiUrl = base + "feeder/";
        FeederApi.httpsBaseUrl = base + "feeder/";
        GeneralApi.apiUrl = base + "general/";
        JuicerApi.apiUrl = base + "juicer/";
        SmartTempApi.httpsBaseUrl = base + "smarttemp/";
        cn.galridor.common.http.ApiClient.apiUrl = base + "diaper/";
        return cloud;
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds or replaces the endpoint at a path such as "juicer/get_juice_menu". */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Creates an account directly, as if registered earlier. */
    public Account addAccount(String account, String password) {
        Account a = new Account();
        a.id = String.valueOf(1000 + accounts.size());
        a.account = account;
        a.password = password;
        a.subUserID = a.id + "01";
        accounts.put(account, a);
        return a;
    }

    private Account byId(String id) {
        for (Account a : accounts.values()) if (a.id.equals(id)) return a;
        return null;
    }

    private void accountEndpoints() {
        on("user/login", (form, user) -> {
            Account a = accounts.get(form.get("account"));
            if (a == null || !a.password.equals(form.get("password"))) throw new Refused("2", "wrong account or password");
            a.token = UUID.randomUUID().toString().replace("-", "");
            return a.json();
        });
        on("user/get_user_info", (form, user) -> signedIn(user).json());
        on("user/register", (form, user) -> {
            if (accounts.containsKey(form.get("account"))) throw new Refused("2", "account already registered");
            addAccount(form.get("account"), form.get("password"));
            return null;
        });
        on("user/reset_password", (form, user) -> {
            Account a = accounts.get(form.get("account"));
            if (a == null) throw new Refused("2", "no such account");
            a.password = form.get("password");
            return null;
        });
        on("user/set_user_info", (form, user) -> {
            Account a = signedIn(user);
            a.nickName = form.get("nickName");
            a.year = form.get("year");
            a.month = form.get("month");
            return a.json();
        });
        on("user/set_device_token", (form, user) -> {
            signedIn(user).extra.put("deviceToken", form.get("deviceToken"));
            return null;
        });
    }

    /** Refuses a call that needs a signed-in user when none was. */
    public static Account signedIn(Account user) throws Refused {
        if (user == null) throw new Refused("3", "not signed in");
        return user;
    }

    private static boolean anyOf(String value, String... candidates) {
        for (String c : candidates) if (c.equals(value)) return true;
        return false;
    }

    /** The same checks the vendor cloud makes on every form: app, time and (for a user) access sign. */
    private Account check(Map<String, String> form) throws Refused {
        String ts = form.get("timeStamp");
        boolean app = anyOf(form.get("appSign"),
                Signer.sign(cn.galridor.common.feeder.FeederApi.appName + cn.galridor.common.feeder.FeederApi.appSecret),
                Signer.sign(GeneralApi.appName + GeneralApi.appSecret), Signer.sign(JuicerApi.appName + JuicerApi.appSecret),
                Signer.sign(FeederApi.appName + FeederApi.appKey), Signer.sign(SmartTempApi.appName + SmartTempApi.appKey),
                Signer.sign(UserStats.appName + UserStats.appKey));
        boolean time = ts != null && Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(ts)) < 300
                && anyOf(form.get("timeSign"), Signer.sign("YOUR_TIME_PREFIX" + ts + "YOUR_TIME_SUFFIX"),
                Signer.sign("YOUR_TIME_SIGN_PREFIX" + ts + "YOUR_TIME_SIGN_SUFFIX"));
        if (!app || !time) throw new Refused("9", "bad signature");
        if (!form.containsKey("accessSign")) return null;
        String id = form.get("userID");
        Account user = id == null ? byAccessSign(form.get("accessSign"), ts) : byId(id);
        if (user == null || user.token == null || !anyOf(form.get("accessSign"),
                Signer.sign(id + "Contoso" + ts + "YOUR_ACCESS_SALT" + user.token),
                Signer.sign(id + "Medibox" + ts + "YOUR_ACCESS_SIGN_SALT" + user.token))) {
            throw new Refused("3", "token expired");
        }
        return user;
    }

    /** A form without userID (a look-up by token alone) is signed with "null" for the id: the account whose token fits. */
    private Account byAccessSign(String sign, String ts) {
        for (Account a : accounts.values()) {
            if (a.token != null && anyOf(sign, Signer.sign("null" + "Contoso" + ts + "YOUR_ACCESS_SALT" + a.token),
                    Signer.sign("null" + "Medibox" + ts + "YOUR_ACCESS_SIGN_SALT" + a.token))) {
                return a;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/public/", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        synchronized (calls) {
            calls.add(path);
        }
        JSONObject reply = new JSONObject();
        int code = 200;
        try {
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                code = 404;
            } else {
                Object data;
                synchronized (this) {
                    data = endpoint.handle(form, check(form));
                }
                reply.put("status", "1").put("msg", "ok").put("data", data == null ? "" : data);
            }
        } catch (Refused r) {
            try {
                reply.put("status", r.status).put("msg", r.getMessage());
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            code = 500;
        }
        byte[] out = reply.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
