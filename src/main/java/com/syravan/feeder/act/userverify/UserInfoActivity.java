/*
 * Profile screen reached after login when the account has no year set. It shows a tip on opening
 * and, once the base class has saved the profile, moves on to the main screen.
 */
package com.syravan.feeder.act.userverify;

import android.content.Intent;
import android.os.Bundle;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.user.ui.BaseUserInfoActivity;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.act.MainActivity;

public class UserInfoActivity extends BaseUserInfoActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TipDialogs.showTip(UserInfoActivity.this,0,getString(AppResources.Strings.userinfo_tips));


    }

    @Override
    public void onUserInfoSaved() {

        // The base save step runs first. Then the cloud service starts, the main screen opens, and
        // finish closes this screen.
        super.onUserInfoSaved();
        FeederUtils.startCloudService(UserInfoActivity.this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


}
