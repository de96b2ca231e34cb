/*
 * Shows a dialog for switching the feeder between two work modes over BLE and shows the latest
 * milk powder record. onCreateDialog inflates the layout, highlights the current mode from
 * BleStatusHandler.workStatus and starts the record fetch, whose callback fills the brand and brew
 * temperature labels. Tapping a mode asks for confirmation, sends a mode command, waits, sends a
 * status query, waits again, then compares workStatus with the expected value before showing a
 * result tip and closing. setBleService must be called before a mode switch is confirmed, because
 * the confirm and handler paths use bleService directly.
 */
package com.syravan.feeder.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.util.DensityUtils;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.ble.BleStatusHandler;
import com.syravan.feeder.request.RequestManager;
import com.syravan.feeder.model.MilkInfo;
import com.syravan.feeder.view.MyLinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModeChangeFragment extends DialogFragment implements OnClickListener{
	
	/**
	 * Set only from outside through setBleService; it stays null until then.
	 */
	private BLEService bleService;
	private TextView drinkTipText;
	private TextView brandText;
	private TextView brewTempText;
	/**
	 * Created again on each confirmed switch and dismissed by the handler at step 3 or step 5.
	 */
	private DialogManager progressDialog;
	
/**
 * Passes the callback's key, and its value cast to String, to showMilkInfo; a value that is not a
 * String would throw ClassCastException inside the callback.
 */
private void loadMilkInfo() {
	RequestManager.getInstance().fetchMilkPowderRecord(new RequestManager.ResultCallback(){
		@Override
		public void onResult(String key, Object value) {
			showMilkInfo(key, (String) value);
		}	
	});
}

/**
 * Any exception is caught, for example when getActivity() returns null because the fragment is
 * already detached, so a late result shows no tip instead of crashing.
 */
private void showModeChangeResult(boolean result) {
	try {
		if (result) {
			TipDialogs.showTip(getActivity(),
					AppResources.Flags.success,
					getActivity().getResources().getString(AppResources.Strings.change_mode_ok));
		} else {
			TipDialogs.showTip(getActivity(),
					AppResources.Flags.fail,
					getActivity().getResources().getString(AppResources.Strings.change_mode_fail));
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setBleService(BLEService service) {
		this.bleService = service;
	}
	/**
	 * Only key "1" is parsed. For example, [{"brand":"X","brewTemp":"45",...}] sets the brand
	 * label to "：X" and the temperature label to "：45℃". If any of the eight fields is missing,
	 * getString throws, the exception is caught and neither label changes. An empty array also
	 * leaves both labels unchanged.
	 */
	public void showMilkInfo(String key, String json) {
		if (key.equals("1")) {
			try{
				JSONArray array = new JSONArray(json);
				if(array.length() > 0)
				{
					// Only the first record is used; any later elements are ignored.
					JSONObject object = (JSONObject) array.get(0);
					String brand = object.getString("brand");
					String segment = object.getString("segment");				
					String category = object.getString("category");
					String brewingTemp = object.getString("brewTemp");
					String specification = object.getString("specification");
					String capacity = object.getString("capacity");
					String description = object.getString("description");
					String createdTime = object.getString("createdTime");
					// Every field is copied into MilkInfo, but only the brand and brew temperature
					// reach the screen.
					MilkInfo info = new MilkInfo();
					info.setBrand(brand);
					info.setSegment(segment);
					info.setCategory(category);
					info.setBrewingTemp(brewingTemp);
					info.setSpecification(specification);
					info.setCapacity(capacity);
					info.setDescription(description);
					info.setCreateDate(createdTime);			
					brandText.setText("："+info.getBrand());
					brewTempText.setText("："+info.getBrewingTemp()+"℃");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else {
			// Any other key puts the no-history text in the brand label and leaves the temperature
			// label as it is.
			brandText.setText(AppResources.Strings.no_milk_history);
		}
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(),AppResources.Styles.no_title);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View view = inflater.inflate(AppResources.Layouts.feeder_change_mode, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);	
		drinkTipText = (TextView) view.findViewById(AppResources.Ids.tv_drink_tip);	
		brandText = (TextView) view.findViewById(AppResources.Ids.brand_tv);
		brewTempText = (TextView) view.findViewById(AppResources.Ids.brew_tv);
		ImageView closeImageView = (ImageView) view.findViewById(AppResources.Ids.exit_iv);
		MyLinearLayout brewLayout = (MyLinearLayout) view .findViewById(AppResources.Ids.layout_brew);
		MyLinearLayout feedLayout = (MyLinearLayout) view.findViewById(AppResources.Ids.layout_feed);
		closeImageView.setOnClickListener(this);
		brewLayout.setOnClickListener(this);
		feedLayout.setOnClickListener(this);
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		window.setWindowAnimations(AppResources.Styles.popup_window_animstyle);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The height is a fixed 535 dp converted to pixels for the screen density; the width is
		// the full display width.
		layoutParams.height = DensityUtils.dpToPx( getActivity(), 535.0F);
		layoutParams.width = dm.widthPixels;
		layoutParams.x = 0;
		layoutParams.y = dm.heightPixels;
		window.setLayout(layoutParams.width, layoutParams.height);
		// 0 highlights the brew layout and any other value highlights the feed layout. These are
		// the same values the handler checks after each command.
		if(BleStatusHandler.workStatus == 0) {//冲奶模式
			brewLayout.setBackgroundColor(getResources().getColor(AppResources.Colors.green_e0));
		} else {//喂养模式
			feedLayout.setBackgroundColor(getResources().getColor(AppResources.Colors.green_e0));
		}
		// Replaces the default tip text only when FeederUtils.isRomAtLeast400 returns true.
		if(FeederUtils.isRomAtLeast400(getActivity())) {
			drinkTipText.setText(AppResources.Strings.feed_mode_tips2);
		}
		// Runs after the labels are bound, so the callback has views to write into.
		loadMilkInfo();
		return dialog;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == AppResources.Ids.exit_iv)//退出切换模式
		{
			dismiss();
		}
		else if(id == AppResources.Ids.layout_brew)//切换到奶粉制作
		{
			DialogManager hintDialog = new DialogHelper();
			hintDialog.showHintDialog(getActivity(), AppResources.Flags.ask, getString(AppResources.Strings.change_brew_mode));
			hintDialog.setButtonListener(new DialogManager.DialogButtonListener() {
				@Override
				public void onSecondButtonClick(View v) {}			
				@Override
				public void onFirstButtonClick(View v) {
					// Without a connection, no command is sent and no progress dialog is shown;
					// only a tip appears.
					if (bleService.isConnected()) {
						progressDialog = new DialogHelper();
						progressDialog.showProgressDialog(getActivity(), getResources().getString(AppResources.Strings.watting));
						bleService.sendCommand("1700");
						// Message 4 starts the check for the brew path 600 ms after the command.
						handler.sendEmptyMessageDelayed(4, 600);
					} else {
						TipDialogs.showTip(getActivity(),
								AppResources.Flags.please,
								getString(AppResources.Strings.not_connected));
					}
				}
			});
			
		}else if(id == AppResources.Ids.layout_feed)//切换到喂养模式
		{
			DialogManager hintDialog = new DialogHelper();
			hintDialog.showHintDialog(getActivity(), AppResources.Flags.ask, getString(AppResources.Strings.change_feed_mode));
			hintDialog.setButtonListener(new DialogManager.DialogButtonListener() {
				@Override
				public void onSecondButtonClick(View v) {}			
				@Override
				public void onFirstButtonClick(View v) {
					if (bleService.isConnected()) {
						progressDialog = new DialogHelper();
						progressDialog.showProgressDialog(getActivity(), getResources().getString(AppResources.Strings.watting));
						bleService.sendCommand("1701");
						// Message 2 starts the check for the feed path.
						handler.sendEmptyMessageDelayed(2, 600);
					} else {
						TipDialogs.showTip(getActivity(),
								AppResources.Flags.please,
								getString(AppResources.Strings.not_connected));
					}
				}
			});
		}
		
	}
	
	// Queries the device status after a mode command and reports whether the switch took effect
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Feed path: 2 sends query "16", then 400 ms later 3 expects workStatus 1. Brew
				// path: 4 sends "16", then 5 expects workStatus 0. For example, a feed confirm at
				// 0 ms queries at 600 ms and decides at 1000 ms, using whatever status
				// BleStatusHandler holds at that moment.
				if (msg.what == 2) {
					bleService.sendCommand("16");
					handler.sendEmptyMessageDelayed(3, 400);
				} else if (msg.what == 3) {
					if (BleStatusHandler.workStatus == 1) {
						progressDialog.dismiss();
						showModeChangeResult(true);
					} else {
						progressDialog.dismiss();
						showModeChangeResult(false);
					}
					// Closes the mode dialog whether the switch succeeded or failed.
					dismiss();
				} else if(msg.what == 4){
					bleService.sendCommand("16");
					handler.sendEmptyMessageDelayed(5, 400);
				} else if(msg.what == 5){
					if (BleStatusHandler.workStatus == 0) {
						progressDialog.dismiss();
						showModeChangeResult(true);
					} else {
						progressDialog.dismiss();
						showModeChangeResult(false);
					}
					dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending step messages so that none runs after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
