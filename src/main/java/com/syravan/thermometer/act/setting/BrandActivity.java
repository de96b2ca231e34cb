/*
 * Shows a brand introduction page in a WebView, choosing which page to load from the device's
 * default locale.
 */
package com.syravan.thermometer.act.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.syravan.thermometer.AppConfig;
import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.base.BleBaseActivity;

import java.util.Locale;

public class BrandActivity extends BleBaseActivity {

	private String url;

	private WebView webView;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.temp_brand);
		setTitle(AppResource.StringIds.brand);

		// Language and lowercased country are joined, so zh with TW gives zhtw and en with US
		// gives enus; the checks below pick a traditional Chinese, simplified Chinese or English
		// page, with English as the fallback.
		String language = Locale.getDefault().getLanguage() + Locale.getDefault().getCountry().toLowerCase();

		if (language.contains("zhtw") || language.contains("zhhk")) {
			url = "https://api.vendor.example/Documents/Common/Web/BrandIntroduce/BrandIntroduce_zh-Hant.html";
		} else if (language.contains("zhcn")) {
			url = "https://api.vendor.example/Documents/Common/Web/BrandIntroduce/BrandIntroduce_zh-Hans.html";
		} else {
			url = "https://api.vendor.example/Documents/Common/Web/BrandIntroduce/BrandIntroduce_en.html";
		}

		// When AppConfig.debugMode is set, the locale choice is overridden by a fixed address.
		if (AppConfig.debugMode) {
			url = "http://www.vendor.example";
		}

		webView = (WebView) findViewById(AppResource.IdRes.webView);
		// JavaScript, wide viewport and zoom are switched on before loadUrl so the page is
		// rendered with them from its first load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.loadUrl(url);

	}
}
