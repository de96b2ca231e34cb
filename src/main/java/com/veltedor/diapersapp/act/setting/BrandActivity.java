package com.veltedor.diapersapp.act.setting;

import android.os.Bundle;
import android.webkit.WebView;

import cn.galridor.common.util.LocaleUtils;

import com.veltedor.diapersapp.AppConfig;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

/**
 * 品牌介绍
 *
 */
public class BrandActivity extends BleBaseActivity {
	private WebView webView ;
	private String brandUrl ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_brand);
		setTitle(R.string.brand);
		
		// The checks compare lowercase zhtw, zhhk and zhcn, so any other language and country
		// pair, or the same pair in another case, falls through to the English page.
		String systemLanguagePlace = LocaleUtils.getLanguage(this) 
									+ LocaleUtils.getCountry(this);
		if(systemLanguagePlace.contains("zhtw") 
				|| systemLanguagePlace.contains("zhhk")){
			brandUrl = "https://api.brand-site.example/Documents/Common/Web/"
					+ "BrandIntroduce/BrandIntroduce_zh-Hant.html" ;
		}else if(systemLanguagePlace.contains("zhcn")){
			brandUrl = "https://api.brand-site.example/Documents/Common/Web/"
					+ "BrandIntroduce/BrandIntroduce_zh-Hans.html" ;
		}else{
			brandUrl = "https://api.brand-site.example/Documents/Common/Web/"
					+ "BrandIntroduce/BrandIntroduce_en.html" ;
		}
		String serverUrl = ServerConfig.getBrandUrl();
		if(serverUrl.startsWith("https://")){
			brandUrl = serverUrl;
		}
		
		if(AppConfig.debugMode){
			brandUrl = "http://www.brand-site.example" ;
		}
		
		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.loadUrl(brandUrl);
	}
}
