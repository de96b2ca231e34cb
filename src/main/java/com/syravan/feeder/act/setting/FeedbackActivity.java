/*
 * Shows the question and feedback screen. Tapping the more label opens an in-app HTML page titled
 * with the FAQ string, and the email label is filled only when the local address string is not
 * empty.
 */
package com.syravan.feeder.act.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.galridor.common.base.HtmlActivity;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.base.BleBaseActivity;

public class FeedbackActivity extends BleBaseActivity {

	private TextView moreText;
	private TextView emailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layouts.feedback);
		setTitle(AppResources.Strings.question_feedback);
		initView();
		initData();
	}

	private void initView() {
		moreText = (TextView) findViewById(AppResources.Ids.more_tv);
		emailText = (TextView) findViewById(AppResources.Ids.email_text2);
		moreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This activity is the launch context, so the HTML page opens on top of the
				// feedback screen.
				Intent moreIntent = new Intent(FeedbackActivity.this, HtmlActivity.class);
				moreIntent.putExtra("title", getResources().getString(AppResources.Strings.faq));
				moreIntent.putExtra("url",
						"http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=YOUR_MID&idx=1&sn=YOUR_SN&scene=0#wechat_redirect");
				startActivity(moreIntent);
			}
		});
	}

	private void initData() {
		String email = "";
		if (!TextUtils.isEmpty(email))
			emailText.setText(email);
	}

}
