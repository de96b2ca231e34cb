/*
 * Switches between two states: a form with links and an email field, and a result panel. Signing
 * in is refused until configLoaded is true. After that the email goes to the onSignedIn hook with
 * a progress dialog, and the subclass reports back through showSyncResult, which swaps the form
 * for the result panel, and handleUserData. The result panel's button returns to the form through
 * resetView, which hides the links and then calls onViewReset.
 */
package cn.galridor.common.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galridor.common.R;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.base.HtmlActivity;
import cn.galridor.common.view.DialogHelper;

import org.json.JSONObject;

/**
 * 品牌签到活动：活动简介和详情链接、邮箱签到、签到结果。
 * 子类取得活动配置后置 configLoaded 并调用 onConfigLoaded；签到和读取已登记信息由子类请求，结束时关闭 loadingDialog
 */
public class BaseSignInActivity extends BaseActivity implements View.OnClickListener {

	protected DialogHelper loadingDialog = new DialogHelper();
	/** 活动配置已取得（成功或失败），此前不能签到 */
	protected boolean configLoaded;

	private TextView briefView;
	private TextView detailView;
	private TextView stateView;
	private TextView resultView;
	private View formLayout;
	private View resultLayout;
	private EditText emailInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.comm_sign_in_title);
		setContentView(R.layout.comm_activity_sign_in);
		briefView = (TextView) findViewById(R.id.brief_tv);
		detailView = (TextView) findViewById(R.id.detail_tv);
		stateView = (TextView) findViewById(R.id.state_tv);
		resultView = (TextView) findViewById(R.id.result_tv);
		formLayout = findViewById(R.id.form_ll);
		resultLayout = findViewById(R.id.result_ll);
		emailInput = (EditText) findViewById(R.id.email_et);
		briefView.setOnClickListener(this);
		detailView.setOnClickListener(this);
		findViewById(R.id.sign_in_btn).setOnClickListener(this);
		findViewById(R.id.result_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sign_in_btn) {
			// Taps before configLoaded is set are dropped with no feedback and no dialog.
			if (!configLoaded) return;
			loadingDialog.showProgressDialog(this, getString(R.string.watting));
			onSignedIn(emailInput.getText().toString().trim());
		} else if (id == R.id.result_ok_btn) {
			resetView();
		} else if (id == R.id.brief_tv || id == R.id.detail_tv) {
			// Each link view carries its URL in its tag, which is null until showLinks sets it.
			// The page title is the tapped view's own text.
			startActivity(new Intent(this, HtmlActivity.class).putExtra("title", ((TextView) v).getText().toString()).putExtra("url", (String) v.getTag()));
		}
	}

	/** 配置已取得：读取用户已登记的信息 */
	public void onConfigLoaded() {
		loadingDialog.showProgressDialog(this, getString(R.string.watting));
		onRegistered();
	}

	/** 用邮箱签到；子类提交后调用 showSyncResult、handleUserData */
	protected void onSignedIn(String email) {
	}

	/** 子类读取用户已登记的信息后调用 handleUserData */
	protected void onRegistered() {
	}

	/** 结果页返回签到表单后调用，链接已隐藏 */
	protected void onViewReset() {
	}

	/**
	 * Only swaps views and sets text; it neither dismisses loadingDialog nor touches the links.
	 */
	public void showSyncResult(boolean success) {
		resultView.setText(success ? R.string.comm_sign_in_ok : R.string.comm_sign_in_fail);
		formLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
	}

	/** 显示登记的邮箱（字段 level） */
	public void handleUserData(Object data) {
		// Expects a JSONObject. An absent or empty level leaves stateView as it was, so a state
		// shown earlier stays visible.
		String level = ((JSONObject) data).optString("level");
		if (!level.equals("")) {
			stateView.setText(getString(R.string.comm_signed_in_as, level));
			stateView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * resetView hides both links again, so a subclass that wants them back on the form calls this
	 * again, for example from onViewReset.
	 */
	public void showLinks(String briefUrl, String detailUrl) {
		briefView.setTag(briefUrl);
		detailView.setTag(detailUrl);
		briefView.setVisibility(View.VISIBLE);
		detailView.setVisibility(View.VISIBLE);
	}

	private void resetView() {
		resultLayout.setVisibility(View.GONE);
		briefView.setVisibility(View.GONE);
		detailView.setVisibility(View.GONE);
		formLayout.setVisibility(View.VISIBLE);
		onViewReset();
	}
}
