/*
 * Reuses the inherited account-info screen unchanged; onCreate only forwards to the base class.
 */
package cn.galridor.geesuper.act;

import android.os.Bundle;

import cn.galridor.common.user.ui.BaseAccountInfoActivity;

public class AccountInfoActivity extends BaseAccountInfoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
