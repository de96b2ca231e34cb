package com.syravan.thermometer.act.user;

import cn.galridor.common.user.ui.BaseRegistActivity;

/**
 * 注册账号, 成功后回到登录页
 */
public class RegistActivity extends BaseRegistActivity {
}
