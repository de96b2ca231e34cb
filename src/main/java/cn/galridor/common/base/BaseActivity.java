/*
 * Gives pages a shared title bar. onCreate inflates comm_activity_base through the parent's
 * setContentView, then caches the title, right text, right image and content container. The
 * overridden setContentView inflates a subclass layout into that container. Subclasses must
 * therefore call it after super.onCreate, once contentLayout is set. The right-hand text and image
 * keep the base layout's visibility until their setters make them visible.
 */
package cn.galridor.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galridor.common.R;

/**
 * 带标题栏的页面：onCreate 建好标题栏，setContentView 只替换内容区
 */
public class BaseActivity extends ParentActivity {
	private TextView titleView;
	private TextView rightText;
	private ImageView rightImage;
	private LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass version because this class's own setContentView only fills the
		// content area.
		super.setContentView(R.layout.comm_activity_base);
		titleView = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightTextView);
		rightImage = (ImageView) findViewById(R.id.rightImageView);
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
		// Clearing first makes a second call replace the page content instead of stacking layouts.
		contentLayout.removeAllViews();
		// Inflates against contentLayout without attaching, then adds the view with width and
		// height -1 (MATCH_PARENT) so it fills the content area.
		contentLayout.addView(LayoutInflater.from(this).inflate(layoutResID, contentLayout, false), -1, -1);
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setRightButtonText(String text) {
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
	}

	public void setRightButtonListener(View.OnClickListener listener) {
		rightText.setOnClickListener(listener);
	}

	public void setActionButtonImage(int resId) {
		rightImage.setImageResource(resId);
		rightImage.setVisibility(View.VISIBLE);
	}

	public void setActionButtonListener(View.OnClickListener listener) {
		rightImage.setOnClickListener(listener);
	}

	/** onCreate 的最后一步 */
	public void finishSetup() {
		refreshData();
	}

	public void hideSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
