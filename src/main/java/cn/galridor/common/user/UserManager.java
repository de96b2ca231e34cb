/*
 * Each public request builds a parameter map and passes it to call. call posts the map from a new
 * background thread and delivers the status and result back on the main thread through the
 * Handler. Requests for a signed-in user start from signedIn, which takes the id and token of
 * currentUser. post then adds the app identity from UserStats and time-based signatures. On
 * success an optional Parser turns the response's data object into the result, usually through
 * readUser, and some parsers update currentUser in place.
 */
package cn.galridor.common.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.util.Logger;
import cn.galridor.common.util.Signer;
import cn.galridor.model.User;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 账号服务客户端。请求在后台线程执行，结果在主线程回调：
 * status "1" 成功；"" 网络或服务失败；其他为服务返回的状态（如账号或密码错误）
 */
public class UserManager {

	/**
	 * The request path, such as login, is appended directly to this base, so the base must end
	 * with a slash.
	 */
	public static String apiUrl = "https://api.vendor.example/public/user/";

	/** 当前登录用户，由 BaseApplication 保持同步 */
	public static User currentUser = new User();

	private static UserManager instance;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever background thread
	 * finished the request.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface UserCallback {
		void onResult(String status, Object data);
	}

	/**
	 * Lazily creates the shared instance; synchronized so two threads calling at once cannot
	 * create two.
	 */
	public static synchronized UserManager getInstance() {
		if (instance == null) instance = new UserManager();
		return instance;
	}

	/** 登录成功时 data 为 User */
	public void login(String loginType, String account, String password, final UserCallback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("loginType", loginType);
		params.put("account", account);
		params.put("password", password);
		call("login", params, callback, new Parser() {
			@Override
			public Object parse(JSONObject data) {
				// A fresh User is filled, so fields the response lacks keep the new object's
				// defaults rather than the current user's.
				return readUser(new User(), data);
			}
		});
	}

	/** 从服务取回当前用户资料，保存到本地，data 为 User */
	public void loadUserData(final Context context, UserCallback callback) {
		call("get_user_info", signedIn(), callback, new Parser() {
			@Override
			public Object parse(JSONObject data) {
				// Writes into currentUser itself, so the shared object is updated before it is
				// saved and returned.
				User user = readUser(currentUser, data);
				UserDao.getInstance(context).saveUser(user);
				return user;
			}
		});
	}

	public void updateDeviceToken(String deviceName, String deviceToken, String deviceType, UserCallback callback) {
		HashMap<String, String> params = signedIn();
		params.put("deviceName", deviceName);
		params.put("deviceToken", deviceToken);
		params.put("deviceType", deviceType);
		// With no parser, data on success is the response's msg text.
		call("set_device_token", params, callback, null);
	}

	/** 注册账号 */
	public void register(String account, String password, UserCallback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("account", account);
		params.put("password", password);
		call("register", params, callback, null);
	}

	/** 忘记密码：为账号设置新密码 */
	public void resetPassword(String account, String password, UserCallback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("account", account);
		params.put("password", password);
		call("reset_password", params, callback, null);
	}

	/** 保存宝宝资料（昵称、出生年月），成功时更新 currentUser，data 为 User */
	public void saveUserInfo(String nickName, String year, String month, UserCallback callback) {
		HashMap<String, String> params = signedIn();
		params.put("nickName", nickName);
		params.put("year", year);
		params.put("month", month);
		call("set_user_info", params, callback, new Parser() {
			@Override
			public Object parse(JSONObject data) {
				// Returns currentUser itself after updating it, so callers receive the shared
				// object.
				return readUser(currentUser, data);
			}
		});
	}

	/** 退出登录：清除本地会话 */
	public void logout() {
		BaseApplication.getInstance().logout();
	}

	/**
	 * Starting map for signed-in requests. post later replaces the accessToken entry with an
	 * accessSign field, so the raw token is not sent.
	 */
	private HashMap<String, String> signedIn() {
		HashMap<String, String> params = new HashMap<>();
		params.put("userID", currentUser.getId());
		params.put("accessToken", currentUser.getAccessToken());
		return params;
	}

	/**
	 * Copies each known field from data and keeps the user's existing value when a key is absent.
	 * For example, a response holding only nickName changes just the nickname and returns the same
	 * object.
	 */
	private static User readUser(User user, JSONObject data) {
		user.setId(data.optString("userID", user.getId()));
		user.setAccessToken(data.optString("accessToken", user.getAccessToken()));
		user.setSubUserID(data.optString("subUserID", user.getSubUserID()));
		user.setNickName(data.optString("nickName", user.getNickName()));
		user.setYear(data.optString("year", user.getYear()));
		user.setMonth(data.optString("month", user.getMonth()));
		return user;
	}

	/**
	 * Any exception thrown while parsing is reported to the callback the same way as a network
	 * failure.
	 */
	private interface Parser {
		Object parse(JSONObject data) throws Exception;
	}

	private void call(final String path, final Map<String, String> params, final UserCallback callback, final Parser parser) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Status stays empty for any exception, including malformed JSON or a missing data
				// object; callers treat that as a network or service failure.
				String status = "";
				Object result = null;
				try {
					JSONObject json = new JSONObject(post(apiUrl + path, params));
					status = json.optString("status");
					// The default result is the msg text, so failed calls still pass the server
					// message to the callback.
					result = json.optString("msg");
					if (status.equals("1") && parser != null) result = parser.parse(json.getJSONObject("data"));
				} catch (Exception e) {
					Logger.log("UserManager", path + " failed: " + e);
					// Resetting here also drops a "1" status when the parser throws, so callers
					// never see success paired with an unparsed result.
					status = "";
				}
				final String s = status;
				final Object r = result;
				// Posted on failure as well, so each call yields one main-thread callback whenever
				// a callback is given.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) callback.onResult(s, r);
					}
				});
			}
		}).start();
	}

	/** 与其他接口相同的签名表单 */
	private static String post(String url, Map<String, String> params) throws Exception {
		// Whole seconds since the epoch; the same value is used for timeStamp, timeSign and
		// accessSign.
		String timeStamp = "" + System.currentTimeMillis() / 1000;
		// Adds fields to the caller's map. UserStats.init must have run before the first request.
		params.put("appID", UserStats.appId);
		params.put("appSign", Signer.sign(UserStats.appName + UserStats.appKey));
		params.put("APIVersion", UserStats.apiVersion);
		params.put("timeStamp", timeStamp);
		params.put("timeSign", Signer.sign("YOUR_TIME_PREFIX" + timeStamp + "YOUR_TIME_SUFFIX"));
		StringBuilder body = new StringBuilder();
		// HashMap iteration order is unspecified, so the order of fields in the body is not fixed.
		for (String key : params.keySet()) {
			String value = String.valueOf(params.get(key));
			if (body.length() > 0) body.append('&');
			// The access token is never written itself. It becomes accessSign, a signature over
			// the user id, timestamp and token, so userID should be in the map whenever
			// accessToken is.
			if (key.equals("accessToken")) {
				body.append("accessSign=").append(Signer.sign(params.get("userID") + "Contoso" + timeStamp + "YOUR_ACCESS_SALT" + value));
			} else {
				body.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A connect or read timeout of eight seconds throws, and call reports it as an empty
		// status.
		connection.setConnectTimeout(8000);
		connection.setReadTimeout(8000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// For status codes of 400 and up, getInputStream throws, which call also reports as an
		// empty status.
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		StringBuilder response = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) response.append(line);
		reader.close();
		connection.disconnect();
		return response.toString();
	}
}
