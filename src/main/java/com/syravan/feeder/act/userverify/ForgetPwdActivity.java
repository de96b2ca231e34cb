/*
 * Password-reset screen that passes its reset result straight through to the base activity.
 */
package com.syravan.feeder.act.userverify;

import cn.galridor.common.user.ui.BaseForgetPwdActivity;

public class ForgetPwdActivity extends BaseForgetPwdActivity {

    @Override
    public void onResetResult(boolean success) {
        super.onResetResult(success);
    }
}
