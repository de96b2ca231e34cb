/*
 * Baby info screen built on the shared base class; on creation it becomes the activity that
 * MainBroadcastReceiver uses for device dialogs.
 */
package com.syravan.feeder.act;

import android.os.Bundle;

import cn.galridor.common.user.ui.BaseBabyInfoActivity;

public class BabyInfoActivity extends BaseBabyInfoActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 提供activity给MainBroadcastReceiver以显示电池信息之类的
        MainBroadcastReceiver.getInstance().setActivity(this);
    }
}
