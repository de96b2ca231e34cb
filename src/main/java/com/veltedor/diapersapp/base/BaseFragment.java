/*
 * Base for tab fragments. onCreateView builds the shared frame, and subclasses then fill in the
 * title and content; baby is read from the application at creation and again on each resume.
 */
package com.veltedor.diapersapp.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galridor.common.BaseApplication;
import cn.galridor.model.User;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.MainActivity;

/**
 * MainActivity 的标签页：标题栏和内容区，setContentLayout 换内容
 */
public class BaseFragment extends Fragment {
	public MainActivity mainActivity;
	/** 当前宝宝，即登录的用户 */
	public User baby;
	private TextView titleView;
	private FrameLayout contentLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host activity is not a MainActivity.
		mainActivity = (MainActivity) getActivity();
		baby = BaseApplication.getInstance().getCurrentUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain R.id.title and R.id.contentLayout. setContentLayout and the
		// title setters use those views, so they only work after this method has run.
		View root = inflater.inflate(R.layout.comm_fragment_base, container, false);
		titleView = (TextView) root.findViewById(R.id.title);
		contentLayout = (FrameLayout) root.findViewById(R.id.contentLayout);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again here, so a user switched while the fragment was paused is picked up.
		baby = BaseApplication.getInstance().getCurrentUser();
	}

	public void setContentLayout(int id) {
		contentLayout.removeAllViews();
		// Inflating with attachToRoot false and then adding keeps the content's layout params for
		// a FrameLayout parent. Earlier content is removed first, so only one layout is shown.
		contentLayout.addView(LayoutInflater.from(getActivity()).inflate(id, contentLayout, false));
	}

	public void setTitleRes(int res) {
		titleView.setText(res);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}
}
