/*
 * Baby overview screen that registers itself with MainBroadcastReceiver on creation and handles
 * the base class's click callbacks. Info and account clicks open their screens, and logout signs
 * the user out and returns to the login screen.
 */
package com.syravan.feeder.act;

import android.content.Intent;
import android.os.Bundle;

import cn.galridor.common.user.ui.BaseBabyViewActivity;

import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.act.userverify.LoginActivity;

public class BabyViewActivity extends BaseBabyViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 提供activity给MainBroadcastReceiver以显示电池信息之类的
        MainBroadcastReceiver.getInstance().setActivity(this);
    }

    @Override
    public void onBabyInfoClick() {
        super.onBabyInfoClick();
        startActivity(new Intent(this, BabyInfoActivity.class));
    }

    @Override
    public void onAccountInfoClick() {
        super.onAccountInfoClick();
        startActivity(new Intent(this, AccountInfoActivity.class));
    }

    @Override
    public void onLogoutClick() {
        // Order: base logout, local sign-out, open the login screen, then activityManager.finishActivities().
        super.onLogoutClick();
        // signOut gets the same activityManager whose finishActivities call closes the tracked
        // screens once LoginActivity has been started.
        FeederUtils.signOut(this,activityManager);
        startActivity(new Intent(this, LoginActivity.class));
        activityManager.finishActivities();
    }
}
