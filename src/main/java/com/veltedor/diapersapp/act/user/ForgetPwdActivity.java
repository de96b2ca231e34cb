package com.veltedor.diapersapp.act.user;

import cn.galridor.common.user.ui.BaseForgetPwdActivity;

public class ForgetPwdActivity extends BaseForgetPwdActivity {
}
