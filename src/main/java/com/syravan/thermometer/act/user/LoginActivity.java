/*
 * Login screen whose base class collects the credentials and calls the hooks here for login,
 * registration and forgotten password. onLogin sends the login through UserManager. On success it
 * stores the user in the local database, preferences, session and application, starts a background
 * data load and moves on via navigateAfterLogin; failures show a tip instead. navigateAfterLogin
 * opens the profile screen when the year is missing and the main screen otherwise.
 */
package com.syravan.thermometer.act.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.TipDialogs;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.user.ui.BaseLoginActivity;
import cn.galridor.common.util.PrefsUtils;
import cn.galridor.common.util.StatusBarUtils;
import cn.galridor.model.User;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.act.MainActivity;

public class LoginActivity extends BaseLoginActivity implements View.OnClickListener {

    @Override
    public void onRegisterClick() {
        Intent in = new Intent(this, RegistActivity.class);
        startActivity(in);
    }

    /**
     * Set by the successful login callback and read by navigateAfterLogin, so it is valid only
     * after a key of "1".
     */
    User loggedInUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(AppResource.color.white), true);
        loginContainer.setBackgroundResource(AppResource.drawable.temp_login_bg);
    }

    @Override
    public void openForgetPassword() {
        Intent in = new Intent(this, ForgetPwdActivity.class);
        startActivity(in);
    }

    @Override
    public void onLogin(final String type, String name, String pwd) {
        UserManager.getInstance().login(type, name, pwd, new UserManager.UserCallback() {
            @Override
            public void onResult(String key, Object msg) {
                // Key "1" means msg is the User; an empty key selects the generic login-failure
                // text, and any other key selects the account-error text.
                if (key.equals("1")) {
                    loggedInUser = (User) msg;
                    UserDao.getInstance(LoginActivity.this).saveUser(loggedInUser);
                    TipDialogs.saveUserId(LoginActivity.this, loggedInUser.getId());
                    // The app-wide current user is the copy read back from the database, not the
                    // object returned by the login.
                    User user = UserDao.getInstance(LoginActivity.this).getUser(loggedInUser.getId());
                    BaseApplication.getInstance().setCurrentUser(user);
                    SessionManager.saveUser(LoginActivity.this, loggedInUser);
                    PrefsUtils.getInstance(LoginActivity.this).putString("LOGIN_TYPE", type);
                    // The saved name is the trimmed text of the input field, not the name
                    // argument.
                    PrefsUtils.getInstance(LoginActivity.this).putString("USER_NAME",
                            usernameInput.getText().toString().trim());

                    // The data load runs with an empty callback, so the navigation below does not
                    // wait for it.
                    UserManager.getInstance().loadUserData(LoginActivity.this, new UserManager.UserCallback() {
                        @Override
                        public void onResult(String key, Object msg) {

                        }
                    });
                    navigateAfterLogin();
                } else if (key.equals("")) {
                    errorMessage = getResources().getString(AppResource.string.login_fail);
                    TipDialogs.showTip(LoginActivity.this, AppResource.drawable.fail, errorMessage);
                } else {
                    errorMessage = getResources().getString(AppResource.string.account_error);
                    TipDialogs.showTip(LoginActivity.this, AppResource.drawable.fail, errorMessage);
                }
                // Reached on every branch, so the loading dialog closes after success and failure
                // alike.
                loadingDialog.dismiss();
            }
        });
    }

    private void navigateAfterLogin() {
        Intent i;
        // A year that is null, empty or the text "null" in any letter case counts as missing.
        if (loggedInUser.getYear() == null || loggedInUser.getYear().equals("")
                || loggedInUser.getYear().equalsIgnoreCase("null")) {
            i = new Intent(this, UserInfoActivity.class);
        } else {
            SessionManager.init(this);
            i = new Intent(this, MainActivity.class);
        }
        startActivity(i);
        // finish removes the login screen so Back does not return to it.
        finish();
    }
}
