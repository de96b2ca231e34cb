package com.veltedor.diapersapp.act.user;

import cn.galridor.common.user.ui.BaseRegistActivity;

public class RegistActivity extends BaseRegistActivity {
}
