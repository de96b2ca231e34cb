/*
 * Fills the about screen with the app version, the stored ROM version and serial number, and an
 * official website. For the default brand the website is fixed text. Otherwise it takes
 * BrandManager's current value and registers a listener that updates the label whenever brand info
 * changes. onDestroy clears that listener so the shared manager stops writing into a finished
 * screen.
 */
package com.syravan.feeder.act.setting;

import android.os.Bundle;
import android.widget.TextView;

import cn.galridor.common.TipDialogs;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.BuildFlags;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.brand.BrandInfo;
import com.syravan.feeder.brand.BrandManager;

public class AboutActivity extends BleBaseActivity {

	private TextView snText;
	private TextView romVerText;
	private TextView softVerText;
	private TextView webText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layouts.feeder_about);
		setTitle(AppResources.Strings.about);
		initView();
	}

	private void initView() {
		snText = (TextView) findViewById(AppResources.Ids.sn_tv);
		romVerText = (TextView) findViewById(AppResources.Ids.rom_ver_tv);
		softVerText = (TextView) findViewById(AppResources.Ids.soft_ver_tv);
		webText = (TextView) findViewById(AppResources.Ids.tv_web);

		String softVersion = TipDialogs.getVersionName(this);
		softVerText.setText(softVersion);

		String romVer = FeederUtils.getStringPref(this, "ROM_VER");
		romVerText.setText(romVer);

		String sn = FeederUtils.getStringPref(this, "SN");
		// An empty stored serial leaves the layout's own text in place instead of blanking the
		// label.
		if (!sn.equals("")) {
			snText.setText(sn);
		}

		if (BuildFlags.isDefaultBrand) {
			webText.setText("www.vendor.example");
		} else {
			String website = BrandManager.getInstance(this).getOfficialWebsite();
			if (!website.equals("")) {
				webText.setText(website);
			}
			// The listener can fire long after initView returns, so it writes into the same
			// TextView field; a null or empty website is ignored and the current text stays.
			BrandManager.getInstance(this).setDataListener(new BrandManager.BrandDataListener() {
				@Override
				public void onBrandInfoUpdated(BrandInfo brand) {
					if (brand.officialWebsite != null && !brand.officialWebsite.equals("")) {
						webText.setText(brand.officialWebsite);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BrandManager.getInstance(this).clearDataListener();
	}
}
