/*
 * Login screen built on BaseLoginActivity, which calls onLogin with the entered credentials.
 * onLogin passes them to UserManager. On status "1" the returned user is saved to UserDao and its
 * id is stored through TipDialogs. The stored copy becomes the current user, and the login type
 * and name go into preferences before navigateAfterLogin picks the next screen. Any other result
 * shows a failure tip, and the loading dialog is dismissed in both cases.
 */
package com.veltedor.diapersapp.act.user;

import android.content.Intent;
import android.os.Bundle;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.TipDialogs;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.user.ui.BaseLoginActivity;
import cn.galridor.common.util.PrefsUtils;
import cn.galridor.geesuper.act.user.ForgetPwdActivity;
import cn.galridor.geesuper.act.user.RegistActivity;
import cn.galridor.model.User;

import com.veltedor.diapersapp.AppResources;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.act.MainActivity;

public class LoginActivity extends BaseLoginActivity{

    /**
     * Set in onLogin's success branch; navigateAfterLogin reads it, so it must be assigned before
     * that call.
     */
    User user;

    private void navigateAfterLogin() {
        Intent intent;
        // A missing year (null, empty, or the text "null" in any letter case) sends the user to
        // UserInfoActivity to fill in details. Otherwise the logged-in flag is set and
        // MainActivity opens. finish removes this screen so Back does not return to it.
        if (user.getYear() == null || user.getYear().equals("") || user.getYear().toLowerCase().equals("null")) {
            intent = new Intent(this, UserInfoActivity.class);
        } else {
            AppUtils.markLoggedIn(this);
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onLogin(String loginType, String userName, String loginInfo) {
        UserManager.getInstance().login(loginType, userName, loginInfo, new UserManager.UserCallback() {

            @Override
            public void onResult(String message, Object data) {
                if (message.equals("1")) {
                    user = (User) data;
                    UserDao.getInstance(LoginActivity.this).saveUser(user);
                    TipDialogs.saveUserId(LoginActivity.this, user.getId());
                    // The current user is read back from UserDao by id rather than taken straight
                    // from the response object.
                    User realUser = UserDao.getInstance(LoginActivity.this).getUser(user.getId());
                    BaseApplication.getInstance().setCurrentUser(realUser);
                    PrefsUtils.getInstance(LoginActivity.this).putString("LOGIN_TYPE",loginType);
                    PrefsUtils.getInstance(LoginActivity.this).putString("USER_NAME",usernameInput.getText().toString().trim());
                    navigateAfterLogin();
                } else {
                    // An empty message selects login_fail; any other message that is not "1"
                    // selects account_error.
                    if (message.equals("")) {
                        errorMessage = getResources().getString(AppResources.string.login_fail);
                    } else {
                        errorMessage = getResources().getString(AppResources.string.account_error);
                    }
                    TipDialogs.showTip(LoginActivity.this, AppResources.drawable.fail, errorMessage);
                }
                // Runs after either branch, so the dialog closes on success and on failure alike.
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onRegisterClick() {
        startActivity(new Intent(LoginActivity.this, RegistActivity.class));
    }

    @Override
    public void openForgetPassword() {
        startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginContainer.setBackgroundResource(AppResources.drawable.xuxukou_login_bg);
    }
}
