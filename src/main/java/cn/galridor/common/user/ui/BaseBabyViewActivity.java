/*
 * Taps on the three rows are routed by view id to three hooks. The two info hooks are empty here,
 * and logout only starts the sign-out, so what each tap finally does depends on the subclass.
 */
package cn.galridor.common.user.ui;

import android.os.Bundle;
import android.view.View;

import cn.galridor.common.R;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.view.DialogHelper;

/**
 * “我”页：宝宝信息、账号信息、退出登录三行；子类打开各自的页面。
 * 本页加入 activityManager 的页面列表，退出登录时随 finishActivities 关闭
 */
public class BaseBabyViewActivity extends BaseActivity implements View.OnClickListener {

	protected DialogHelper loadingDialog = new DialogHelper();
	protected UserManager userManager = UserManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding here and removing in onDestroy keeps the activity list limited to screens of this
		// kind that are still alive.
		activityManager.addActivity(this);
		setTitle(R.string.comm_me);
		setContentView(R.layout.comm_activity_baby_view);
		findViewById(R.id.baby_info).setOnClickListener(this);
		findViewById(R.id.account_info).setOnClickListener(this);
		findViewById(R.id.logout_tv).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityManager.removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.baby_info) {
			onBabyInfoClick();
		} else if (id == R.id.account_info) {
			onAccountInfoClick();
		} else if (id == R.id.logout_tv) {
			onLogoutClick();
		}
	}

	public void onBabyInfoClick() {
	}

	public void onAccountInfoClick() {
	}

	/** 显示加载提示，清除保存的用户（当前用户变为 new User()）；子类停止服务、打开登录页并关闭 loadingDialog 或页面 */
	public void onLogoutClick() {
		// The progress dialog is shown before logout starts and is not dismissed here.
		loadingDialog.showProgressDialog(this, getString(R.string.watting));
		activityManager.logout();
	}
}
