/*
 * Adds this app's navigation to the shared baby overview screen. The baby and account entries each
 * open their screen after the base handler runs, and logout clears stored user data, opens login,
 * then logs the user manager out.
 */
package com.veltedor.diapersapp.act;

import android.content.Intent;
import android.os.Bundle;

import cn.galridor.common.user.ui.BaseBabyViewActivity;
import cn.galridor.geesuper.act.AccountInfoActivity;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.act.user.LoginActivity;

public class BabyViewActivity extends BaseBabyViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainBroadcastReceiver.getInstance().setActivity(this);
	}
	
	@Override
	public void onBabyInfoClick()
	{
		super.onBabyInfoClick();
		
		Intent babyInfoIntent = new Intent(this, BabyInfoActivity.class);
		startActivity(babyInfoIntent);
	}
	
	@Override
	public void onAccountInfoClick()
	{
		super.onAccountInfoClick();
		
		Intent accountInfoIntent = new Intent(this, AccountInfoActivity.class);
		startActivity(accountInfoIntent);
	}
	
	@Override
	public void onLogoutClick()
	{
		super.onLogoutClick();
		
		// User data is cleared while userManager is still logged in; the logout call comes last.
		AppUtils.clearUserData(this, userManager);
		
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivity(loginIntent);
		userManager.logout();
	}
}
