/*
 * Wraps every page in one shared title-bar frame. onCreate inflates the frame and wires the back
 * button to finish(). The overridden setContentView then fills only the content area under the
 * title, so a subclass must call super.onCreate before it sets its own layout.
 */
package com.veltedor.diapersapp.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galridor.common.TipDialogs;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.api.ApiManager;

/**
 * 带标题栏的页面：setContentView 只替换标题栏下的内容
 */
public class BleBaseActivity extends BleParentActivity {
	public ApiManager apiManager;
	private TextView titleView;
	private LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apiManager = ApiManager.getInstance();
		// The superclass version is called here because this class's own override would try to
		// fill contentLayout before that view has been found.
		super.setContentView(R.layout.comm_activity_base);
		titleView = (TextView) findViewById(R.id.title);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void setContentView(int layoutResID) {
		contentLayout.removeAllViews();
		// Earlier content is removed first, so a second call replaces the page instead of stacking
		// it; -1, -1 is MATCH_PARENT for width and height, so the page fills the area.
		contentLayout.addView(LayoutInflater.from(this).inflate(layoutResID, contentLayout, false), -1, -1);
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	/** 连接前要先绑定设备；本套件不要求 */
	public boolean isBindRequired() {
		return false;
	}

	public void showBindPrompt() {
		// Shows a library tip dialog with the bind prompt text on this activity.
		TipDialogs.showTip(this, R.drawable.please, getString(R.string.bind_tip));
	}
}
