/*
 * Reuses the shared baby view screen and sends its three click callbacks to the baby info, account
 * info and login screens. It also registers itself as the activity on which the shared
 * MainBroadcastReceiver shows its dialogs.
 */
package com.syravan.thermometer.act;

import android.content.Intent;
import android.os.Bundle;

import cn.galridor.common.user.ui.BaseBabyViewActivity;

import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.act.user.LoginActivity;

public class BabyViewActivity extends BaseBabyViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces whatever activity the receiver singleton held before, so broadcast dialogs now
        // appear on this screen.
        MainBroadcastReceiver.getInstance().setActivity(this);

    }

    @Override
    public void onBabyInfoClick() {
        super.onBabyInfoClick();
        Intent i = new Intent(this, BabyInfoActivity.class);
        startActivity(i);
    }

    @Override
    public void onAccountInfoClick() {
        super.onAccountInfoClick();
        startActivity(new Intent(this, AccountInfoActivity.class));
    }

    @Override
    public void onLogoutClick() {
        super.onLogoutClick();
        // Logout uses the inherited loading dialog, which is dismissed only after the login screen
        // has been started.
        SessionManager.logout(this, this.loadingDialog);
        startActivity(new Intent(this, LoginActivity.class));
        this.loadingDialog.dismiss();
    }
}
