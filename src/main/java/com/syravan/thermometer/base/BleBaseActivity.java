/*
 * Adds a titled page frame on top of BleParentActivity. onCreate installs the shared base layout
 * through the parent's setContentView. After that, this class's setContentView and setTitle write
 * into that layout's content area and title view. It also binds CloudService for the page's
 * lifetime, exposes it through cloudService once it connects, and copies the inherited user into
 * baby.
 */
package com.syravan.thermometer.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galridor.common.TipDialogs;
import cn.galridor.model.User;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.service.CloudService;

/**
 * 带标题栏的页面: setContentView 只替换标题栏下的内容. 还绑定 CloudService (cloudService,
 * 绑定前为 null).
 */
public class BleBaseActivity extends BleParentActivity {

	/** 当前宝宝 (登录用户) */
	protected User baby;
	/**
	 * This stays null until onServiceConnected runs, which happens after onCreate returns, so code
	 * in onCreate sees null.
	 */
	public CloudService cloudService = null;
	private TextView titleView;
	private LinearLayout contentLayout;

	private ServiceConnection cloudConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cloudService = ((CloudService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.setContentView bypasses the override below, which needs contentLayout and cannot
		// run before it is found.
		super.setContentView(AppResource.LayoutIds.comm_activity_base);
		titleView = (TextView) findViewById(AppResource.IdRes.title);
		contentLayout = (LinearLayout) findViewById(AppResource.IdRes.layout_content);
		findViewById(AppResource.IdRes.backImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		baby = user;
		bindService(new Intent(this, CloudService.class), cloudConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the bindService in onCreate, so every page unbinds its own connection.
		unbindService(cloudConnection);
	}

	@Override
	public void setContentView(int layoutResID) {
		contentLayout.removeAllViews();
		// The -1, -1 values are MATCH_PARENT width and height, so the page fills the area under
		// the title bar.
		contentLayout.addView(LayoutInflater.from(this).inflate(layoutResID, contentLayout, false), -1, -1);
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	/** 从没连接过体温计时显示连接指引 */
	public boolean shouldShowGuide() {
		// A missing or empty stored address means no thermometer has completed a connection yet.
		return TextUtils.isEmpty(SessionManager.getStringPreference(this, "DEVICE_ADDRESS"));
	}

	public void showGuide() {
		TipDialogs.showTip(this, AppResource.DrawableRes.please, getString(AppResource.StringIds.connect_guide));
	}
}
