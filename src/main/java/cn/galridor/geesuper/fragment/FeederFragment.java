/*
 * Drives a feeder card. onCreate starts and binds BLEService and registers statusReceiver for
 * local broadcasts. Each broadcast action is routed to a view update that reads static state from
 * BleStatusHandler or stored preferences through FeederUtils. Connection state comes from loadData
 * once bleService is bound, and from the connect success and fail broadcasts; both paths end in
 * setConnectionState, which also toggles item 0 of the parent EquipmentFragment. onResume
 * re-registers MainBroadcastReceiver and refreshes warm status, temperature setting and notice
 * time, and onDestroy releases the receiver and the binding taken in onCreate.
 */
package cn.galridor.geesuper.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galridor.common.util.DebouncedClickListener;
import cn.galridor.geesuper.R;

import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.act.MainActivity;
import com.syravan.feeder.act.MainBroadcastReceiver;
import com.syravan.feeder.act.setting.ConnecActivity;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.ble.BleStatusHandler;

import java.text.MessageFormat;

public class FeederFragment extends BaseSubFragment implements View.OnClickListener {

    /**
     * Tag for the lifecycle log lines written in onDestroyView and onDestroy.
     */
    private String logTag = "super_feeder";

    private FrameLayout rootLayout;
    private ImageView bleIcon;
    private TextView feederTempTv;
    private TextView tempFTv;
    private TextView warmTv;
    private TextView noticeTv;
    private ImageView bottleImage;
    private ImageView leftImage;
    private ImageView middleImage;
    private ImageView rightImage;

    /**
     * Bound service instance, set in serviceConnection.onServiceConnected. It is null before that,
     * which is why loadData checks it.
     */
    public BLEService bleService;

    private RelativeLayout bottleLayout;
    private ObjectAnimator rotationAnimator;
    /**
     * Angle the bottle was last animated to, starting at 0. It is the start value of the next
     * rotation and the base for the 10 degree change threshold.
     */
    private int lastAngle;

    private EquipmentFragment equipmentFragment;

    /**
     * Swaps every icon and background between the active and inactive set and toggles item 0 of
     * equipmentFragment. equipmentFragment must already be assigned in onCreate(Bundle).
     */
    private void setConnectionState(boolean connected) {
        if (connected) {
            bleIcon.setImageResource(R.drawable.galridor_equipment_bluetooth_f);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.mainColor));
            bottleImage.setImageResource(R.drawable.bottle_bg);
            leftImage.setImageResource(R.drawable.galridor_equipment_temperature_f);
            middleImage.setImageResource(R.drawable.galridor_equipment_heating_f);
            rightImage.setImageResource(R.drawable.galridor_equipment_remind_f);
        } else {
            bleIcon.setImageResource(R.drawable.galridor_equipment_bluetooth);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            bottleImage.setImageResource(R.drawable.galridor_equipment_feeder);
            leftImage.setImageResource(R.drawable.galridor_equipment_temperature);
            middleImage.setImageResource(R.drawable.galridor_equipment_heating);
            rightImage.setImageResource(R.drawable.galridor_equipment_remind);
        }
        equipmentFragment.setItemExpanded(0, connected);
    }

    /**
     * Rotates bottleLayout from lastAngle to BleStatusHandler.angle at a constant speed of 180
     * degrees per second. Example: lastAngle 30 and angle 120 give diff 90 and a 500 ms animation.
     * A change of under 10 degrees to an angle other than 0, 90 or 180, such as 30 to 37, is
     * skipped and lastAngle stays 30. Small steps therefore add up until the total change reaches
     * 10 degrees.
     */
    private void rotateBottle() {
        int diff = Math.abs(BleStatusHandler.angle - lastAngle);
        // Animate only for the key angles or changes of at least 10 degrees
        if (BleStatusHandler.angle == 0 || BleStatusHandler.angle == 90 || BleStatusHandler.angle == 180 || diff >= 10) {
            // end() jumps a running rotation to its final value, which equals lastAngle. The new
            // animation therefore starts where the view already is, and two animators never drive
            // the rotation property at once.
            if (rotationAnimator != null && rotationAnimator.isRunning()) {
                rotationAnimator.end();
            }
            rotationAnimator = ObjectAnimator.ofFloat(bottleLayout, "rotation", 0F + lastAngle, BleStatusHandler.angle);
            // A repeated key angle gives diff 0 and a duration of 0 ms, so the view is set in one
            // step.
            rotationAnimator.setDuration((long) ((diff / 180.0f) * 1000));
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                }
            });
            rotationAnimator.start();
            // Updated only when an animation starts, so a skipped change does not move the
            // threshold base.
            lastAngle = BleStatusHandler.angle;
        }
    }

    /**
     * Shows R.string.warming only for warmStatus 1; any other value shows R.string.coding.
     */
    private void updateWarmStatus() {
        int warmStatus = BleStatusHandler.warmStatus;
        int resid;
        if (warmStatus == 1) {
            resid = R.string.warming;
        } else {
            resid = R.string.coding;
        }
        warmTv.setText(resid);
    }

    /**
     * Picks which stored temperature setting to show. It reads WARM_FEED_TEMP_F when the ROM check
     * passes and workStatus is 1, and WARM_TEMP_F in every other case. The stored value is divided
     * by 10 with integer division, so 375 shows as 37℃.
     */
    private void updateTempF() {
        int tempF = 0;
        if (FeederUtils.isRomAtLeast400(getActivity())) {
            int workStatus = BleStatusHandler.workStatus;
            if (workStatus == 1) {
                tempF = FeederUtils.getIntPref(getActivity(), "WARM_FEED_TEMP_F");
                tempFTv.setText(tempF / 10 + "℃");
            } else {
                tempF = FeederUtils.getIntPref(getActivity(), "WARM_TEMP_F");
                tempFTv.setText(tempF / 10 + "℃");
            }
        } else {
            tempF = FeederUtils.getIntPref(getActivity(), "WARM_TEMP_F");
            tempFTv.setText(tempF / 10 + "℃");
        }
    }

    /**
     * A stored notice time of 0 shows the half-hour text. Any other value is inserted into the
     * some_hour pattern; for example, 2 fills the placeholder with "2".
     */
    private void updateNoticeTime() {
        int noticeTime = FeederUtils.getIntPref(getActivity(), "NOTICE_TIME");
        if (noticeTime == 0) {
            noticeTv.setText(R.string.half_hour);
        } else {
            // The number is passed as a String, so MessageFormat inserts it as is rather than
            // applying locale number formatting to it.
            String time = MessageFormat.format(getActivity().getString(R.string.some_hour), noticeTime + "");
            noticeTv.setText(time);
        }
    }

    /**
     * Points the shared MainBroadcastReceiver at the current activity and registers it. onResume
     * calls this each time the fragment resumes.
     */
    private void initBroadcastReceiver() {
        MainBroadcastReceiver.getInstance().setActivity(getActivity());
        MainBroadcastReceiver.getInstance().register();
    }

    /**
     * Local broadcast receiver registered in onCreate with FeederUtils.createStatusFilter().
     * LocalBroadcastManager delivers on the main thread, so each branch updates views directly. A
     * null action is ignored, and unmatched actions do nothing.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "FEEDER.ACTION_CONNECT_FAIL":
                    setConnectionState(false);
                    break;
                case "FEEDER.ACTION_CONNECT_SUCCESS":
                    setConnectionState(true);
                    break;
                case "FEEDER.ACTION_ANGLE_COMING":
                    rotateBottle();
                    break;
                // A work status change falls through to updateTempF because workStatus decides
                // which preference that method reads.
                case "FEEDER.ACTION_WORK_STATUS":
                case "FEEDER.ACTION_TEMP_F_COMING":
                    updateTempF();
                    break;
                case "FEEDER.ACTION_WARM_STATUS":
                    updateWarmStatus();
                    break;
                case "FEEDER.ACTION_TEMP_COMING":
                    String content = intent.getStringExtra("content");
                    // The content extra is divided by 10 with integer division, so "455" becomes
                    // 45 and shows 45℃. Values below 20 show "<20℃" and values above 80 show
                    // ">80℃", so 20 and 80 themselves are shown as numbers. Missing or non-numeric
                    // content makes parseInt throw NumberFormatException.
                    int temperature = Integer.parseInt(content) / 10;
                    if (temperature < 20) {
                        feederTempTv.setText("<20℃");
                    } else if (temperature > 80) {
                        feederTempTv.setText(">80℃");
                    } else
                        feederTempTv.setText(temperature + "℃");
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against container.
        View view = inflater.inflate(R.layout.feeder_content, null);
        rootLayout = (FrameLayout) view.findViewById(R.id.layout);
        bottleLayout = (RelativeLayout) view.findViewById(R.id.bottlelayout);

        bleIcon = (ImageView) view.findViewById(R.id.iv_ble);
        bottleImage = (ImageView) view.findViewById(R.id.bottleImageView);
        feederTempTv = (TextView) view.findViewById(R.id.feeder_temp_tv);
        tempFTv = (TextView) view.findViewById(R.id.tempf_tv);
        warmTv = (TextView) view.findViewById(R.id.warm_tv);
        noticeTv = (TextView) view.findViewById(R.id.notice_tv);
        leftImage = (ImageView) view.findViewById(R.id.left_iv);
        middleImage = (ImageView) view.findViewById(R.id.middle_iv);
        rightImage = (ImageView) view.findViewById(R.id.right_iv);

        // The icon click goes to this fragment's onClick, and clicks on the rest of the view open
        // MainActivity. Both go through DebouncedClickListener.
        bleIcon.setOnClickListener(new DebouncedClickListener(this));
        view.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
            }
        }));
        return view;
    }

    /**
     * Passes every result on to the parent fragment after the default handling. EquipmentFragment
     * thus sees the result of ConnecActivity, which is started with request code 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getParentFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent must be an EquipmentFragment or this cast throws; setConnectionState depends
        // on this field.
        equipmentFragment = (EquipmentFragment) getParentFragment();

        // Started as well as bound, so the service keeps running after the unbind in onDestroy().
        Intent deviceService = new Intent(getActivity(), BLEService.class);
        getActivity().startService(deviceService);
        getActivity().bindService(deviceService, serviceConnection, Context.BIND_AUTO_CREATE);
        // Registered here and unregistered in onDestroy(), so broadcasts keep arriving across onResume() calls.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, FeederUtils.createStatusFilter());
    }

    @Override
    public void loadData() {
        super.loadData();
        // bleService stays null until onServiceConnected. That callback calls loadData again when
        // the card's views exist (activityCreated).
        if (bleService != null)
            setConnectionState(bleService.isConnected());
    }

    /**
     * Only logs. The receiver and the service binding stay in place until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(logTag, "onDestroyView");
    }

    /**
     * onServiceConnected stores the service and calls loadData only when activityCreated is set.
     * onServiceDisconnected leaves bleService as it was.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            bleService = ((BLEService.LocalBinder) iBinder).getService();
            if (activityCreated) {
                loadData();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Only R.id.iv_ble is handled. The parent's children are paused before ConnecActivity is
     * started with request code 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ble:
                EquipmentFragment fragment = (EquipmentFragment) this.getParentFragment();
                fragment.pauseChildren();
                Intent intent = new Intent(getActivity(), ConnecActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Warm status, temperature and notice time are refreshed on every onResume(). Connection state
        // comes only from loadData and the connect broadcasts.
        initBroadcastReceiver();
        updateWarmStatus();
        updateTempF();
        updateNoticeTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
        // Releases what onCreate took, in reverse order: the local receiver first, then the
        // service binding.
        if (statusReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        }
        if (serviceConnection != null)
            getActivity().unbindService(serviceConnection);
    }
}
