/*
 * Loads the usage instruction page into a WebView and adds a query naming the app variant and the
 * ROM version.
 */
package com.syravan.feeder.act.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.BuildFlags;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.base.BleBaseActivity;

public class UseHelperActivity extends BleBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AppResources.Strings.use_instruction);
		setContentView(AppResources.Layouts.use_help);

		boolean isSuiteApp = BuildFlags.isSuiteApp;
		String romVersion = FeederUtils.getStringPref(this, "ROM_VER");
		// Dots are stripped from the stored ROM version, so 1.2.3 is sent as romVer=123. Suite
		// builds send app=geecare and all others send app=feeder.
		romVersion = romVersion.replaceAll("\\.", "");
		String label = isSuiteApp ? "?app=geecare&romVer=" + romVersion : ""
				+ "?app=feeder&romVer=" + romVersion;

		WebView webView = (WebView) findViewById(AppResources.Ids.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.loadUrl("https://api.vendor.example/Documents/Common/Web/feeder_use_instruction/feeder-use-info.html" + label);
	}

}
