/*
 * Account info screen built on the shared base class; on creation it registers itself with
 * MainBroadcastReceiver, so device broadcasts show their dialogs over it.
 */
package com.syravan.feeder.act;

import android.os.Bundle;

import cn.galridor.common.user.ui.BaseAccountInfoActivity;

public class AccountInfoActivity extends BaseAccountInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 提供activity给MainBroadcastReceiver以显示电池信息之类的
        MainBroadcastReceiver.getInstance().setActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
