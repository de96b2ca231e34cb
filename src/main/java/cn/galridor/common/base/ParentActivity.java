/*
 * Base for every page: onCreate takes the BaseApplication and its current User, and each onResume
 * calls refresh for subclasses. Permission checks record in PrefsUtils that a key's request was
 * made, so later checks can tell a first request from a lasting refusal. checkUpdate asks
 * ApkUpdateLoader for a newer app; after confirmation, downloadApk polls progress on the main
 * handler, then verifies the MD5 and installs. initLocation takes one network fix, geocodes it off
 * the main thread and reports the area through onLocationChanged.
 */
package cn.galridor.common.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.R;
import cn.galridor.common.general.ApkUpdateLoader;
import cn.galridor.common.location.LocationInfo;
import cn.galridor.common.model.ApkInfo;
import cn.galridor.common.util.ApkDownloader;
import cn.galridor.common.util.AppUtils;
import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.util.FileUtils;
import cn.galridor.common.util.PrefsUtils;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;
import cn.galridor.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类：handler、页面管理、运行时权限、定位和蓝牙检查
 */
public class ParentActivity extends FragmentActivity {

	private static final int REQUEST_PERMISSIONS = 100;

	/**
	 * Created while the activity is constructed on the main thread, so posted work, including
	 * download polling, runs on the main thread.
	 */
	protected Handler handler = new Handler();
	protected BaseApplication activityManager;
	/**
	 * Snapshot taken in onCreate; a later BaseApplication.setCurrentUser does not change this
	 * field.
	 */
	protected User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityManager = (BaseApplication) getApplication();
		user = activityManager.getCurrentUser();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/** 每次回到页面时调用 */
	public void refresh() {
	}

	/** 刷新页面显示，子类重写 */
	public void refreshData() {
	}

	public void runDelayed(Runnable runnable, int delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	/** 申请蓝牙扫描和保存文件需要的权限 */
	public void checkPermissions() {
		// Uses "PERMISSION_MAIN" as the PrefsUtils key marking that this request was made, and
		// shows no message on refusal.
		checkPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, "PERMISSION_MAIN");
	}

	/**
	 * 权限都已授予时返回 true；否则申请缺少的权限，结果回调 onPermissionsGranted / onPermissionsDenied。
	 * 用户已拒绝且不再询问时只显示 rationale。
	 */
	public boolean checkPermissions(String[] permissions, String rationale, String key) {
		List<String> missing = new ArrayList<>();
		boolean refusedBefore = false;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
				// shouldShowRequestPermissionRationale is false both before the first request and
				// after "don't ask again", so the stored key below tells these two cases apart.
				refusedBefore |= !ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
			}
		}
		if (missing.isEmpty()) return true;
		PrefsUtils prefs = PrefsUtils.getInstance(this);
		// Example: location denied with "don't ask again" and the key already "1" means the
		// rationale is toasted, if given, and nothing is requested. On the first call the key is
		// not "1", so the request goes out.
		if (refusedBefore && prefs.getString(key, "").equals("1")) {
			if (rationale != null) Toast.makeText(this, rationale, Toast.LENGTH_LONG).show();
			return false;
		}
		// Stored before requesting, so any later check with this key counts as a repeat.
		prefs.putString(key, "1");
		ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_PERMISSIONS) return;
		// A single denial sends the whole permissions array to onPermissionsDenied; an empty
		// grantResults reaches onPermissionsGranted.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				onPermissionsDenied(permissions);
				return;
			}
		}
		onPermissionsGranted(permissions);
	}

	public void onPermissionsGranted(String[] permissions) {
	}

	public void onPermissionsDenied(String[] permissions) {
	}

	/** 蓝牙未打开时请求打开 */
	public void checkBluetooth() {
		if (BluetoothUtil.isBluetoothLeSupported(this) && !BluetoothUtil.isBluetoothEnabled(this)) {
			BluetoothUtil.requestEnableBluetooth(this);
		}
	}

	/** 检查应用新版本：有新版时提示，确认后下载（可取消），下载完 MD5 相符才交给安装程序 */
	public void checkUpdate() {
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		// versionCode is sent as text along with versionName; result "1" with an ApkInfo means a
		// newer version exists.
		ApkUpdateLoader.getInstance().fetchApkUpdate("1", "3", "" + info.versionCode, info.versionName, new ApkUpdateLoader.ApkUpdateCallback() {
			@Override
			public void onResult(String result, Object data) {
				if (!result.equals("1") || isFinishing()) return;
				final ApkInfo apkInfo = (ApkInfo) data;
				DialogHelper dialog = new DialogHelper();
				// The log's ";" separators become line breaks in the dialog.
				dialog.showImageTextDialog(ParentActivity.this, 0, getString(R.string.app_upgrade) + " " + apkInfo.getAppVerName(), apkInfo.getAppLog().replace(";", "\n"));
				dialog.setButtonListener(new DialogManager.DialogButtonListener() {
					@Override
					public void onFirstButtonClick(View view) {
						downloadApk(apkInfo);
					}

					@Override
					public void onSecondButtonClick(View view) {
					}
				});
			}
		});
	}

	/** 下载进度每秒刷新一次；取消即停止下载 */
	private void downloadApk(final ApkInfo apkInfo) {
		final File apkFile = new File(FileUtils.getDirPath(this, "Galridor"), "app.apk");
		final ApkDownloader downloader = new ApkDownloader();
		final DialogHelper dialog = new DialogHelper();
		final Runnable poll = new Runnable() {
			@Override
			public void run() {
				int progress = downloader.getProgress();
				dialog.setProgress(progress);
				// Example: 42 reposts the check a second later. Both 100 and any negative value
				// end polling, close the dialog and check the file.
				if (progress >= 0 && progress < 100) {
					handler.postDelayed(this, 1000);
					return;
				}
				dialog.dismiss();
				String md5 = FileUtils.md5(apkFile);
				// Installs only when the file's MD5 equals the server's, ignoring case; a null MD5
				// skips installing.
				if (md5 != null && md5.equalsIgnoreCase(apkInfo.getApkMd5())) {
					AppUtils.installApk(ParentActivity.this, apkFile);
				}
			}
		};
		dialog.setButtonListener(new DialogManager.DialogButtonListener() {
			@Override
			public void onFirstButtonClick(View view) {
				downloader.cancel();
				// Removing the pending poll keeps a cancelled download from reaching the MD5 check
				// or install.
				handler.removeCallbacks(poll);
			}

			@Override
			public void onSecondButtonClick(View view) {
			}
		});
		dialog.showProgressWithButtons(this, 0, apkInfo.getAppVerName());
		downloader.download(apkInfo.getApkPath(), apkFile.getPath(), 3);
		handler.postDelayed(poll, 1000);
	}

	/** 子类重写 */
	public void initStore() {
	}

	/** 子类重写 */
	public void initPreferences() {
	}

	/** 取一次当前位置，解析出省市区后回调 onLocationChanged */
	@SuppressLint("MissingPermission")
	public void initLocation() {
		// Returns without any callback when coarse location isn't granted or the network provider
		// is off.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager == null || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return;
		// With a null Looper, the single update is delivered on the calling thread's looper.
		manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
			@Override
			public void onLocationChanged(final Location location) {
				// Geocoder.getFromLocation blocks, so it runs on a new thread and only the result
				// returns to the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							List<Address> addresses = new Geocoder(ParentActivity.this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
							// With no address, or on any exception, onLocationChanged is not
							// called for this fix.
							if (addresses == null || addresses.isEmpty()) return;
							Address a = addresses.get(0);
							final LocationInfo info = new LocationInfo(a.getAdminArea(), a.getLocality(), a.getSubLocality());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ParentActivity.this.onLocationChanged(info);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		}, null);
	}

	public void onLocationChanged(LocationInfo location) {
	}
}
