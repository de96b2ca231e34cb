/*
 * Baby info screen from the shared base class. After super.onCreate it sets the thermometer's
 * default baby drawable as the avatar fallback and registers this page with MainBroadcastReceiver.
 */
package com.syravan.thermometer.act;

import android.os.Bundle;

import cn.galridor.common.user.ui.BaseBabyInfoActivity;

import com.syravan.thermometer.AppResource;

/**
 * 宝宝信息, 头像与首页相同 (没有头像文件时为默认宝宝图). 创建时成为报警对话框显示的页面.
 */
public class BabyInfoActivity extends BaseBabyInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		defaultAvatarRes = AppResource.DrawableRes.baby_def;
		MainBroadcastReceiver.getInstance().setActivity(this);
	}
}
