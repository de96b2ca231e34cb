/*
 * After the base class saves the user's details, marks the app as logged in and replaces this
 * screen with MainActivity; LoginActivity opens it when the user has no year set.
 */
package com.veltedor.diapersapp.act.user;

import android.content.Intent;

import cn.galridor.common.user.ui.BaseUserInfoActivity;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.act.MainActivity;

public class UserInfoActivity extends BaseUserInfoActivity{

    @Override
    public void onUserInfoSaved() {
        super.onUserInfoSaved();
        AppUtils.markLoggedIn(this);
        Intent intent = new Intent(UserInfoActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
