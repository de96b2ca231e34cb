/*
 * Shows a usage guide of eight images, using Chinese artwork when the locale's country is CN and
 * English artwork otherwise. onCreate only binds the eight ImageViews. onResume reads the locale
 * and sets each view's background, so the artwork follows a locale change each time the screen
 * comes back to the foreground.
 */
package com.syravan.thermometer.act.setting;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.base.BleBaseActivity;

/**
 * 使用说明
 */
public class DirectionsforuseActivity extends BleBaseActivity {

	/**
	 * Each image slot from image01 to image08 gets the drawable with the same index in whichever
	 * set is chosen.
	 */
	private ImageView image01;
	private ImageView image02;
	private ImageView image03;
	private ImageView image04;
	private ImageView image05;
	private ImageView image06;
	private ImageView image07;
	private ImageView image08;

	/**
	 * Holds the country code read on the latest onResume.
	 */
	String country;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResource.LayoutIds.activity_directionsforuse);
		setTitle(AppResource.StringIds.use_instruction);
		image01 = (ImageView) findViewById(AppResource.IdRes.image_01);
		image02 = (ImageView) findViewById(AppResource.IdRes.image_02);
		image03 = (ImageView) findViewById(AppResource.IdRes.image_03);
		image04 = (ImageView) findViewById(AppResource.IdRes.image_04);
		image05 = (ImageView) findViewById(AppResource.IdRes.image_05);
		image06 = (ImageView) findViewById(AppResource.IdRes.image_06);
		image07 = (ImageView) findViewById(AppResource.IdRes.image_07);
		image08 = (ImageView) findViewById(AppResource.IdRes.image_08);
	}
	/**
	 * getDrawable(int) is deprecated and View.setBackground needs API 16, hence the two
	 * suppressions.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		Drawable drawable;
		// Only the country is checked, not the language. Any country other than exactly "CN", such
		// as TW, falls to the English set.
		country=getResources().getConfiguration().locale.getCountry();
		Log.d("dev当前语言",country);
		if (country.equals("CN")) {
			// 中文图片
			drawable = getResources().getDrawable(AppResource.DrawableRes.use_the_help_01);
			// The loading order matches the image order from 01 to 08; reordering these pairs
			// would shuffle the guide pages.
			image01.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.use_the_help_02);
			image02.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.use_the_help_03);
			image03.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.use_the_help_04);
			image04.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.use_the_help_05);
			image05.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.use_the_help_06);
			image06.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.use_the_help_07);
			image07.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.use_the_help_08);
			image08.setBackground(drawable);
		} else {
			// 英文图片
			drawable = getResources().getDrawable(AppResource.DrawableRes.userguid_english01);
			image01.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.userguid_english02);
			image02.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.userguid_english03);
			image03.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.userguid_english04);
			image04.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.userguid_english05);
			image05.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.userguid_english06);
			image06.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.userguid_english07);
			image07.setBackground(drawable);
			drawable = getResources().getDrawable(AppResource.DrawableRes.userguid_english08);
			image08.setBackground(drawable);
		}
	} 
}
