/*
 * Registration screen that adds nothing to the base registration activity.
 */
package com.syravan.feeder.act.userverify;

import android.os.Bundle;

import cn.galridor.common.user.ui.BaseRegistActivity;

public class RegistActivity extends BaseRegistActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
