/*
 * Shows the temperature feedback screen. Tapping the "more" text opens HtmlActivity with the FAQ
 * title and a fixed page URL passed as extras.
 */
package com.syravan.thermometer.act.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.galridor.common.base.HtmlActivity;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.base.BleBaseActivity;

/**
 * 温度问题反馈
 */
public class FeedbackActivity extends BleBaseActivity {
	

	private TextView moreText;
	private TextView emailText;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.temp_feedback);
		setTitle(AppResource.StringIds.question_feedback);
		
		moreText = (TextView) findViewById(AppResource.IdRes.more_tv);
		moreText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// HtmlActivity reads its title and page address from the "title" and "url" extras.
				Intent intent = new Intent(FeedbackActivity.this,HtmlActivity.class);
				intent.putExtra("title", getResources().getString(AppResource.StringIds.faq));
				intent.putExtra("url", "http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=YOUR_MID&idx=1&sn=YOUR_SN&scene=0#wechat_redirect");
				startActivity(intent);
			}
		});

		emailText = (TextView) findViewById(AppResource.IdRes.email_text2);
		String email = "";
		// emailText keeps its layout text unless email is non-empty.
		if(!TextUtils.isEmpty(email)) {
			emailText.setText(email);
		}
	}
}
