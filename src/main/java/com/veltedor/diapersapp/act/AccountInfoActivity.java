package com.veltedor.diapersapp.act;

import android.os.Bundle;

import cn.galridor.common.user.ui.BaseAccountInfoActivity;

/**
 * The receiver holds only one activity, so the screen created last is where its dialogs appear.
 */
public class AccountInfoActivity extends BaseAccountInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainBroadcastReceiver.getInstance().setActivity(this);
	}
}
