/*
 * Builds the settings screen: entries that each open their own activity, a header with the baby's
 * avatar, nickname and age, and a battery indicator. isBackEnabled() chooses between two layouts.
 * With back enabled, the user header is hidden; without it, a sign-in action appears in the title
 * bar. The battery level comes from onEvent and setLoading. The brand name comes from
 * BrandManager, whose data listener is registered in setLoading and cleared in onDestroy. onResume
 * refreshes the header from the current user each time the screen comes back.
 */
package com.syravan.feeder.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galridor.common.brand.BrandChecker;
import cn.galridor.common.util.ImageUtils;
import cn.galridor.common.view.BatteryView;
import cn.galridor.common.view.CircleImageView;
import cn.galridor.common.view.ListItem;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.act.BabyViewActivity;
import com.syravan.feeder.act.SignInActivity;
import com.syravan.feeder.act.setting.AboutActivity;
import com.syravan.feeder.act.setting.BrandActivity;
import com.syravan.feeder.act.setting.ConnecActivity;
import com.syravan.feeder.act.setting.FeedbackActivity;
import com.syravan.feeder.act.setting.MessageActivity;
import com.syravan.feeder.act.setting.PoseAlarmSetActivity;
import com.syravan.feeder.act.setting.UseHelperActivity;
import com.syravan.feeder.act.setting.WarmSetActivity;
import com.syravan.feeder.base.BaseFragment;
import com.syravan.feeder.ble.BleStatusHandler;
import com.syravan.feeder.brand.BrandInfo;
import com.syravan.feeder.brand.BrandManager;

import java.util.Calendar;

public class SettingsFragment extends BaseFragment implements OnClickListener {
	
	private RelativeLayout userLayout;
	private CircleImageView avatarImage;
	private TextView cupNameText;
	private TextView birthdayText;
	private ListItem connectingEquipmentItem;
	private ListItem highTempItem;
	private ListItem alarmAngleItem;
	private ListItem messageItem;
	private ListItem useInstructionsItem;
	private ListItem questionFeedbackItem;
	private ListItem brandItem;
	private ListItem aboutItem;
	
	private BatteryView batteryView;
	private final String tag = "SettingsFragment";
	
	/**
	 * Creates the fragment with the given string stored in its arguments under the key "argument".
	 */
	public static SettingsFragment newInstance(String argument) {
		SettingsFragment fragment = new SettingsFragment();
		Bundle args = new Bundle();
		args.putString("argument", argument);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setTitleRes(AppResources.Strings.setting);
		// Both branches set a content layout before the lookups below. Each lookup result is cast
		// and used directly, so whichever layout is chosen must contain these ids with matching
		// view types.
		if(isBackEnabled()) {
			setContentLayout(AppResources.Layouts.feeder_settings);
		}else {
			setRightText(AppResources.Strings.sign_in);
			setRightClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SignInActivity.class);
					startActivity(intent);
				}
			});
			setContentLayout(AppResources.Layouts.feeder_settings2);
		}	
		setTopBackgroundColor(getResources().getColor(AppResources.Colors.mainColor));
		userLayout = (RelativeLayout)view.findViewById(AppResources.Ids.user_rl);
		userLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BabyViewActivity.class);
				startActivity(intent);
			}
		});
		// With back enabled, the user header and its divider are hidden; the header click listener
		// above is still attached.
		if(isBackEnabled()) {
			userLayout.setVisibility(View.GONE);
			view.findViewById(AppResources.Ids.line_view).setVisibility(View.GONE);
		}
		avatarImage = (CircleImageView)view.findViewById(AppResources.Ids.ico_civ);
		cupNameText = (TextView)view.findViewById(AppResources.Ids.cup_name_txt);
		birthdayText = (TextView)view.findViewById(AppResources.Ids.birthday);
		connectingEquipmentItem = (ListItem)view.findViewById(AppResources.Ids.connecting_equipment_rl);
		highTempItem = (ListItem)view.findViewById(AppResources.Ids.hightemp_rl);	
		alarmAngleItem = (ListItem)view.findViewById(AppResources.Ids.alarm_angle_rl);
		messageItem = (ListItem)view.findViewById(AppResources.Ids.message_rl);
		useInstructionsItem = (ListItem)view.findViewById(AppResources.Ids.use_instructions_rl);
		questionFeedbackItem = (ListItem)view.findViewById(AppResources.Ids.question_feedback_rl);
		brandItem = (ListItem)view.findViewById(AppResources.Ids.brand_rl);
		
		aboutItem = (ListItem)view.findViewById(AppResources.Ids.about_rl);
		batteryView = (BatteryView)view.findViewById(AppResources.Ids.batteryView);
		
		batteryView.setIcon(AppResources.Flags.feeder_set_battery_2, AppResources.Flags.feeder_set_battery_1,0.5f);
		connectingEquipmentItem.setOnClickListener(this);
		highTempItem.setOnClickListener(this);
		messageItem.setOnClickListener(this);
		useInstructionsItem.setOnClickListener(this);
		questionFeedbackItem.setOnClickListener(this);
		brandItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		alarmAngleItem.setOnClickListener(this);
		// Shows the brand name known at creation; setLoading and the brand listener refresh it
		// later.
		brandItem.setTitle3(true, BrandManager.getInstance(getActivity()).getBrandName());
		return view;
	}

	@Override
	public void onEvent(String key, Object event) {
		super.onEvent(key, event);
		// BATTERY must carry an Integer and CONNECTED_STATUS a Boolean, or the cast throws. A
		// disconnect sets the battery to 0; a connect changes nothing until the next BATTERY
		// event.
		if(key.equals("BATTERY")) {
			batteryView.setBattery((Integer)event);
		}else if(key.equals("CONNECTED_STATUS")) {
			boolean connected = (Boolean)event;
			if(!connected)
				batteryView.setBattery(0);
		}
	}

	@Override
	public void setLoading(boolean loading) {
		super.setLoading(loading);
		if (loading) {
			// For this brand a fixed name is shown, and no listener is registered and no battery
			// level is read in this branch.
			if (BrandChecker.isBrand("galridor", "AIPOO")) {
				brandItem.setTitle3(true, "demobrand");
			} else {
				brandItem.setTitle3(true,
						BrandManager.getInstance(getActivity()).getBrandName());
				// This listener stays registered until clearDataListener is called in onDestroy().
				BrandManager.getInstance(getActivity()).setDataListener(
						new BrandManager.BrandDataListener() {

							@Override
							public void onBrandInfoUpdated(BrandInfo brand) {
								brandItem
										.setTitle3(true, BrandManager
												.getInstance(getActivity())
												.getBrandName());
							}
						});
				// Uses the last level cached in BleStatusHandler.battery, so the indicator is
				// filled before any new BATTERY event arrives.
				batteryView.setBattery(BleStatusHandler.battery);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Ids not matched below leave the intent null, and the click is ignored.
		Intent intent = null;
		int id = v.getId();
		if(id == AppResources.Ids.connecting_equipment_rl) {
			intent = new Intent(getActivity(), ConnecActivity.class);
		}else if(id == AppResources.Ids.hightemp_rl) {
			intent = new Intent(getActivity(), WarmSetActivity.class);
		}else if(id == AppResources.Ids.message_rl) {
			intent = new Intent(getActivity(), MessageActivity.class);
		}else if(id == AppResources.Ids.use_instructions_rl) {
			intent = new Intent(getActivity(), UseHelperActivity.class);
		}else if(id == AppResources.Ids.question_feedback_rl) {
			intent = new Intent(getActivity(), FeedbackActivity.class);
		}else if(id == AppResources.Ids.brand_rl) {
			intent = new Intent(getActivity(), BrandActivity.class);
		}else if(id == AppResources.Ids.about_rl) {
			intent = new Intent(getActivity(), AboutActivity.class);
		}else if(id == AppResources.Ids.alarm_angle_rl) {
			intent = new Intent(getActivity(), PoseAlarmSetActivity.class);
		}
		if(intent != null) {
			getActivity().startActivity(intent);
		}
	} 

	@Override
	public void onResume() {
		super.onResume();
		user = app.getCurrentUser();
		// The avatar is looked up by a name built from the user id; if none is found, the built-in
		// baby image is used.
		Drawable drawable = ImageUtils.loadDrawable(getActivity(), "Galridor", "head_portrait_"+user.getId());
		if(drawable != null)
			avatarImage.setImageDrawable(drawable);
		else
			avatarImage.setImageResource(AppResources.Flags.baby);
		String nickName = user.getNickName();	
		cupNameText.setText(nickName);
		// Calendar.MONTH is zero-based, so month + 1 below is compared with the user's stored
		// month as a 1-based value.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		String text ="";
		try {
			// baby's age in months, shown as years and months
			int ageMonths = year*12+(month+1) - (Integer.parseInt(user.getYear())*12+Integer.parseInt(user.getMonth()));
			int years = ageMonths / 12;
			int months = ageMonths % 12;
			 
			// The results are: years and months both shown (1 and 2 above); only years when months
			// is 0 and years is at least 1; only months, including "0", when years is 0.
			if (years > 0) {
				text = years + getResources().getString(AppResources.Strings.year);
			}
			if (months == 0 && years > 0) {
				text = years + getResources().getString(AppResources.Strings.year);
			} else {
				text = text + months + getResources().getString(AppResources.Strings.month);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		birthdayText.setText(text);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listener registered in setLoading so that BrandManager no longer calls back
		// into this fragment.
		BrandManager.getInstance(getActivity()).clearDataListener();
	}
}
