/*
 * Home screen showing the latest thermometer reading, a short chart of recent readings, the alarm
 * temperature and the baby avatar, with shortcuts to record, setting and purchase screens.
 * onCreate registers a local broadcast receiver and binds BLEService. The binding reports the
 * first connection state, and the receiver passes data updates and connect success or failure into
 * the view. Each reading is added to dataList, which keeps seven, recolours the digits, and then
 * refreshes updateTemperatureText and updateChart. onResume reads the stored alarm value and unit
 * again and reapplies the connection state, text and avatar. onDestroy undoes what onCreate set
 * up.
 */
package com.syravan.thermometer.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.base.HtmlActivity;
import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.util.ImageUtils;
import cn.galridor.common.util.LocaleUtils;
import cn.galridor.common.view.CircleImageView;
import cn.galridor.model.User;

import com.syravan.thermometer.AppResource.ColorRes;
import com.syravan.thermometer.AppResource.DrawableRes;
import com.syravan.thermometer.AppResource.IdRes;
import com.syravan.thermometer.AppResource.LayoutIds;
import com.syravan.thermometer.AppResource.StringIds;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.act.BabyInfoActivity;
import com.syravan.thermometer.act.RecordColdActivity;
import com.syravan.thermometer.act.RecordmedicineActivity;
import com.syravan.thermometer.act.data.TemperaturecurveActivity;
import com.syravan.thermometer.act.setting.AlarmTempActivity;
import com.syravan.thermometer.act.setting.ConnectingequipmentActivity;
import com.syravan.thermometer.base.BaseFragment;
import com.syravan.thermometer.ble.BLEService;
import com.syravan.thermometer.model.DataInfo;
import com.syravan.thermometer.ui.utils.MyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页界面
 */
public class HomeFragment extends BaseFragment implements OnClickListener {
	/**
	 * Parallel arrays rebuilt from dataList in updateChart. Index i holds the temperature and the
	 * formatted time of the same reading.
	 */
	private float[] temperatureValues;
	private String[] dateLabels;
	/**
	 * Readings received while this fragment lives, oldest first, capped at seven. As a field it
	 * outlives view recreation.
	 */
	private List<DataInfo> dataList = new ArrayList<>();
	/**
	 * Loaded once in initViews and reused in onResume for the unit label.
	 */
	private Typeface typeface;
	
	private TextView temperatureText, temperature2Text, temperature1Text, toBuyText, toBuyBgText, unitText,
			alarmTipText;// 顶部温度显示及警戒温度
	private LinearLayout medicineLayout, recordColdLayout, dataLayout, alarmTipLayout;// 用药记录，圈记记录布局及顶部跳转温度填写布局
	private CircleImageView avatarImage;// 头像
	private MyView temperatureChart;
	/**
	 * Stored in tenths of a degree Celsius. For example, 385 is shown as 38.5.
	 */
	private int alarmThermometer;// 警戒温度
	/**
	 * alarmTemperature is the display value in the chosen unit. currentTemperature is always
	 * Celsius and starts at 36.5 until a reading arrives.
	 */
	private float alarmTemperature, currentTemperature = 36.5f;// 当前体温
	
	/**
	 * Null until the service binding completes.
	 */
	public BLEService bleService = null;
	private User user;
	/**
	 * When the binding completes, gets the service through its local binder and shows whether it
	 * is already connected.
	 */
	private ServiceConnection bleConnection = new ServiceConnection() {
		/**
		 * 服务连接时候的回调
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 获得ＢＬＥ服务
			bleService = ((BLEService.LocalBinder) service).getService();
			updateConnectionState(bleService.isConnected());
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	/**
	 * Handles the actions in SessionManager's filter: a new reading, a failed connection, or a
	 * successful connection.
	 */
	private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("THERM.ACTION_DATA_UPDATED")) {
				// A data update without a DataInfo extra is ignored.
				if (intent.getSerializableExtra("THERM.EXTRA_DATA") != null) {
					DataInfo dataInfo = (DataInfo) intent.getSerializableExtra("THERM.EXTRA_DATA");
					dataList.add(dataInfo);
					// Adding an eighth reading drops the oldest one at index 0, so the chart shows
					// at most seven points.
					if (dataList.size() > 7) {
						dataList.remove(0);
					}
					currentTemperature = dataInfo.getTemperature();
					
					Resources res = getActivity().getResources();
					// Colour bands in Celsius: 38.5 and above is red, 37.5 up to 38.5 is orange,
					// below 37.5 is cyan. For example, 37.9 gives orange.
					if (currentTemperature >= 38.5) {
						temperatureText.setTextColor(res.getColor(ColorRes.red));
						temperature1Text.setTextColor(res.getColor(ColorRes.red));
						temperature2Text.setTextColor(res.getColor(ColorRes.red));
					} else if (currentTemperature >= 37.5) {
						temperatureText.setTextColor(res.getColor(ColorRes.orange));
						temperature1Text.setTextColor(res.getColor(ColorRes.orange));
						temperature2Text.setTextColor(res.getColor(ColorRes.orange));
					} else if (currentTemperature < 37.5) {
						temperatureText.setTextColor(res.getColor(ColorRes.cyan));
						temperature1Text.setTextColor(res.getColor(ColorRes.cyan));
						temperature2Text.setTextColor(res.getColor(ColorRes.cyan));
					}
					updateTemperatureText();
					updateChart();
				}
				
			} else if (action.equals("THERM.ACTION_CONNECT_FAIL")) {
				Drawable drawable = getActivity().getResources().getDrawable(DrawableRes.link_notconnected);
				// In demo mode the link icon is left as it is.
				if (!isDemoMode()) {
					rightIcon.setImageDrawable(drawable);
				}
				// When disconnected, the data layout replaces the chart and the buy prompts may
				// appear.
				updateConnectionState(false);
				
			} else if (action.equals("THERM.ACTION_CONNECT_SUCCESS")) {
				Drawable drawable = getActivity().getResources().getDrawable(DrawableRes.link_connected);
				if (!isDemoMode()) {
					rightIcon.setImageDrawable(drawable);
				}
				updateConnectionState(true);
			}
		}
	};
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(LayoutIds.temp_home);
        setTitleText(StringIds.temp_app_name);
        initViews(view);
        return view;
    }

	/**
	 * The receiver and binding are set up before any view exists and are released in onDestroy.
	 * Their callbacks use views that are only assigned in initViews.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent serviceIntent = new Intent(getActivity(), BLEService.class);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bleReceiver, SessionManager.makeGattUpdateIntentFilter());
		getActivity().bindService(serviceIntent, bleConnection, Context.BIND_AUTO_CREATE);

	}
    
	public void initViews(View view) {
		SessionManager.log("init ");
		// Shows a toast when BLE is unsupported, or asks the user to turn Bluetooth on.
		checkBluetooth();
		// updateAvatar needs this user's id, so the user must be read before the avatar is loaded
		// below.
		user = ((BaseApplication) getActivity().getApplication()).getCurrentUser();
		alarmTipLayout = (LinearLayout) view.findViewById(IdRes.alarm_tip_rl);
		alarmTipLayout.setOnClickListener(this);
		// Outside demo mode the icon starts as not connected and opens the equipment connection
		// screen when tapped.
		if (!isDemoMode()) {
			rightIcon.setImageResource(DrawableRes.link_notconnected);
			rightIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(getActivity(), ConnectingequipmentActivity.class);
					startActivity(intent);
				}
			});
		}
		rightIcon.setVisibility(View.VISIBLE);
		alarmTipText = (TextView) view.findViewById(IdRes.alarm_tip);
		avatarImage = (CircleImageView) view.findViewById(IdRes.ico_civ);
		avatarImage.setOnClickListener(this);
		updateAvatar();
		// A stored 0 counts as unset and is replaced by the default. This text has no unit symbol,
		// and onResume rewrites it with one.
		alarmThermometer = SessionManager.getIntPreference(getActivity(), "alarm_thermometer");
		if (alarmThermometer == 0) {
			alarmThermometer = SessionManager.DEFAULT_ALARM_THERMOMETER;
		}
		alarmTemperature = alarmThermometer / 10.0f;
		alarmTipText.setText(String.valueOf(alarmTemperature));
		temperatureChart = (MyView) view.findViewById(IdRes.myview);
		toBuyText = (TextView) view.findViewById(IdRes.tv_to_buy);
		toBuyBgText = (TextView) view.findViewById(IdRes.tv_to_buy_bg);
		temperatureText = (TextView) view.findViewById(IdRes.temperature_txt);
		temperature2Text = (TextView) view.findViewById(IdRes.temperature2_txt);
		unitText = (TextView) view.findViewById(IdRes.c);
		temperature1Text = (TextView) view.findViewById(IdRes.temperature1_txt);
		medicineLayout = (LinearLayout) view.findViewById(IdRes.medicine_rl);
		recordColdLayout = (LinearLayout) view.findViewById(IdRes.lengfu_rl);
		dataLayout = (LinearLayout) view.findViewById(IdRes.ll_data);
		medicineLayout.setOnClickListener(this);
		recordColdLayout.setOnClickListener(this);
		temperatureText.setOnClickListener(this);
		temperature2Text.setOnClickListener(this);
		toBuyText.setOnClickListener(this);
		// The shared custom font is applied to both halves of the large reading, and in onResume
		// to the unit label.
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/font.ttf");// 字体
		temperatureText.setTypeface(typeface);
		temperature2Text.setTypeface(typeface);
		// Draws whatever dataList holds, so a rebuilt view redraws earlier readings.
		updateChart();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		SessionManager.log("onDestroyView ");
	}
    
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        Intent intent = null;
        if (vId == IdRes.medicine_rl) {// 用药记录
			intent = new Intent(getActivity(), RecordmedicineActivity.class);
        } else if (vId == IdRes.lengfu_rl) {// 圈记记录
			intent = new Intent(getActivity(), RecordColdActivity.class);
        } else if (vId == IdRes.alarm_tip_rl) {// 修改警报温度
			intent = new Intent(getActivity(), AlarmTempActivity.class);
        } else if (vId == IdRes.temperature_txt || vId == IdRes.temperature2_txt) {// 体温曲线
			intent = new Intent(getActivity(), TemperaturecurveActivity.class);
        } else if (vId == IdRes.ico_civ) {// 头像
			intent = new Intent(getActivity(), BabyInfoActivity.class);
		} else if (vId == IdRes.tv_to_buy) {
			// 跳转至购买页面
			intent = new Intent(getActivity(), HtmlActivity.class);
			// The purchase page opens in HtmlActivity, which takes the page title and address as
			// extras.
			intent.putExtra("title", "体温计购买");
			intent.putExtra("url", "https://shop.example/Documents/Common/Web/shopProduct/temp-shop.html");
        }
		// An id with no branch above leaves intent null, and nothing is started.
		if (intent == null) {
        	return;
        }
		startActivity(intent);
	}
	
	/**
	 * Connected: the chart replaces the data layout. Disconnected: the data layout is shown, and
	 * the buy prompts appear only outside demo mode with a Chinese locale. Nothing here hides the
	 * prompts again once they are shown.
	 */
	private void updateConnectionState(boolean isConnected) {
		if (isConnected) {
			dataLayout.setVisibility(View.GONE);
			temperatureChart.setVisibility(View.VISIBLE);
		} else {
			dataLayout.setVisibility(View.VISIBLE);
			temperatureChart.setVisibility(View.GONE);
			if (!isDemoMode() && LocaleUtils.isChineseLocale(getActivity())) {
				toBuyText.setVisibility(View.VISIBLE);
				toBuyBgText.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Rebuilds both arrays from dataList on each call. With no readings, both arrays are empty.
	 */
	private void updateChart() {
		temperatureValues = new float[dataList.size()];
		dateLabels = new String[dataList.size()];
		for (int i = 0; i < dataList.size(); i++) {
			temperatureValues[i] = dataList.get(i).getTemperature();
			dateLabels[i] = SessionManager.formatTime(SessionManager.TIME_PATTERN, dataList.get(i).getTime());
		}
		temperatureChart.setDate(temperatureValues, dateLabels);
	}
    
	@Override
	public void onResume() {
		super.onResume();
		// The state comes from SessionManager's static flag, not from bleService. Only the
		// connected icon is set here. The not-connected icon comes from initViews or the failure
		// broadcast.
		if (SessionManager.isConnected) {//已连接
			Drawable drawable = getActivity().getResources().getDrawable(DrawableRes.link_connected);
			if (!isDemoMode()) {
				rightIcon.setImageDrawable(drawable);
			}
		}
		updateConnectionState(SessionManager.isConnected);
		alarmThermometer = SessionManager.getIntPreference(getActivity(), "alarm_thermometer");
		if (alarmThermometer == 0) {
			alarmThermometer = SessionManager.DEFAULT_ALARM_THERMOMETER;
		}
		// A unit value of 0 means Celsius and 1 means Fahrenheit. Any other value leaves the alarm
		// text and unit label as they were.
		int tempType = SessionManager.getIntPreference(getActivity(), "temperature_unit");
		if (tempType == 0) {
			alarmTemperature = alarmThermometer / 10.0f;
			alarmTipText.setText(alarmTemperature + "\u2103");
			unitText.setText("\u2103");
			unitText.setTypeface(typeface);
			unitText.setTextSize(40);
		} else if (tempType == 1) {
			alarmTemperature = alarmThermometer / 10.0f;
			// For example, an alarm of 38.5 becomes 38.5 × 1.8 + 32 = 101.3 in Fahrenheit.
			alarmTemperature = SessionManager.formatFloat(alarmTemperature * 1.8f + 32);
			alarmTipText.setText(alarmTemperature + "\u2109");
			unitText.setText("\u2109");
			unitText.setTypeface(typeface);
			// The Fahrenheit symbol uses a smaller text size (25) than the Celsius symbol (40).
			unitText.setTextSize(25);
		}
		updateTemperatureText();
		updateAvatar();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		SessionManager.log("onDestroy ");
		// Unregistering and unbinding are wrapped so that any exception is silently ignored.
		try {
			if (bleReceiver != null)
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bleReceiver);
			if (bleConnection != null)
				getActivity().unbindService(bleConnection);
		} catch (Exception e) {
		}
	}

	/**
	 * 更新当前温度
	 */
	private void updateTemperatureText() {
		// Splits the reading's string into the whole part and one decimal digit, shown in two
		// TextViews. In Celsius, "36.5" gives "36" and "5". In Fahrenheit, "97.7" gives "97" and
		// "7", a five-character value below 100 such as "97.25" gives "97" and "5", and "100.4"
		// gives "100" and "4". Other shapes leave the text unchanged. A string too short for its
		// substring throws, and the exception is caught and printed.
		int temp_type = SessionManager.getIntPreference(getActivity(), "temperature_unit");
		try {
			if (temp_type == 0) {
				String temp = String.valueOf(currentTemperature);
				temperatureText.setText(temp.substring(0, 2));
				temperature2Text.setText(temp.substring(3, 4));
			} else if (temp_type == 1) {
				float temp_f = SessionManager.formatFloat(1.8f * currentTemperature + 32);
				String temp = String.valueOf(temp_f);
				if (temp.length() <= 4 && temp_f < 100) {
					temperatureText.setText(temp.substring(0, 2));
					temperature2Text.setText(temp.substring(3, 4));
				} else if (temp.length() == 5 && temp_f < 100) {
					temperatureText.setText(temp.substring(0, 2));
					temperature2Text.setText(temp.substring(4, 5));
				} else if (temp.length() == 5 && temp_f >= 100) {
					temperatureText.setText(temp.substring(0, 3));
					temperature2Text.setText(temp.substring(4, 5));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新头像
	 */
	private void updateAvatar() {
		// Loads the avatar saved under this user's id, and falls back to the default baby image
		// when none is found.
		Drawable headPortraitDrawable = ImageUtils.loadDrawable(getActivity(), "Galridor", "head_portrait_" + user.getId());
		if (headPortraitDrawable != null) {
			avatarImage.setImageDrawable(headPortraitDrawable);
		} else {
			avatarImage.setImageResource(DrawableRes.baby_def);
		}
	}
	
	/**
	 * 检查蓝牙可用性
	 */
	private void checkBluetooth() {
		// Without BLE support, only a toast is shown. Otherwise, if Bluetooth is off, the user is
		// asked to enable it.
		if (!BluetoothUtil.isBluetoothLeSupported(getActivity())) {
			Toast.makeText(getActivity(), StringIds.ble_not_support, Toast.LENGTH_LONG).show();
			return;
		} else {
			if (!BluetoothUtil.isBluetoothEnabled(getActivity())) {
				BluetoothUtil.requestEnableBluetooth(getActivity());
			}
		}
	}
}
