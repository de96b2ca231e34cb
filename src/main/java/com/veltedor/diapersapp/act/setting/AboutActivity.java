/*
 * Fills the about screen with the app version name, a ROM version and a serial number read as
 * stored strings under the keys ROM_VER and SN, and a web row whose visibility is decided
 * afterwards. The web row starts hidden and is shown for region codes 000, 001 and 007. When debug
 * mode is on, the row is shown and its text replaced, whatever the region.
 */
package com.veltedor.diapersapp.act.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galridor.common.TipDialogs;

import com.veltedor.diapersapp.AppConfig;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

/**
 * 关于
 *
 */
public class AboutActivity extends BleBaseActivity {
	private TextView serialNumberTv ;
	private TextView webTv ;
	private TextView softVerTv ;
	private TextView romVerTv ;
	private LinearLayout webLayout ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_about);
		setTitle(R.string.about);
		
		serialNumberTv = (TextView)findViewById(R.id.serial_number) ;
		romVerTv = (TextView)findViewById(R.id.rom_ver_tv) ;
		webTv = (TextView)findViewById(R.id.tv_web) ;
		softVerTv = (TextView)findViewById(R.id.soft_ver_tv) ;
		webLayout = (LinearLayout)findViewById(R.id.web_layout) ;
		// 默认隐藏，下面代码根据地区设置是否显示，所以默认隐藏。如果放后面，逻辑比较复杂
		webLayout.setVisibility(View.GONE);
		
		String version = TipDialogs.getVersionName(this) ;
		softVerTv.setText(version);
		
		String romVer = AppUtils.getStringValue(this, "ROM_VER") ;
		romVerTv.setText(romVer);
		
		String sn = AppUtils.getStringValue(this, "SN") ;
		serialNumberTv.setText(sn);
		
		// 根据地区代码进行切换
		String code = ServerConfig.getRegionCode();
		// The region code must not be null, because equals is called on it directly.
		if(code.equals("000") 
				|| code.equals("001")
				|| code.equals("007")){
			webLayout.setVisibility(View.VISIBLE);
		}
		
		// This runs after the region check, so debug mode overrides a hidden row in every region.
		if(AppConfig.debugMode){
			webLayout.setVisibility(View.VISIBLE);
			webTv.setText("www.brand-site.example");
		}
	}
	
}
