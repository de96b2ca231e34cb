package com.syravan.thermometer.act.user;

import cn.galridor.common.user.ui.BaseForgetPwdActivity;

/**
 * 忘记密码: 为账号设置新密码
 */
public class ForgetPwdActivity extends BaseForgetPwdActivity {
}
