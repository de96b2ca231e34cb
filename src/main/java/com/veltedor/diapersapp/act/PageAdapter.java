/*
 * Pager adapter over a fixed list of prebuilt views, with each view serving as its own page key.
 */
package com.veltedor.diapersapp.act;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 每页一个现成的 View
 */
public class PageAdapter extends PagerAdapter {
	private final ArrayList<View> views;

	public PageAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Adding again works only because destroyItem removed the view; addView throws for a view
		// that still has a parent.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
