/*
 * IntentService that runs cloud jobs one at a time on its worker thread, picked by the "op" string
 * extra: uploading unsent feed records, fetching a brand id and resource updates for the device
 * serial, checking for and downloading firmware, and uploading temperature settings. The current
 * user is looked up through ensureUser and cached in a field, and each operation does nothing
 * while no user is signed in. Network calls go through RequestManager with callbacks that treat
 * the result "1" as success, and outcomes reach other components as broadcasts, not return values.
 */
package com.syravan.feeder.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.TipDialogs;
import cn.galridor.common.util.FileUtils;
import cn.galridor.common.util.Logger;
import cn.galridor.common.util.RomDownloader;
import cn.galridor.common.model.RomInfo;
import cn.galridor.model.User;

import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.brand.BrandManager;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.request.RequestManager;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.model.FeedPosture;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All cloud related works are done by {@link CloudService}.
 */
public class CloudService extends IntentService {
	/**
	 * Filled by ensureUser; onHandleIntent dispatches an op only once it is non-null.
	 */
	User user;
	/**
	 * Upper time bound of the latest saveFeed query, one millisecond past when it ran.
	 */
	long feedCutoffTime;

	/**
	 * Builds a JSON array of "Time" entries for this user's postures with status "0" up to the end
	 * of today.
	 */
	Runnable postureTask = new Runnable() {
		@Override
		public void run() {
			long cutoffTime = FeederUtils.endOfDay(System.currentTimeMillis());
			String userId = user.getId();

			// load pending posture data.
			FeedDatabase db = FeedDatabase.getInstance(CloudService.this);
			List<FeedPosture> postureList = db.getFeedPostures(0, cutoffTime,
					userId, "0");
			// prepare json data.
			JSONArray postureJA = new JSONArray();
			try {
				for (FeedPosture feedPosture : postureList) {
					JSONObject postureJO = new JSONObject();
					postureJO.put("Time", FeederUtils.formatDate(
							FeederUtils.DATE_TIME_FORMAT, feedPosture.getTime()));
					postureJA.put(postureJO);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (postureJA.length() == 0) {
			}
		}
	};

	/**
	 * Makes onCreate upload the temperature setting at most once per service instance.
	 */
	boolean tempSettingUploaded = false;

	public class LocalBinder extends Binder {

	}

	public CloudService() {
		super("CloudService");
	}

	/**
	 * Only fetches when empty, so the first user found is kept for the rest of this instance's
	 * life.
	 */
	private void ensureUser() {
		if (user == null) {
			user = BaseApplication.getInstance().getCurrentUser();
		}
	}

	private void downloadRom(final RomInfo romInfo) {
		if(romInfo == null){
			Logger.log("lx","romInfo null");
			return;
		}
		String url = romInfo.getRomPath();
		RomDownloader romDownloader = new RomDownloader();
		String appDir = FileUtils.getDirPath(this, "Feeder");
		final String romFilePath;
		// Hardware version above 3 gets a .zip image, otherwise .hex: "4" gives feeder.zip, "3"
		// gives feeder.hex; a non-numeric version throws here.
		if(Integer.parseInt(romInfo.getHardwareVer())>3){
			romFilePath = appDir + "/feeder.zip";
		}else{
			romFilePath = appDir + "/feeder.hex";
		}

		romDownloader.setProgressListener(new RomDownloader.ProgressListener() {
			@Override
			public void onProgress(float progress) {
				// Acts only once progress reaches 1; the file's MD5 must match the expected one
				// (case ignored) before the path is broadcast, so a mismatched download is dropped
				// without notice.
				if (progress >= 1) {
					Logger.log("lx", "downloadRom over ");
					Logger.log("lx",
							"downloadRom md5 "
									+ FileUtils.md5(new File(romFilePath)));
					Logger.log("lx", "downloadRom md5 " + romInfo.getRomMd5());
					String fileMd5 = FileUtils.md5(new File(romFilePath));
					if (fileMd5!=null && fileMd5.equalsIgnoreCase(romInfo.getRomMd5())) {
						Logger.log("lx", "downloadRom check md5 ok ");
						FeederUtils.broadcastString(CloudService.this,
								"ACTION_ROM_UPDATE", romFilePath);
					}
				}
			}
		});
		// Download exceptions are printed and swallowed, so no broadcast follows a failure.
		try {
			romDownloader.download(url, romFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// ota firmware update
	private void checkRomVersion(String version) {
		// the version needs at least two '.'-separated parts.
		String versionParts[] = version.split("\\.");
		// E.g. "2.15" sends "2" and "15" as the two version parts, while "2" alone is skipped.
		if (version.length() >= 3 && versionParts.length >= 2) {
			RequestManager.getInstance().checkFirmwareUpdate(versionParts[0],
					versionParts[1],
					new RequestManager.ResultCallback() {
						
						@Override
						public void onResult(String result, Object obj) {
							// Only result "1" broadcasts the found RomInfo; downloading it is a
							// separate DOWNLOAD_ROM op.
							if (result.equals("1")) {
								RomInfo romInfo = (RomInfo) obj;
								Bundle bundle = new Bundle();
								bundle.putSerializable("rom_info", romInfo);
								FeederUtils.broadcastBundle(CloudService.this, "ACTION_NEW_ROM_FOUND", bundle);
							}
						}
					});
		}

	}

	private void uploadTempSetting() {
		if (user == null) {
			return;
		}

		// get temperature setting.
		int brewTemp = FeederUtils.getIntPref(this,
				"WARM_TEMP_F");
		int feedTemp = FeederUtils.getIntPref(this,
				"WARM_FEED_TEMP_F");
		// A stored 0 counts as unset and falls back to 45 for brewing or 39 for feeding; otherwise
		// integer division by 10 applies, e.g. 452 becomes 45.
		if (brewTemp == 0) {
			brewTemp = 45;
		} else {
			brewTemp = brewTemp / 10;
		}

		if (feedTemp == 0) {
			feedTemp = 39;
		} else {
			feedTemp = feedTemp / 10;
		}
		RequestManager.getInstance().addTempSetting(String.valueOf(brewTemp),
				String.valueOf(feedTemp),
				new RequestManager.ResultCallback() {
					
					@Override
					public void onResult(String result, Object obj) {
						if (result.equals("1")) {
							Logger.log("upload","upload temp setting ok ");
						}
					}
				});
	}

	// post to cloud.
	private void saveFeed() {
		if (user == null) {
			return;
		}

		// Feeds up to now; one recorded while the upload is on its way stays pending.
		feedCutoffTime = System.currentTimeMillis() + 1;
		// Kept as a final local so the callback marks exactly the range that was queried, even if
		// feedCutoffTime changes before the response.
		final long sentUpTo = feedCutoffTime;

		// load pending feed data.
		FeedDatabase db = FeedDatabase.getInstance(this);
		// The "0" filter with a bound of now plus one selects every pending feed recorded up to
		// this millisecond.
		List<Feed> feeds = db.getFeeds(0, feedCutoffTime, user.getId(), "0");

		// prepare json data.
		JSONArray feedsJA = new JSONArray();
		// A JSONException stops the loop, but entries already added are still sent.
		try {
			for (Feed feed : feeds) {
				JSONObject feedJO = new JSONObject();
				feedJO.put("time", FeederUtils.formatDate(
						FeederUtils.DATE_TIME_FORMAT, feed.getTime()));
				feedsJA.put(feedJO);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// bail out if no data is pending.
		if (feedsJA.length() == 0) {
			return;
		}

		RequestManager.getInstance().addFeedTime(
				feedsJA.toString(),
				new RequestManager.ResultCallback() {
					
					@Override
					public void onResult(String result, Object obj) {
						// Rows up to sentUpTo are marked only on success; on failure they stay
						// pending and the next SAVE_FEED sends them again.
						if (result.equals("1")) {
							FeedDatabase db = FeedDatabase.getInstance(CloudService.this);
							db.updateFeedStatus("t_feed", 0,
									sentUpTo, user.getId());

						}
					}
				});
	}


	private void bindUserInfo() {
		final String sn = FeederUtils.getStringPref(this,
				"SN");
		final String deviceId = TipDialogs.getDeviceId(this);
		final String romVer = FeederUtils.getStringPref(this,
				"ROM_VER");

		// On success the serial is stored as the device code and the returned object, cast to
		// String, is handed to checkResourceUpdate.
		RequestManager.getInstance().fetchBrandId(sn, deviceId, romVer,
				new RequestManager.ResultCallback() {
					
					@Override
					public void onResult(String result, Object obj) {
						if (result.equals("1")) {
							BrandManager brandManager = BrandManager
									.getInstance(CloudService.this);
							brandManager.setDeviceCode(sn);
							// resource update.
							brandManager
									.checkResourceUpdate((String) obj);
						}
					}
				});
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new empty binder that exposes no methods.
		return new LocalBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ensureUser();
		// Without a user the flag stays false and nothing is uploaded.
		if (user == null) {
			return;
		}

		// upload temp setting.
		if (!tempSettingUploaded) {
			tempSettingUploaded = true;
			uploadTempSetting();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ensureUser();
		// Ops that match none of the branches below fall through and do nothing.
		if (intent == null || intent.getStringExtra("op") == null) {
			return;
		}

		String op = intent.getStringExtra("op");
		if (user == null) {
			return;
		}

		if (op.equals("SAVE_FEED")) {
			saveFeed();
		}else if(op.equals("BIND_USER_INFO")){
			bindUserInfo();
		}else if(op.equals("CHECK_ROM_VER")){
			checkRomVersion(intent.getStringExtra("PARM"));
		}else if(op.equals("DOWNLOAD_ROM")){
			// PARM holds a RomInfo for this op but a version string for CHECK_ROM_VER.
			RomInfo romInfo = (RomInfo) intent.getSerializableExtra("PARM");	
			downloadRom(romInfo);
		}else if(op.equals("UPLOAD_TEMP_SETTING")){
			uploadTempSetting();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
