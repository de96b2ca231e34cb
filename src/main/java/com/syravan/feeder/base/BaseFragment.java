/*
 * Builds a header bar (title, left back image, right image and right text) around a FrameLayout
 * that subclasses fill, and decides when subclass data loading runs. Lifecycle and visibility
 * callbacks update the visible, activityCreated and bleConnected flags and each then calls
 * prepareFetchData. That method toggles setLoading, runs fetchData while no fetch is pending, and
 * forwards to updateBleData once a BLE service is known. In onCreate the fragment installs itself
 * as MainActivity's connectListener, so a later service bind also reruns that check.
 */
package com.syravan.feeder.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galridor.common.BaseApplication;
import cn.galridor.model.User;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.BuildFlags;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.act.MainActivity;
import com.syravan.feeder.ble.BLEService;

public class BaseFragment extends Fragment implements View.OnKeyListener {
	private FrameLayout contentLayout;
	private RelativeLayout topLayout;
	protected ImageView 	leftImageView;
	protected ImageView rightImageView;
	protected TextView rightText;
	private TextView titleView;
	protected BaseApplication app;
	protected User user;
	protected boolean visible;
	protected boolean activityCreated;
	/**
	 * Set when a fetch starts, and prepareFetchData skips fetchData while it is true. The code
	 * here clears it only through the delayed runnable that postFetchReset posts when the guard is
	 * enabled. With the default guard off, a fragment therefore fetches once unless a subclass
	 * resets this flag.
	 */
	protected boolean fetchPending;
	/**
	 * Guard settings reused by every automatic fetch, defaulting to off and 10000 ms.
	 * postFetchReset overwrites both, so a subclass call with other values also changes later
	 * automatic fetches.
	 */
	private boolean fetchGuardEnabled;
	private long fetchDelay = 10000L;
	/**
	 * Taken from the activity in onCreate or in the connect callback. A non-null value also sets
	 * bleConnected, whatever bleService.isConnected() reports.
	 */
	protected BLEService bleService=null ;
	
	protected Handler handler = new Handler();
	protected MainActivity activity;
	protected boolean bleConnected;
	private final String logTag = "BaseFragment";
	
	/**
	 * Central gate called by the lifecycle and visibility hooks. Nothing loads until both visible
	 * and activityCreated are true: setUserVisibleHint(true) arriving before onActivityCreated
	 * changes nothing, and the later onActivityCreated call performs the fetch. fetchPending is
	 * set before fetchData, so a call back into this method from fetchData cannot fetch twice.
	 */
	private void prepareFetchData() {
		FeederUtils.logPair(logTag, "prepareFetchData:"+visible + activityCreated + bleConnected);
		if (!visible) {
			setLoading(false);
		}else if(visible && activityCreated ){
			setLoading(true);
		}
		//防止同时加载
		if( visible && activityCreated && !fetchPending){
			activity.refreshData();
			fetchPending = true;
			fetchData();
			postFetchReset(fetchGuardEnabled, fetchDelay);
		}
		// Runs on every call that meets the conditions, not only when a fetch starts, so
		// updateBleData repeats on each visibility change.
		if( visible && activityCreated && bleConnected){
			//连接蓝牙，则更新bleService
			updateBleData();
		}
	}
	/*------------------------------------------------------------------------
	 以下是生命周期回调函数
	 -------------------------------------------------------------------------*/

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FeederUtils.logPair(logTag,"onCreate  ");
		// Throws ClassCastException unless getActivity() returns a MainActivity.
		activity = (MainActivity) getActivity();
		// The activity holds one listener field, so each fragment's onCreate replaces the listener
		// registered before it. The callback marks BLE as connected and reruns the gate.
		activity.connectListener= new BleParentActivity.ConnectListener() {
			
			@Override
			public void onConnected() {
				bleConnected = true;
				FeederUtils.logPair(logTag,"bind BleService ok  ");
				bleService=activity.bleService;
				prepareFetchData();
			}
		};
		app = (BaseApplication) getActivity().getApplication();
		user = app.getCurrentUser();
		// If the activity's service is already bound, the reference is copied now rather than
		// waiting for the callback.
		if(bleService==null){
			bleService=activity.bleService;
		}
		if(bleService != null){
			bleConnected = true;
			FeederUtils.logPair(logTag,"onCreate ble isConnected "+ bleService.isConnected());
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		FeederUtils.logPair(logTag,"onCreateView  ");
		// Held false until onActivityCreated(Bundle) sets it, so prepareFetchData cannot fetch before the content
		// views exist.
		activityCreated = false;
		View root = inflater.inflate(AppResources.Layouts.comm_fragment_base, null);
		titleView=(TextView)root.findViewById(AppResources.Ids.title);
		topLayout = (RelativeLayout) root.findViewById(AppResources.Ids.topLayout);
		leftImageView = (ImageView) root.findViewById(AppResources.Ids.leftImageView);
		rightImageView = (ImageView) root.findViewById(AppResources.Ids.rightImageView);
		rightText = (TextView) root.findViewById(AppResources.Ids.rightTextView);
		contentLayout = (FrameLayout) root.findViewById(AppResources.Ids.contentLayout);
		contentLayout.setOnKeyListener(this);
		// With back enabled, the left image finishes the whole host activity, whereas
		// showBackButton rebinds it to remove only this fragment.
		if (isBackEnabled()) {
			leftImageView.setVisibility(View.VISIBLE);
			leftImageView.setImageResource(AppResources.Drawables.back);
			leftImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		} else {
			leftImageView.setVisibility(View.GONE);
		}
		rightImageView.setVisibility(View.GONE);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activityCreated = true;
		prepareFetchData();
	}

	@Override
	public void onStart() {
		super.onStart();
		FeederUtils.logPair(logTag,"onStart  ");
		visible = true;
		// onResume also sets visible but does not call prepareFetchData, so the fetch check on
		// returning to the foreground happens here.
		prepareFetchData();
	}

	@Override
	public void onResume() {
		super.onResume();
		visible = true;
		user = app.getCurrentUser();
		FeederUtils.logPair(logTag,"onResume  ");
	}

	@Override
	public void onPause() {
		super.onPause();
		FeederUtils.logPair(logTag,"onPause  ");

	}

	@Override
	public void onStop() {
		super.onStop();
		FeederUtils.logPair(logTag,"onStop  ");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FeederUtils.logPair(logTag,"onDestroyView  ");
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FeederUtils.logPair(logTag,"onDestroy  ");
		// Drops any pending fetchPending reset posted by postFetchReset.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		FeederUtils.logPair(logTag,"onHiddenChanged  "+hidden);
		// hidden maps to not visible, and the gate then calls setLoading(false) without fetching.
		visible = !hidden;
		prepareFetchData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		FeederUtils.logPair(logTag,"setUserVisibleHint  "+  isVisibleToUser);
		// This can arrive before onCreate, while activity is still null. The gate does not touch
		// activity then, because activityCreated and bleConnected are still false.
		visible = isVisibleToUser;
		prepareFetchData();
	}

	/*------------------------------------------------------------------------
	 以下是方法
	 -------------------------------------------------------------------------*/

	/** 子类可以重写该方法 ,添加广播 */
	public void onEvent(String eventName, Object eventData) {
	}
	/**子类可以重写该方法 ,刷新界面更新bleService*/
	public void updateBleData(){
		FeederUtils.logPair(logTag,"updateBleData  ");
	}
	/** 子类可以重写该方法 */
	public void fetchData() {
		FeederUtils.logPair(logTag,"fetchData  ");
	}
	/**
	 * Empty hook. The gate calls it with false whenever the fragment is not visible, and with true
	 * whenever it is visible after onActivityCreated, even if no fetch follows.
	 */
	public void setLoading(boolean start) {
		
	}
	/** Stores the guard settings and, when enabled, clears the pending-fetch flag after the delay. */
	public final void postFetchReset(boolean guardEnabled, long delayMillis) {
		fetchGuardEnabled = guardEnabled;
		fetchDelay = delayMillis;
		if (guardEnabled) {
			// Posted through this fragment's handler so onDestroy can cancel it.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					fetchPending = false;

				}
			}, delayMillis);
		}
	}

	/** 子类可以重写该方法 */
	public boolean isBackEnabled() {
		return BuildFlags.backEnabled;
	}

	/**
	 * Removes this fragment with a committed transaction. The four animations are the enter, exit,
	 * pop-enter and pop-exit resources, in that order.
	 */
	public void popFragment() {
		getFragmentManager().beginTransaction()
		.setCustomAnimations(AppResources.Anims.anim_push_left_in, AppResources.Anims.anim_push_right_out,AppResources.Anims.anim_push_right_in, AppResources.Anims.anim_push_right_out)
		.remove(this).commit();
	}

	/**
	 * Needs onCreateView to have run, since leftImageView is assigned there.
	 */
	public void showBackButton() {
		leftImageView.setVisibility(View.VISIBLE);
		leftImageView.setImageResource(AppResources.Drawables.back);
		leftImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popFragment();
			}
		});
	}
	public void setContentLayout(int id) {
		setContent(LayoutInflater.from(getActivity()).inflate(id, null));
	}
	
	/**
	 * Replaces any previous content and makes the new view fill the container. Like
	 * setContentLayout, which calls it, it needs the views from onCreateView.
	 */
	public void setContent(View content) {
		contentLayout.removeAllViews();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		contentLayout.addView(content, layoutParams);
	}
	
    public View findContentView(int id){
    	return contentLayout.findViewById(id);
    }
    /**
     * The argument goes straight to setBackgroundColor, so it must be a color value, not a
     * resource id.
     */
    public void setTopBackgroundColor(int resource){
    	topLayout.setBackgroundColor(resource);
    }
    public void setTitleRes(int res){
    	titleView.setText(getResources().getText(res));
    }
    public void setTitleText(String str){
    	titleView.setText(str);
    }
    /**
     * Takes a string resource id. The right text is made visible here because onCreateView leaves
     * it with the layout's own visibility.
     */
    public void setRightText(int res){
    	rightText.setText(res);
    	rightText.setVisibility(View.VISIBLE);
    }
    public void setRightClickListener(View.OnClickListener onClickListener){
    	rightText.setOnClickListener(onClickListener);
    }
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back is consumed and pops this fragment once, on the key's release. Other keys pass through.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			if (event.getAction() == KeyEvent.ACTION_UP) popFragment();
			return true;
		}else
		return false;
	}
}
