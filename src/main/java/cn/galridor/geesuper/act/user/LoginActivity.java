/*
 * Login screen that passes the credentials to UserManager and acts on the result code it returns.
 * On "1" the returned User is kept in a field, then stored and made current on a background task,
 * and the next screen is chosen after that task finishes. Any other code shows a failure tip. Taps
 * on register and on forgot-password open their own screens.
 */
package cn.galridor.geesuper.act.user;

import android.content.Intent;
import android.os.Bundle;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.TipDialogs;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.user.ui.BaseLoginActivity;
import cn.galridor.common.util.PrefsUtils;
import cn.galridor.common.util.TaskRunner;
import cn.galridor.geesuper.GalridorSupport;
import cn.galridor.geesuper.R;
import cn.galridor.geesuper.act.MainActivity;
import cn.galridor.model.User;

public class LoginActivity extends BaseLoginActivity {

	/**
	 * Set by the login callback before the save task is queued; the save task and openNextScreen
	 * both read it.
	 */
	User user;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loginContainer.setBackgroundResource(R.drawable.login_bg);
	}

	/**
	 * 进行登录
	 */
	@Override
	public void onLogin(final String loginType, String account, String password) {
		UserManager.getInstance().login(loginType, account, password, new UserManager.UserCallback() {
			@Override
			public void onResult(String ret, Object data) {
				// "1" is success. An empty code shows the generic login failure, and any other
				// code is shown as an account error.
				if (ret.equals("1"))
				{
					//logined success
					user = (User) data;
					//save locally
					new TaskRunner().runTask(new TaskRunner.TaskCallback() {
						@Override
						public void onPreExecute() {
						}
						@Override
						public void onPostExecute() {
							loadingDialog.dismiss();
							openNextScreen();
						}
						@Override
						public void doInBackground() {
							// The user is read back from the database after saving, so the current
							// user is the stored copy and not the object from the callback.
							UserDao.getInstance(LoginActivity.this).saveUser(user);
							
							TipDialogs.saveUserId(LoginActivity.this, user.getId());
							
							User savedUser = UserDao.getInstance(LoginActivity.this).getUser(user.getId());
							BaseApplication.getInstance().setCurrentUser(savedUser);
							PrefsUtils.getInstance(LoginActivity.this).putString("LOGIN_TYPE", loginType);
							PrefsUtils.getInstance(LoginActivity.this).putString("USER_NAME", usernameInput.getText().toString().trim());
						}
					});

					// This is queued right after the save task and does not wait for it. Its
					// result is ignored.
					UserManager.getInstance().loadUserData(LoginActivity.this, new UserManager.UserCallback() {
						@Override
						public void onResult(String ret, Object data) {
						}
					});

				} else {

					//fail
					if (ret.equals(""))
					{
						errorMessage = getResources().getString(R.string.login_fail);
					} else
					{
						errorMessage = getResources().getString(R.string.account_error);
					}
					loadingDialog.dismiss();
					TipDialogs.showTip(LoginActivity.this, R.drawable.fail, errorMessage);
				}

			}
		});

	}

	private void openNextScreen() {
		Intent intent;
		// A year that is null, empty or the text "null" in any case counts as an unfinished
		// profile and sends the user to UserInfoActivity. Otherwise the modules get this user
		// before MainActivity opens.
		if (user.getYear() == null || user.getYear().equals("") || user.getYear().toLowerCase().equals("null")) {
			intent = new Intent(LoginActivity.this, UserInfoActivity.class);
		} else {
			GalridorSupport.initModules(this);
			GalridorSupport.setUserForModules(this, user);
			intent = new Intent(LoginActivity.this, MainActivity.class);
		}
		startActivity(intent);
		// Finishing removes the login screen, so back does not return to it.
		finish();
	}
	
	@Override
	public void onRegisterClick()
	{
		startActivity(new Intent(LoginActivity.this, RegistActivity.class));
	}

	@Override
	public void openForgetPassword()
	{
		startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
	}
}
