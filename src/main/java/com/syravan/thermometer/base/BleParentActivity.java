/*
 * Base for thermometer pages. onCreate registers the page with activityManager and
 * MainBroadcastReceiver and binds BLEService. Once bound, the service is handed to the receiver
 * and the last thermometer is reconnected. onResume gives the receiver this page again, so it
 * targets the page in front. The class also holds the data page's selected date and calendar day,
 * and the one-time rating and statement prompts driven by preference values.
 */
package com.syravan.thermometer.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.base.ParentActivity;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.act.MainBroadcastReceiver;
import com.syravan.thermometer.ble.BLEService;

import java.util.Calendar;

/**
 * 体温计模块页面的基类: 绑定 BLEService (bleManager, 绑定前为 null), 并让
 * MainBroadcastReceiver 在当前页面上显示报警和提示.
 */
public class BleParentActivity extends ParentActivity {

	/** 第几次打开主页面时请用户评分 */
	private static final int RATING_LAUNCH = 5;

	/**
	 * This stays null until the service connects after onCreate; restoreConnection depends on it
	 * being set.
	 */
	public BLEService bleManager = null;
	public CalendarState calendarState = new CalendarState();
	/** 数据页选中的日期 (毫秒) */
	public long selectedDate = System.currentTimeMillis();

	private ServiceConnection bleConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bleManager = ((BLEService.LocalBinder) service).getService();
			// The receiver is given the service before restoreConnection starts a connection.
			MainBroadcastReceiver.getInstance().setBleService(bleManager);
			restoreConnection();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityManager.addActivity(this);
		MainBroadcastReceiver.getInstance().setActivity(this);
		MainBroadcastReceiver.getInstance().registerReceiver();
		bindService(new Intent(this, BLEService.class), bleConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the user returns from another page, this points the shared receiver back at this
		// page.
		MainBroadcastReceiver.getInstance().setActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityManager.removeActivity(this);
		// This pairs with the bind in onCreate.
		unbindService(bleConnection);
	}

	/** 绑定 BLEService 后调用: 重连最后连接过的体温计 */
	public void restoreConnection() {
		bleManager.reconnect();
	}

	/** 申请扫描需要的权限, 蓝牙关着时请求打开 */
	public void initBluetooth() {
		checkPermissions();
		checkBluetooth();
	}

	/** 第 RATING_LAUNCH 次打开时请用户去应用市场评分 */
	public void checkRating() {
		// Each call is counted and saved as one launch; the fifth call sees 5 and shows the
		// dialog, and the sixth sees 6 and returns.
		int launches = SessionManager.getIntPreference(this, "LAUNCH_COUNT") + 1;
		SessionManager.setIntPreference(this, "LAUNCH_COUNT", launches);
		// Only the exact count shows the dialog, so it appears once unless the counter changes
		// elsewhere.
		if (launches != RATING_LAUNCH) {
			return;
		}
		DialogManager dialog = new DialogHelper();
		dialog.showHintDialog(this, 0, getString(AppResource.StringIds.rating_tip),
				getString(AppResource.StringIds.cancel), getString(AppResource.StringIds.rating_go));
		dialog.setButtonListener(new DialogManager.DialogButtonListener() {
			@Override
			public void onFirstButtonClick(View view) {
				// Opening the market fails when no app handles market links; the exception is
				// caught and printed.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSecondButtonClick(View view) {
			}
		});
	}

	/** 第一次打开时显示声明: 读数仅供参考 */
	public void showStatement() {
		// The flag is set before the dialog appears, so the statement shows once even if the
		// dialog is dismissed.
		if (SessionManager.getIntPreference(this, "STATEMENT_SHOWN") == 1) {
			return;
		}
		SessionManager.setIntPreference(this, "STATEMENT_SHOWN", 1);
		TipDialogs.showConfirmDialog(this, 0, getString(AppResource.StringIds.statement));
	}

	/** 子类重写: 数据变化时调用 */
	public void onDataChanged() {
	}

	/** 数据页显示的一天, 为当天零点的毫秒数 */
	public static class CalendarState {
		/**
		 * Set only by reset or refresh; it stays 0 until one of them is called.
		 */
		public long day;

		/** 回到今天 */
		public void reset() {
			refresh(System.currentTimeMillis());
		}

		public void refresh(long date) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(date);
			// Clearing the time fields gives local midnight; 15:30 on a day becomes 00:00:00.000
			// of that day in the default time zone.
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			day = c.getTimeInMillis();
		}
	}
}
