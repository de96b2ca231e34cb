/*
 * Base for the main page tabs. onCreateView inflates a shared frame with a title, a right-side
 * icon and a content area, and keeps references to them for subclasses. setContentLayout and
 * setTitleText use those references, so they work only after onCreateView has run; before that the
 * fields are null.
 */
package com.syravan.thermometer.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syravan.thermometer.AppConfig;
import com.syravan.thermometer.AppResource;

/**
 * 主页面各个 tab 的基类: 标题栏 (标题和右侧图标) 加内容区. onCreateView 返回的 view 中包含
 * setContentLayout 放入的内容.
 */
public class BaseFragment extends Fragment {

	/** 标题栏右侧图标, 默认隐藏 */
	protected ImageView rightIcon;
	private TextView titleView;
	private FrameLayout contentLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(AppResource.LayoutIds.comm_fragment_base, container, false);
		titleView = (TextView) root.findViewById(AppResource.IdRes.title);
		rightIcon = (ImageView) root.findViewById(AppResource.IdRes.rightImageView);
		contentLayout = (FrameLayout) root.findViewById(AppResource.IdRes.contentLayout);
		return root;
	}

	public void setContentLayout(int layoutId) {
		// Existing content is removed first, so a second call swaps the layout instead of stacking
		// it.
		contentLayout.removeAllViews();
		// The layout is inflated against the frame but not attached, so it gets the frame's layout
		// params and is then added exactly once.
		contentLayout.addView(LayoutInflater.from(getActivity()).inflate(layoutId, contentLayout, false));
	}

	public void setTitleText(int resId) {
		titleView.setText(resId);
	}

	public boolean isDemoMode() {
		return AppConfig.demoMode;
	}
}
