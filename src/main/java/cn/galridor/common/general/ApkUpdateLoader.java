/*
 * Checks for a newer app version on a new thread through GeneralApi.checkAppVersion. The request
 * sends the id and token of UserManager.currentUser, which BaseApplication keeps in step with its
 * current user. Exactly one callback is posted per fetch, on the main looper.
 */
package cn.galridor.common.general;

import android.os.Handler;
import android.os.Looper;

import cn.galridor.common.model.ApkInfo;
import cn.galridor.common.user.UserManager;

import org.json.JSONObject;

/**
 * 应用新版本检查（app_v_check）：后台请求，主线程回调。result "1" 时 data 为新版的 ApkInfo；
 * 否则为服务返回的状态（连不上时为 ""），data 为其说明
 */
public class ApkUpdateLoader {

	private static ApkUpdateLoader instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ApkUpdateCallback {
		void onResult(String result, Object data);
	}

	public static synchronized ApkUpdateLoader getInstance() {
		if (instance == null) instance = new ApkUpdateLoader();
		return instance;
	}

	/** channelId、appId 为应用的客户端与平台编号，phoneType 为当前版本号，currentVersion 为当前版本名 */
	public void fetchApkUpdate(final String channelId, final String appId, final String phoneType, final String currentVersion, final ApkUpdateCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				Object data = "";
				try {
					// Any exception sets result to "" while data keeps what was already read.
					// Example: status "1" without apkMd5 makes getString throw, so result becomes
					// "" and data stays the msg text.
					JSONObject json = new JSONObject(new GeneralApi().checkAppVersion(UserManager.currentUser.getId(),
							UserManager.currentUser.getAccessToken(), channelId, appId, phoneType, currentVersion));
					result = json.optString("status");
					data = json.optString("msg");
					if (result.equals("1")) {
						JSONObject apk = json.getJSONObject("data");
						data = new ApkInfo(apk.getString("apkMd5"), apk.getString("apkPath"), apk.optString("appLog"), apk.getString("appVerName"));
					}
				} catch (Exception e) {
					result = "";
				}
				final String r = result;
				final Object d = data;
				// Posting to the main looper lets the callback touch views directly.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(r, d);
					}
				});
			}
		}).start();
	}
}
