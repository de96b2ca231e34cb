/*
 * Shows a web page inside the title-bar frame. The "title" extra becomes the title, and a null one
 * is shown as "". The "url" extra is loaded only after WebViewUtils.init has set up the WebView.
 */
package cn.galridor.common.base;

import android.os.Bundle;
import android.webkit.WebView;

import cn.galridor.common.R;
import cn.galridor.common.util.WebViewUtils;

/**
 * 网页页面：extra "title" 为标题（可为空），"url" 为网址
 */
public class HtmlActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_activity_html);
		String title = getIntent().getStringExtra("title");
		setTitle(title == null ? "" : title);
		WebView webView = (WebView) findViewById(R.id.webview);
		WebViewUtils.init(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
