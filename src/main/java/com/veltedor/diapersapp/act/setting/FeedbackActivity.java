/*
 * Shows the question-feedback screen, where tapping the FAQ text opens a web page in HtmlActivity.
 * The page address starts as a default link and is replaced by a second one when
 * BrandChecker.isBrand accepts the two names given. The layout is set before the views are looked
 * up.
 */
package com.veltedor.diapersapp.act.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.galridor.common.brand.BrandChecker;
import cn.galridor.common.base.HtmlActivity;

import com.veltedor.diapersapp.AppResources;
import com.veltedor.diapersapp.base.BleBaseActivity;

public class FeedbackActivity extends BleBaseActivity {
    private TextView faqView;
    private TextView emailText;

    /**
     * This is a field rather than a local because onCreate may reassign it, and the click listener
     * reads its current value when the user taps.
     */
    String faqUrl = "http://mp.weixin.qq.com/s?__biz=MzI2MTAwNTI0NA==&mid=2647546655&idx=1&sn=3ae719426b0df0241d33c3c5518537bb&scene=0#wechat_redirect";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.xuxu_feedback);
        setTitle(AppResources.string.question_feedback);

        faqView = (TextView) findViewById(AppResources.id.more_tv);
        emailText = (TextView) findViewById(AppResources.id.email_text2);

        // Brand-specific override of the default FAQ address.
        if (BrandChecker.isBrand("galridor", "littleone")) {
            faqUrl = "http://www.brand-b.example/smart/spp_faq.html";
        }

        faqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HtmlActivity receives the page title and the address through the "title" and
                // "url" extras.
                Intent intent = new Intent(FeedbackActivity.this, HtmlActivity.class);
                intent.putExtra("title", getResources().getString(AppResources.string.faq));
                intent.putExtra("url", faqUrl);
                startActivity(intent);
            }
        });

        String customerEmail = "";
        if (!TextUtils.isEmpty(customerEmail)) {
            emailText.setText(customerEmail);
        }
    }
}
