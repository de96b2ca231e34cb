/*
 * Lays out a shared header (title, back image, right image and right text) above a LinearLayout
 * content area and redirects setContentView into that area, so subclasses keep the header. The
 * back image finishes the activity. The class also reports whether location is off on Android 6.0
 * and later, and shows a dialog that leads to the location settings screen.
 */
package com.syravan.feeder.base;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import com.syravan.feeder.AppResources;

public class BleBaseActivity extends BleParentActivity {
	private ImageView backImage ,rightImage;
	private TextView titleView;
	private TextView rightText;
	public RelativeLayout topLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must call super here. This class's own setContentView adds into layout_content, which
		// only exists after the base layout is set.
		super.setContentView(AppResources.Layouts.comm_activity_base);
		titleView = (TextView) findViewById(AppResources.Ids.title);
		rightText = (TextView) findViewById(AppResources.Ids.rightTextView);
		rightImage = (ImageView) findViewById(AppResources.Ids.rightImageView);
		topLayout = (RelativeLayout) findViewById(AppResources.Ids.top_rl);
		backImage = (ImageView) findViewById(AppResources.Ids.backImageView);
		backImage.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
    public void setContentView(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(this);
		 ((LinearLayout) findViewById( AppResources.Ids.layout_content)).addView(inflater.inflate(layoutResID, null), -1, -1);
    }
	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}
	public void setRightImage(int resource){
		rightImage.setImageResource(resource);
		rightImage.setVisibility(View.VISIBLE);
	}
	 public void setContentLayout(int id){
    	LayoutInflater inflater = LayoutInflater.from(this);
        ((LinearLayout) findViewById( AppResources.Ids.layout_content)).removeAllViews();
        ((LinearLayout) findViewById( AppResources.Ids.layout_content)).addView(inflater.inflate(id, null), -1, -1);
    }
	 public void setRightImageClickListener(View.OnClickListener onClickListener){
	    	rightImage.setOnClickListener(onClickListener);
	
	 }
	 public void setRightText(String text){
	    	rightText.setText(text);
	    	rightText.setVisibility(View.VISIBLE);
	 }
	 
	    public void setRightTextClickListener(View.OnClickListener onClickListener){
	    	rightText.setOnClickListener(onClickListener);
	    }

	/** 子类可以重写 */
	public void initViews() {
	}

	/** 安卓 6.0 起手机要打开定位才扫描得到蓝牙设备，定位关闭时应提示 */
	public boolean shouldShowScanTip() {
		if (Build.VERSION.SDK_INT < 23) {
			return false;
		}
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// True only when both the GPS and network providers are off. Either one being on is enough
		// to skip the hint.
		return !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** 提示打开定位，确定后进入定位设置 */
	public void showScanTip() {
		DialogManager dialog = new DialogHelper();
		dialog.showHintDialog(this, AppResources.Flags.please, getString(AppResources.Strings.feeder_scan_tip));
		dialog.setButtonListener(new DialogManager.DialogButtonListener() {
			@Override
			public void onFirstButtonClick(View v) {
				// Only the first button has an action; the second button's handler is empty.
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}

			@Override
			public void onSecondButtonClick(View v) {
			}
		});
	}
}
