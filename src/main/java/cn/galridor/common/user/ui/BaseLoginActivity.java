/*
 * Collects account and password and routes the three buttons by view id. Login passes the trimmed
 * fields to the abstract onLogin, while register and forgot-password go to their own abstract
 * hooks. The progress dialog shown before onLogin stays up until the subclass dismisses it.
 */
package cn.galridor.common.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.galridor.common.R;
import cn.galridor.common.base.ParentActivity;
import cn.galridor.common.view.DialogHelper;

/**
 * 登录页：账号和密码。点登录先显示 loadingDialog 再调用 onLogin，由子类登录、保存用户并关闭它
 */
public abstract class BaseLoginActivity extends ParentActivity implements View.OnClickListener {

	/** 账号密码登录 */
	public static final String LOGIN_TYPE_ACCOUNT = "1";

	protected View loginContainer;
	protected EditText usernameInput;
	protected EditText passwordInput;
	protected DialogHelper loadingDialog = new DialogHelper();
	/** 子类显示的登录失败信息 */
	protected String errorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_activity_login);
		loginContainer = findViewById(R.id.loginContainer);
		usernameInput = (EditText) findViewById(R.id.account_et);
		passwordInput = (EditText) findViewById(R.id.password_et);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register_tv).setOnClickListener(this);
		findViewById(R.id.forget_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_btn) {
			// Shown before onLogin is called, so every path through a subclass's onLogin,
			// including early returns and failures, must end by dismissing it.
			loadingDialog.showProgressDialog(this, getString(R.string.watting));
			// Fields are trimmed but not checked for emptiness, so empty strings can reach
			// onLogin.
			onLogin(LOGIN_TYPE_ACCOUNT, usernameInput.getText().toString().trim(), passwordInput.getText().toString().trim());
		} else if (id == R.id.register_tv) {
			onRegisterClick();
		} else if (id == R.id.forget_tv) {
			openForgetPassword();
		}
	}

	/** 登录；结束时子类关闭 loadingDialog */
	public abstract void onLogin(String loginType, String account, String password);

	public abstract void onRegisterClick();

	public abstract void openForgetPassword();
}
