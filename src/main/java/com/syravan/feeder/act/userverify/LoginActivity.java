/*
 * Login screen that hands the credentials to UserManager and, on success, stores the returned user
 * locally, makes it the application's current user, adds the default feed items and moves on. The
 * callback keeps the user in a field that navigateAfterLogin reads, so the field must be set
 * before navigation. Accounts without a year go to profile entry. All other accounts start the
 * cloud service and open the main screen.
 */
package com.syravan.feeder.act.userverify;

import android.content.Intent;
import android.os.Bundle;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.TipDialogs;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.user.UserManager.UserCallback;
import cn.galridor.common.user.ui.BaseLoginActivity;
import cn.galridor.common.util.PrefsUtils;
import cn.galridor.common.util.StatusBarUtils;
import cn.galridor.model.User;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.act.MainActivity;

public class LoginActivity extends BaseLoginActivity {


    User user;

    @Override
    public void onLogin(final String loginType, String usernameStr, String passwordStr) {

        UserManager.getInstance().login(loginType, usernameStr, passwordStr, new UserCallback() {
            @Override
            public void onResult(String result, Object data) {
                if (result.equals("1")) {// 成功

                    // Kept in the field because navigateAfterLogin reads its year after this
                    // callback sets it.
                    user = (User) data;

                    UserDao userDao = UserDao.getInstance(LoginActivity.this);
                    userDao.saveUser(user);

                    TipDialogs.saveUserId(LoginActivity.this, user.getId());

                    // The current user is the copy read back from UserDao by id after saving, not
                    // the callback object.
                    User actUser=userDao.getUser(user.getId());
                    BaseApplication.getInstance().setCurrentUser(actUser);

                    FeederUtils.addDefaultFeedItems(LoginActivity.this,user);

                    PrefsUtils.getInstance(LoginActivity.this).putString("LOGIN_TYPE", loginType);
                    // The saved name is the trimmed input field text, not the usernameStr passed
                    // in.
                    PrefsUtils.getInstance(LoginActivity.this).putString("USER_NAME", usernameInput.getText().toString().trim());

                    // Its callback is empty, so the navigation below does not depend on what this
                    // load reports.
                    UserManager.getInstance().loadUserData(LoginActivity.this, new UserManager.UserCallback() {
                        @Override
                        public void onResult(String msg, Object data) {
                        }});

                    navigateAfterLogin();
                    
                } else {

                    // An empty result picks the generic login-failure text. Any other result that
                    // is not "1" picks the account-error text.
                    if (result.equals("")) {
                        errorMessage = getResources().getString(AppResources.Strings.login_fail);
                    } else {
                        errorMessage = getResources().getString(AppResources.Strings.account_error);
                    }

                    TipDialogs.showTip(LoginActivity.this, AppResources.Flags.fail, errorMessage);
                }

                // Runs on both branches, and on success it runs after navigation has started.
                loadingDialog.dismiss();
            }
        });

    }

    private void navigateAfterLogin() {
        Intent intent;
        // Null is checked first so equals is never called on null. A year of "" or the text
        // "null", in any letter case, also counts as missing.
        if (user.getYear() == null || user.getYear().equals("") || user.getYear().equalsIgnoreCase("null")) {
            intent = new Intent(LoginActivity.this, UserInfoActivity.class);
        } else {
            FeederUtils.startCloudService(LoginActivity.this);
            intent = new Intent(LoginActivity.this, MainActivity.class);
        }
        startActivity(intent);
        finish();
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
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(AppResources.Colors.white), true);
        loginContainer.setBackgroundResource(AppResources.Flags.feeder_login_bg);
    }
}
