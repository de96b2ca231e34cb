/*
 * Runs an anti-lost screen: a toggle saved as 1 or 0 under "lostchecked" in the
 * "xuxukou_config.pref" preferences, a status text and an image that pulses over a ring view.
 * initViews loads the preferences, registers a local receiver for connection success and failure
 * and wires the toggle, and onResume restores the toggle and picks the text and animation from
 * AppUtils.connected. While the toggle is on and the device is connected, the image is placed at
 * the ring view's x and y and a grow-and-fade animation repeats until the toggle is turned off.
 */
package com.veltedor.diapersapp.act.expand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.AppResources;
import com.veltedor.diapersapp.ui.view.RingView;

public class LostActivity extends BleBaseActivity {
	TextView lostDesc;
	private ToggleButton toggleButton;
	private RingView ringView;
	ImageView lostImage;
	AnimationSet ringAnimation;

	private SharedPreferences prefs;

	/**
	 * Failure changes the screen only when the saved value is 1, hiding the image and showing the
	 * warning; success sets the safe text whatever the toggle state, and neither starts or stops
	 * the animation.
	 */
	private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			int checked = getSharedPreferences("xuxukou_config.pref",
					Context.MODE_PRIVATE).getInt("lostchecked", 0);
			if (action.equals("XUXUKOU.ACTION_CONNECT_FAIL1")
					&& checked == 1) { // disconnected
				lostImage.setVisibility(View.GONE);
				lostDesc.setText(AppResources.string.warning_desc);
			} else if (action.equals("XUXUKOU.ACTION_CONNECT_SUCCESS1")) {
				lostDesc.setText(AppResources.string.baby_safe);
			}
		}
	};

	private void startRingAnimation(float scale) {
		// Each call builds a new set and stores it in ringAnimation for the listeners to use; over
		// 3000 ms the image grows from 1 to scale about its centre while fading out, and
		// fill-after keeps the last frame.
		ringAnimation = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scale, 1.0f, scale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(3000);
		ringAnimation.addAnimation(scaleAnimation);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(3000);
		ringAnimation.addAnimation(alphaAnimation);
		ringAnimation.setFillAfter(true);
		ringAnimation.setInterpolator(new AccelerateInterpolator());
		ringAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Restarting on end loops the pulse while the toggle is checked; once it is
				// unchecked, the ended animation is not started again.
				if (toggleButton.isChecked()) {
					lostImage.startAnimation(ringAnimation);
				}
			}
		});
		lostImage.startAnimation(ringAnimation);
	}

	/**
	 * 在屏幕位置 (x,y) 处显示控件
	 * 
	 */
	public void setViewPosition(View v, int x, int y) {
		// Both coordinates must be above zero, so 0 on either axis leaves the view in place. A
		// 100-pixel-wide view at x 20 gets left margin 20 and right margin 120.
		if (x > 0 && y > 0) {
			ViewGroup.MarginLayoutParams rlp = new ViewGroup.MarginLayoutParams(
					v.getLayoutParams());
			rlp.setMargins(x, y, rlp.width + x, rlp.height + y);
			v.setLayoutParams(new RelativeLayout.LayoutParams(rlp));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.layout.xuxu_lost);
		setTitle(AppResources.string.antilost);
		// initViews must run before onResume, which reads prefs and the views set there.
		initViews();
	}

	@Override
	public void onDestroy() {
		AppUtils.log("onDestroy");
		super.onDestroy();
		if (connectReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					connectReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		lostImage.setVisibility(View.GONE);
		if (prefs.getInt("lostchecked", 0) == 1) {
			// on state
			toggleButton.setChecked(true);
			if (AppUtils.connected) {
				lostImage.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lostImage.setVisibility(View.VISIBLE);
						setViewPosition(lostImage, (int) ringView.x,
								(int) ringView.y);
						startRingAnimation(43f);
					}
				}, 100);
				lostDesc.setText(AppResources.string.baby_safe);
			} else {
				lostImage.setVisibility(View.GONE);
				lostDesc.setText(AppResources.string.warning_desc);
			}
		} else {
			toggleButton.setChecked(false);
			lostDesc.setText("");
		}
	}

	public void initViews() {
		prefs = getSharedPreferences("xuxukou_config.pref", Context.MODE_PRIVATE);

		IntentFilter filter = new IntentFilter();
		filter.addAction("XUXUKOU.ACTION_CONNECT_FAIL1");
		filter.addAction("XUXUKOU.ACTION_CONNECT_SUCCESS1");
		// Removed again in onDestroy; only broadcasts sent through LocalBroadcastManager reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(connectReceiver, filter);
		
		ringView = (RingView) findViewById(AppResources.id.ringview);
		lostImage = (ImageView) findViewById(AppResources.id.imageview_01);
		lostDesc = (TextView) findViewById(AppResources.id.lost_desc);

		toggleButton = (ToggleButton) findViewById(AppResources.id.lost_mTogBtn);
		toggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("lostchecked", 1);
							editor.commit();

							// on state
							if (AppUtils.connected) {
								lostImage.setVisibility(View.GONE);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										lostImage.setVisibility(View.VISIBLE);
										setViewPosition(lostImage,
												(int) ringView.x,
												(int) ringView.y);
										startRingAnimation(43f);
										ringAnimation.cancel();
										ringAnimation.reset();
									}
								}, 100);
								lostDesc.setText(AppResources.string.baby_safe);
							} else {
								lostImage.setVisibility(View.GONE);
								lostDesc.setText(AppResources.string.warning_desc);
							}
						} else {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("lostchecked", 0);
							// ringAnimation stays null until the first start, so turning off
							// before any animation ran skips the cancel.
							if (ringAnimation != null) {
								ringAnimation.cancel();
							}
							editor.commit();
							lostDesc.setText("");
						}
					}
				});
	}
}
