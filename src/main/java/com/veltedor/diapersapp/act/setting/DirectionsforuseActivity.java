/*
 * Shows the usage guide as swipeable full-page images with a row of dot indicators below them.
 * initViews builds one page view and one dot for each image resource, marking the first dot as
 * current. The activity listens for page changes and, in onPageSelected, gives the dot at the new
 * position the focused image and every other dot the plain one.
 */
package com.veltedor.diapersapp.act.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.PageAdapter;
import com.veltedor.diapersapp.base.BleBaseActivity;

import java.util.ArrayList;

/**
 * 用户使用说明
 *
 */
public class DirectionsforuseActivity extends BleBaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private Context context;
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private LinearLayout indicatorLayout;
	private ArrayList<View> pageViews;
	private ImageView[] dotViews = null;
	/**
	 * Its length sets both the page count and the dot count, so adding an image here adds a page
	 * and a dot together.
	 */
	private int[] imageResIds;
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// For example, with three dots and position 1, dot 1 gets dot_f and dots 0 and 2 get dot
		// on each pass; position must be below dotViews.length.
		for (int i = 0; i < dotViews.length; i++) {
			dotViews[position].setBackgroundResource(R.drawable.dot_f);
			if (position != i) {
				dotViews[i].setBackgroundResource(R.drawable.dot);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_directionsforuse);
		context = this;
		setTitle(R.string.use_instruction);
		
		imageResIds = new int[] { R.drawable.use_the_help_01,
				R.drawable.use_the_help_02, R.drawable.use_the_help_03 };
		// 初始化视图
		initViews();
	}
	
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
		pageViews = new ArrayList<View>();
		// Sized to the image list so dot index i always matches page index i.
		dotViews = new ImageView[imageResIds.length];
		for (int i = 0; i < imageResIds.length; i++) {
			ImageView image = new ImageView(context);
			image.setBackgroundResource(imageResIds[i]);
			pageViews.add(image);

			dotViews[i] = new ImageView(context);
			dotViews[i].setBackgroundResource(R.drawable.dot);
			// The pager opens on page 0, so only the first dot starts focused before any page
			// change is reported.
			if (i == 0)
				dotViews[i].setBackgroundResource(R.drawable.dot_f);
			indicatorLayout.addView(dotViews[i]);
		}

		pagerAdapter = new PageAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		// This activity is the page listener, so onPageSelected(int) above keeps the dots in step with the
		// pages.
		viewPager.setOnPageChangeListener(this);
	}
	
}
