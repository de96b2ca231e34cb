/*
 * Profile form that, once the base class reports the info saved, initializes the session and
 * replaces itself with the main screen.
 */
package com.syravan.thermometer.act.user;

import android.content.Intent;

import cn.galridor.common.user.ui.BaseUserInfoActivity;

import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.act.MainActivity;

public class UserInfoActivity extends BaseUserInfoActivity {
    @Override
    public void onUserInfoSaved() {
        super.onUserInfoSaved();
        SessionManager.init(this);
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }
}
