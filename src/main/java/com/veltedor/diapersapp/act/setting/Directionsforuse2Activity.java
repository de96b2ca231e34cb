/*
 * Shows the usage instructions page in a WebView with a progress bar. The address starts as one
 * page, is swapped for another when the default language is not Chinese, and is replaced outright
 * for one brand. Links open inside the same WebView, and the progress bar is hidden once loading
 * reaches 100.
 */
package com.veltedor.diapersapp.act.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.galridor.common.brand.BrandChecker;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

import java.util.Locale;

/**
 * 使用帮助
 *
 */
public class Directionsforuse2Activity extends BleBaseActivity {
	private WebView webView ;
	private String url = "" ;
	ProgressBar progressBar ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_brand);
		setTitle(R.string.use_instruction);
		
		url = "http://mp.weixin.qq.com/s?__biz=MzI2MTAwNTI0NA==&mid=2647546615&idx=1&sn=97cffb0004ececfee6ccb9dfeaaeb95f#rd" ;
		// Any default language that does not contain zh, such as en, gets the second page.
		if(!Locale.getDefault().getLanguage().contains("zh")){
			url = "http://mp.weixin.qq.com/s?__biz=MzAwMDI1MTYzMg==&mid=402584854&idx=1&sn=1ceb9466c74014c758fcfb12e216f7dc#rd" ;
		}
		// 该品牌的说明书是单独的加载url
		if(BrandChecker.isBrand("galridor", "littleone")){
			url = "http://www.partner-brand.example/smart/spp_manual.html";
		}
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient(){
			// Returning true after loading the link keeps every navigation inside this WebView
			// rather than handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Progress values below 100 leave the bar visible; it is hidden once, at 100, and
				// not shown again on later navigations.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
			
		});
		
		// Shown just before loading so the bar is visible from the first progress update.
		progressBar.setVisibility(View.VISIBLE) ;
		webView.loadUrl(url);
	}
	
	@Override
	protected void onDestroy() {
		webView=null;
		super.onDestroy();
	}
}
