/*
 * Profile screen that login opens when the user has no year. It shows a tip when it opens. After
 * the base class saves the info, it initialises the modules, starts the main screen and closes
 * itself.
 */
package cn.galridor.geesuper.act.user;

import android.content.Intent;
import android.os.Bundle;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.user.ui.BaseUserInfoActivity;
import cn.galridor.geesuper.GalridorSupport;
import cn.galridor.geesuper.R;
import cn.galridor.geesuper.act.MainActivity;

public class UserInfoActivity extends BaseUserInfoActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TipDialogs.showTip(this, 0, getString(R.string.s_userinfo_tips));
	}

	@Override
	public void onUserInfoSaved() {
		super.onUserInfoSaved();
		//open galridor main activity
		GalridorSupport.initModules(this);
		startActivity(new Intent(this, MainActivity.class));
		
		this.finish();
	}
}
