/*
 * Shows a full-width bottom dialog with two bottle body options and runs a short timed exchange
 * with the device when the user confirms one. A click on either row opens a confirmation hint
 * dialog. Confirming while `bleService` reports a connection shows a progress dialog and sends a
 * selection command. The `handler` then sends "06" and, 400 ms later, reads
 * `BleStatusHandler.bottleType` to decide success. `setBleService` and `setTypeChangeListener`
 * must both be called before the user can confirm, because the callbacks and `handler` dereference
 * these fields without null checks.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.util.DensityUtils;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.ble.BleStatusHandler;

public class BottleTypeChangeFragment extends DialogFragment implements View.OnClickListener{

	/**
	 * The two clickable option rows, bound in `onCreateDialog`; `onClick` tells them apart by view
	 * id rather than by these references.
	 */
	private LinearLayout bottleGlassView;
	private LinearLayout bottleStainlessView;
	private BLEService bleService;
	/**
	 * Created in a confirm callback and dismissed later by `handler`, so it carries the progress
	 * dialog across the delayed steps.
	 */
	private DialogManager waitingDialog;
	/**
	 * Called on every completed read-back, success or failure, with the value read from
	 * `BleStatusHandler`.
	 */
	private OnBottleTypeChangedListener typeChangeListener;
	
	public void setBleService(BLEService bleService){
		this.bleService = bleService;
	}
	
	public void setTypeChangeListener(OnBottleTypeChangedListener typeChangeListener){
		this.typeChangeListener = typeChangeListener;
	}
	
	public interface OnBottleTypeChangedListener{
		void onBottleTypeChanged(int bottleType);
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), AppResources.Styles.no_title);
		View popView = LayoutInflater.from(getActivity()).inflate(AppResources.Layouts.feeder_change_bottle_type, null);
		dialog.setContentView(popView);
		dialog.setCanceledOnTouchOutside(true); //支持点击Outside时消失
				
		bottleGlassView = (LinearLayout) popView.findViewById(AppResources.Ids.bottle_type_glass);
		bottleStainlessView = (LinearLayout) popView.findViewById(AppResources.Ids.bottle_type_stainless);
		bottleGlassView.setOnClickListener(this);
		bottleStainlessView.setOnClickListener(this);
		
		//设置Dialog的显示位置等属性
		Window window = dialog.getWindow();
		// `lp` is the window's own attributes object, so the x and y written to it below go out
		// with the `setLayout` call.
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setWindowAnimations(AppResources.Styles.popup_window_animstyle);//添加动画
		
		DisplayMetrics  dm = new DisplayMetrics();    
		// The screen metrics give the dialog its full width and its y offset.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);    
		
		// The height is a fixed 220 dp, converted to pixels for the current activity by
		// `DensityUtils`.
		lp.height=DensityUtils.dpToPx(getActivity(), 220.0f);
		lp.width=dm.widthPixels;
		lp.x=0;
		lp.y= dm.heightPixels;
		
		window.setLayout(lp.width, lp.height);
				
		return dialog;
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

	/**
	 * Each branch builds a fresh `DialogHelper` for its confirmation. The second button does
	 * nothing, so declining leaves this sheet open for another choice.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == AppResources.Ids.bottle_type_glass) {
			
			DialogManager manager=new DialogHelper();
			manager.showHintDialog(getActivity(), AppResources.Flags.ask, getString(AppResources.Strings.if_select_bottle_body_glass));
			manager.setButtonListener(new DialogManager.DialogButtonListener() {
				
				@Override
				public void onSecondButtonClick(View v) {
					
				}
				
				@Override
				public void onFirstButtonClick(View v) {
					// When there is no connection, only a tip is shown: no command is sent, no
					// message is queued, and the sheet stays open.
					if(bleService.isConnected()){
						waitingDialog = new DialogHelper();
						waitingDialog.showProgressDialog(getActivity(), getResources().getString(AppResources.Strings.watting));

						bleService.sendCommand("0701");
						// Message 4 starts the glass read-back chain 600 ms after the command,
						// which is 4 then 5.
						handler.sendEmptyMessageDelayed(4, 600);
					}
					else {
						TipDialogs.showTip(getActivity(), AppResources.Flags.please, getString(AppResources.Strings.not_connected));
					}
					
				}
			});
		}
		else if(id == AppResources.Ids.bottle_type_stainless) {
			
			DialogManager manager=new DialogHelper();
			manager.showHintDialog(getActivity(), AppResources.Flags.ask, getString(AppResources.Strings.if_select_bottle_body_stainless));
			manager.setButtonListener(new DialogManager.DialogButtonListener() {
				
				@Override
				public void onSecondButtonClick(View v) {
					
				}
				
				@Override
				public void onFirstButtonClick(View v) {
					if(bleService.isConnected()){
						waitingDialog = new DialogHelper();
						waitingDialog.showProgressDialog(getActivity(), getResources().getString(AppResources.Strings.watting));

						bleService.sendCommand("0702");
						// Message 2 starts the stainless chain, which is 2 then 3, on the same 600
						// ms and 400 ms timing as the glass chain.
						handler.sendEmptyMessageDelayed(2, 600);
					}
					else {
						TipDialogs.showTip(getActivity(), AppResources.Flags.please, getString(AppResources.Strings.not_connected));
					}
				}
			});
		}
		
	}
	
	/**
	 * This handler is created with no looper argument, so it is bound to the looper of the thread
	 * that constructs the fragment. Each chain sends "06", posts its second message 400 ms later,
	 * and that message judges the result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if(msg.what == 2) {
					bleService.sendCommand("06");
					handler.sendEmptyMessageDelayed(3, 400);
				}
				else if(msg.what == 3) {
					// The stainless choice counts as a success only when the value read back is 2.
					// Any other value reports failure.
					if(BleStatusHandler.bottleType == 2) {
						waitingDialog.dismiss();
						showChangeResult(true);
					}
					else {
						waitingDialog.dismiss();
						showChangeResult(false);
					}
					
					// The listener receives the raw value read back even on failure, so it sees
					// the device's actual state.
					typeChangeListener.onBottleTypeChanged(BleStatusHandler.bottleType);
					
					dismiss();
				}
				else if(msg.what == 4) {
					bleService.sendCommand("06");
					handler.sendEmptyMessageDelayed(5, 400);
				}
				else if(msg.what == 5) {
					// The glass choice counts as a success only when the value read back is 1.
					if(BleStatusHandler.bottleType == 1) {
						waitingDialog.dismiss();
						showChangeResult(true);
					}
					else {
						waitingDialog.dismiss();
						showChangeResult(false);
					}
					
					typeChangeListener.onBottleTypeChanged(BleStatusHandler.bottleType);
					
					dismiss();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Picks the success or failure string and tip flag. Exceptions, such as a detached fragment
	 * having no activity, are printed instead of thrown.
	 */
	private void showChangeResult(boolean isSucceed) {
		try {
			String text="";
			if(isSucceed){
				text=getActivity().getResources().getString(AppResources.Strings.change_bottle_body_succeed);
				TipDialogs.showTip(getActivity(),AppResources.Flags.success,text);
			}else{
				text=getActivity().getResources().getString(AppResources.Strings.change_bottle_body_failed);
				TipDialogs.showTip(getActivity(),AppResources.Flags.fail,text);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops any chain step still queued, so no command or dismiss runs against a destroyed
		// fragment.
		handler.removeCallbacksAndMessages(null);
	}
	
}
