/*
 * Password-recovery screen that adds nothing of its own; all of its behaviour comes from the
 * shared base screen.
 */
package cn.galridor.geesuper.act.user;

import android.os.Bundle;

import cn.galridor.common.user.ui.BaseForgetPwdActivity;

public class ForgetPwdActivity extends BaseForgetPwdActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
}
