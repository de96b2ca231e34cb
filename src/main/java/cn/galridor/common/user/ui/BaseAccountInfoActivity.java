/*
 * The account is read once in onCreate, so a change made while this screen is open shows only
 * after it is recreated. An empty string shows when nothing is stored.
 */
package cn.galridor.common.user.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.galridor.common.R;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.util.PrefsUtils;

/**
 * 账号信息：显示登录时保存的账号（USER_NAME）
 */
public class BaseAccountInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.comm_account_info);
		setContentView(R.layout.comm_activity_account_info);
		((TextView) findViewById(R.id.account_tv)).setText(PrefsUtils.getInstance(this).getString("USER_NAME", ""));
	}
}
