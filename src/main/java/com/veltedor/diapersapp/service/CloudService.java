/*
 * Downloads the custom look for the current customer code. The resource call's callback, on status
 * "1", parses the JSON on a new thread and downloads each entry of "files" to
 * Xuxukou/<code>/<name>. Then, on the main thread, it saves title, mode and color through
 * SkinManager, applies regionCode and brandUrl to ServerConfig and broadcasts
 * ACTION_COSTOM_DATA_UPDATE. Files are downloaded before the save is posted, so by the time
 * listeners get the broadcast the images are already on disk.
 */
package com.veltedor.diapersapp.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.galridor.common.util.FileUtils;
import cn.galridor.common.util.ImageUtils;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.act.setting.ServerConfig;
import com.veltedor.diapersapp.api.ApiManager;
import com.veltedor.diapersapp.skin.SkinManager;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 从服务器取客户定制的外观
 */
public class CloudService {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CloudService(Context context) {
		// Only the application context is kept, because the background thread can outlive the
		// activity that created this object.
		this.context = context.getApplicationContext();
	}

	/**
	 * 以客户代码取 resource：{"title","mode","color","regionCode","brandUrl","files":{文件名:网址}}。
	 * 文件下载到 Xuxukou/客户代码/ 后保存其余内容，再发 ACTION_COSTOM_DATA_UPDATE
	 */
	public void updateSkin(final SkinManager skinManager) {
		final String code = skinManager.getCustomerCode();
		ApiManager.getInstance().getResource(code, new ApiManager.ResultCallback() {
			@Override
			public void onResult(String status, final String resource) {
				// Any other status leaves the stored skin as it is.
				if (!status.equals("1")) {
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final JSONObject json = new JSONObject(resource);
							JSONObject files = json.optJSONObject("files");
							if (files != null) {
								String dir = FileUtils.getDirPath(context, "Xuxukou") + "/" + code + "/";
								for (Iterator<String> names = files.keys(); names.hasNext(); ) {
									String name = names.next();
									// An exception from parsing or from any download ends the
									// thread here, so the save and broadcast below are skipped.
									ImageUtils.download(files.getString(name), dir + name);
								}
							}
							// The save, the config and the broadcast run on the main looper, after
							// every download has finished.
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										skinManager.saveSkin(resource);
										ServerConfig.setConfig(json.optString("regionCode"), json.optString("brandUrl"));
										AppUtils.sendLocalBroadcast(context, "XUXUKOU.ACTION_COSTOM_DATA_UPDATE");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}
}
