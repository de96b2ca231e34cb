/*
 * The register button sends the trimmed account and password to UserManager.register while a
 * progress dialog shows. The main-thread callback dismisses the dialog. On success it shows a
 * toast and finishes; otherwise it shows a tip and leaves the form for another try.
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
 * 注册：账号和密码，成功后回到登录页
 */
public class BaseRegistActivity extends BaseActivity {

	protected EditText usernameInput;
	protected EditText passwordInput;
	protected DialogHelper loadingDialog = new DialogHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.comm_register);
		setContentView(R.layout.comm_activity_regist);
		usernameInput = (EditText) findViewById(R.id.account_et);
		passwordInput = (EditText) findViewById(R.id.password_et);
		findViewById(R.id.regist_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.showProgressDialog(BaseRegistActivity.this, getString(R.string.watting));
				UserManager.getInstance().register(usernameInput.getText().toString().trim(), passwordInput.getText().toString().trim(), new UserManager.UserCallback() {
					@Override
					public void onResult(String status, Object data) {
						loadingDialog.dismiss();
						// Only status "1" counts as registered.
						if (status.equals("1")) {
							Toast.makeText(BaseRegistActivity.this, R.string.comm_registered, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							// An empty status means the request failed; any other status is shown
							// as the account already existing, whatever the server actually
							// returned.
							TipDialogs.showTip(BaseRegistActivity.this, 0, getString(status.equals("") ? R.string.comm_network_fail : R.string.comm_account_exists));
						}
					}
				});
			}
		});
	}
}
