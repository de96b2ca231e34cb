/*
 * Holds process-wide state. At start it reads the saved user id from PrefsUtils and loads that
 * user from UserDao. It falls back to an empty User when the id is "" or no row matches.
 * setCurrentUser keeps this field and UserManager.currentUser on the same object, and
 * ApkUpdateLoader reads that object for its requests. Pages register in the activity list so that
 * finishActivities can close them all at once.
 */
package cn.galridor.common;

import android.app.Activity;
import android.app.Application;

import cn.galridor.common.db.UserDao;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.util.PrefsUtils;
import cn.galridor.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存当前登录用户（启动时按保存的 id 从 UserDao 恢复）、已绑定的设备和打开的页面
 */
public class BaseApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before the Application is created.
	 */
	private static BaseApplication instance;

	/**
	 * Width in pixels; it stays 0 until onCreate runs.
	 */
	public static int screenWidth;

	private User user;
	private final BoundDevice boundDevice = new BoundDevice();
	private final List<Activity> activities = new ArrayList<>();

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		String id = PrefsUtils.getInstance(this).getString(TipDialogs.USER_ID, "");
		User saved = id.equals("") ? null : UserDao.getInstance(this).getUser(id);
		setCurrentUser(saved == null ? new User() : saved);
	}

	public User getCurrentUser() {
		return user;
	}

	public void setCurrentUser(User user) {
		this.user = user;
		UserManager.currentUser = user;
	}

	/** 退出登录：清除保存的 id，当前用户变为未登录 */
	public void logout() {
		TipDialogs.saveUserId(this, "");
		setCurrentUser(new User());
	}

	public BoundDevice getBoundDevice() {
		return boundDevice;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishActivities() {
		// Iterates a copy, so a removeActivity call made while pages finish cannot change the list
		// mid-loop.
		for (Activity activity : new ArrayList<>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	/** 已绑定的蓝牙设备 */
	public static class BoundDevice {
		private String address = "";

		public String getAddress() {
			return address;
		}
	}
}
