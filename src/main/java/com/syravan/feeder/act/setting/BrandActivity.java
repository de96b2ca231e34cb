/*
 * Shows a brand introduction page in a WebView. The URL is picked in three steps, each overriding
 * the last: a locale-based default page, then any brand-supplied introduction address, then a
 * fixed site when the build is the default brand.
 */
package com.syravan.feeder.act.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.BuildFlags;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.brand.BrandManager;

import java.util.Locale;

public class BrandActivity extends BleBaseActivity {

	private WebView webView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layouts.feeder_brand);
		setTitle(AppResources.Strings.brand);

		// Language and lowercased country are joined, so zh with TW gives "zhtw" and zh with CN
		// gives "zhcn" for the Simplified page, while a pair such as "enus" falls through to the
		// English page.
		String language = Locale.getDefault().getLanguage()
				+ Locale.getDefault().getCountry().toLowerCase();
		if (language.contains("zhtw") || language.contains("zhhk")) {
			url = "https://api.vendor.example/Documents/Common/Web/Vendor_BrandIntroduce/Vendor_BrandIntroduce_zh-Hant.html";
		} else if (language.contains("zhcn")) {
			url = "https://api.vendor.example/Documents/Common/Web/Vendor_BrandIntroduce/Vendor_BrandIntroduce_zh-Hans.html";
		} else {
			url = "https://api.vendor.example/Documents/Common/Web/Vendor_BrandIntroduce/Vendor_BrandIntroduce_en.html";
		}

		String website = BrandManager.getInstance(this).getBrandIntroduceWeb();
		if (!website.equals("")) {
			if (!website.contains("http")) {
				website = "http://" + website;
			}
			url = website;
		}

		if (BuildFlags.isDefaultBrand) {
			url = "http://www.vendor.example";
		}

		webView = (WebView) findViewById(AppResources.Ids.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.loadUrl(url);
	}
}
