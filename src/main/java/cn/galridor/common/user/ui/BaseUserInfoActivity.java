/*
 * Prefills the nickname and birth year and month from the inherited user. On save they are sent
 * through UserManager.saveUserInfo. On success the returned User replaces the screen's user, is
 * stored with UserDao and passed to BaseApplication before onUserInfoSaved runs; on failure a tip
 * is shown.
 */
package cn.galridor.common.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.R;
import cn.galridor.common.TipDialogs;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.model.User;

import java.util.Calendar;

/**
 * 首次登录填写宝宝资料：昵称、出生年月。保存到服务、UserDao 和 BaseApplication 后调用 onUserInfoSaved
 */
public class BaseUserInfoActivity extends BaseActivity implements View.OnClickListener {

	protected EditText nicknameInput;
	protected NumberPicker yearPicker;
	protected NumberPicker monthPicker;
	protected DialogHelper loadingDialog = new DialogHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.comm_user_info);
		setContentView(R.layout.comm_activity_user_info);
		Calendar now = Calendar.getInstance();
		nicknameInput = (EditText) findViewById(R.id.nickname_et);
		yearPicker = (NumberPicker) findViewById(R.id.year_picker);
		// The range runs from the current year minus 18 to the current year, which is 19 values.
		yearPicker.setMinValue(now.get(Calendar.YEAR) - 18);
		yearPicker.setMaxValue(now.get(Calendar.YEAR));
		// Year text that is null or not a number falls back to the current year.
		yearPicker.setValue(number(user.getYear(), now.get(Calendar.YEAR)));
		monthPicker = (NumberPicker) findViewById(R.id.month_picker);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		// Calendar months count from 0, so 1 is added to match the picker's 1 to 12.
		monthPicker.setValue(number(user.getMonth(), now.get(Calendar.MONTH) + 1));
		if (user.getNickName() != null) nicknameInput.setText(user.getNickName());
		findViewById(R.id.save_btn).setOnClickListener(this);
	}

	/**
	 * Returns defValue for null or non-numeric text; for example, "abc" with a default of 5 gives
	 * 5.
	 */
	private static int number(String text, int defValue) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save_btn) {
			loadingDialog.showProgressDialog(this, getString(R.string.watting));
			UserManager.getInstance().saveUserInfo(nicknameInput.getText().toString().trim(), "" + yearPicker.getValue(), "" + monthPicker.getValue(), new UserManager.UserCallback() {
				@Override
				public void onResult(String status, Object data) {
					loadingDialog.dismiss();
					if (status.equals("1")) {
						// The parser in saveUserInfo returns UserManager.currentUser after
						// updating it, so the screen's user becomes that same shared object.
						user = (User) data;
						UserDao.getInstance(BaseUserInfoActivity.this).saveUser(user);
						BaseApplication.getInstance().setCurrentUser(user);
						onUserInfoSaved();
					} else {
						// An empty status means the request failed; any other status is reported
						// as a save failure.
						TipDialogs.showTip(BaseUserInfoActivity.this, 0, getString(status.equals("") ? R.string.comm_network_fail : R.string.comm_save_fail));
					}
				}
			});
		}
	}

	/** 资料已保存，子类打开下一页 */
	public void onUserInfoSaved() {
	}
}
