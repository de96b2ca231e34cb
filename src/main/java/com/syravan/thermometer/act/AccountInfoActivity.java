/*
 * Account info screen from the shared base class; after the base setup, onCreate only registers
 * this page with MainBroadcastReceiver.
 */
package com.syravan.thermometer.act;

import android.os.Bundle;

import cn.galridor.common.user.ui.BaseAccountInfoActivity;

/**
 * 账号信息. 创建时成为报警对话框显示的页面.
 */
public class AccountInfoActivity extends BaseAccountInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainBroadcastReceiver.getInstance().setActivity(this);
	}
}
