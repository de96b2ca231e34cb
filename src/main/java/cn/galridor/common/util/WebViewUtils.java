/*
 * Configures the passed WebView in place; call it before the first page load so the settings and
 * the plain WebViewClient apply to that load.
 */
package cn.galridor.common.util;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页视图：开启 JavaScript 与 DOM 存储，链接在本视图内打开
 */
public class WebViewUtils {

	public static void init(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
	}
}
