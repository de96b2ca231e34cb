/*
 * The reset button shows a progress dialog and sends the trimmed account and new password to
 * UserManager.resetPassword. The main-thread callback dismisses the dialog, shows a tip on failure
 * and passes the outcome to onResetResult in every case.
 */
package cn.galridor.common.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.galridor.common.R;
import cn.galridor.common.TipDialogs;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.view.DialogHelper;

/**
 * 忘记密码：为账号设置新密码，结果交给 onResetResult
 */
public class BaseForgetPwdActivity extends BaseActivity {

	protected EditText usernameInput;
	protected EditText passwordInput;
	protected DialogHelper loadingDialog = new DialogHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.comm_reset_password);
		setContentView(R.layout.comm_activity_forget_pwd);
		usernameInput = (EditText) findViewById(R.id.account_et);
		passwordInput = (EditText) findViewById(R.id.password_et);
		findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.showProgressDialog(BaseForgetPwdActivity.this, getString(R.string.watting));
				UserManager.getInstance().resetPassword(usernameInput.getText().toString().trim(), passwordInput.getText().toString().trim(), new UserManager.UserCallback() {
					@Override
					public void onResult(String status, Object data) {
						loadingDialog.dismiss();
						if (!status.equals("1")) {
							// An empty status means the request itself failed; any other
							// non-success status is shown as an unknown account, whatever the
							// server sent.
							TipDialogs.showTip(BaseForgetPwdActivity.this, 0, getString(status.equals("") ? R.string.comm_network_fail : R.string.comm_no_account));
						}
						// Also called on failure, so an override can react to both outcomes; the
						// default acts only on success.
						onResetResult(status.equals("1"));
					}
				});
			}
		});
	}

	/** 重设成功时回到登录页 */
	public void onResetResult(boolean success) {
		if (success) {
			Toast.makeText(this, R.string.comm_password_reset, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
