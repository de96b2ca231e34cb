/*
 * Shows a diaper sensor card with three figures: DeviceState.wetSeconds shown in minutes, a rate
 * percentage from a bound BLEService, and today's record count from an asynchronous
 * DiaperRecordDao query. onCreate casts the parent to EquipmentFragment, starts and binds the
 * service, and registers a local receiver; onDestroy undoes both. Connection broadcasts switch the
 * icons and expand or collapse item 1 of the parent, and alarm and diaper-change broadcasts
 * refresh the figures. loadData syncs the connection state and rate from the bound service, and
 * onResume refreshes the minutes and the count.
 */
package cn.galridor.geesuper.fragment;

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
import android.widget.ImageView;
import android.widget.TextView;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.util.DebouncedClickListener;
import cn.galridor.geesuper.R;
import cn.galridor.model.User;

import com.galridor.xuxucorelib.DeviceState;
import com.galridor.xuxucorelib.db.DiaperRecordDao;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.act.MainActivity;
import com.veltedor.diapersapp.act.MainBroadcastReceiver;
import com.veltedor.diapersapp.act.setting.ConnectActivity;
import com.veltedor.diapersapp.ble.BLEService;

import java.text.MessageFormat;
import java.util.List;

/**
 * Diaper sensor card. Connection state switches icons and sets item 1 of the EquipmentFragment
 * held from getParentFragment().
 */
public class XuxukouFragment extends BaseSubFragment implements View.OnClickListener {
    /**
     * Assigned in onCreate; setConnected and onClick call into it.
     */
    private EquipmentFragment equipmentFragment;
    private ImageView bleImage;
    private ImageView bgImage;
    private TextView sufferTv;
    private TextView redTv;
    private TextView xuxuTv;
    private ImageView leftImage;
    private ImageView middleImage;
    private ImageView rightImage;
    private String logTag = "super_xuxukou";
    /**
     * Null until onServiceConnected runs; loadData and showRedPercent check it.
     */
    public BLEService bleService;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName comp, IBinder service) {
            bleService = ((BLEService.LocalBinder) service).getService();
            // loadData calls setConnected, which needs the card's views, so it runs here only once
            // activityCreated is set.
            if (activityCreated) {
                loadData();
            }
        }

        // bleService keeps its last value after a disconnect.
        @Override
        public void onServiceDisconnected(ComponentName comp) {
        }
    };


    /**
     * Called from the receiver and from loadData. Connected picks the "_f" drawables, otherwise
     * the plain ones are used.
     */
    private void setConnected(boolean connected) {
        if (connected) {
            bleImage.setImageResource(R.drawable.galridor_equipment_bluetooth_f);
            bgImage.setImageResource(R.drawable.galridor_equipment_xuxukou_f);
            leftImage.setImageResource(R.drawable.galridor_equipment_time_f);
            middleImage.setImageResource(R.drawable.galridor_equipment_probability_f);
            rightImage.setImageResource(R.drawable.galridor_equipment_pee_f);
        } else {
            bleImage.setImageResource(R.drawable.galridor_equipment_bluetooth);
            bgImage.setImageResource(R.drawable.galridor_equipment_xuxukou);
            leftImage.setImageResource(R.drawable.galridor_equipment_time);
            middleImage.setImageResource(R.drawable.galridor_equipment_probability);
            rightImage.setImageResource(R.drawable.galridor_equipment_pee);
        }

        equipmentFragment.setItemExpanded(1, connected);
    }

    private void showXuxuCount() {
        // Both bounds come from the same timestamp, so the query covers the current day as
        // AppUtils computes it.
        long current = System.currentTimeMillis();
        long dayStart = AppUtils.getDayStart(current);
        long dayEnd = AppUtils.getDayEnd(current);
        User user = BaseApplication.getInstance().getCurrentUser();
        Log.d(logTag, "updateXuxuNum user " + user.getId());
        // The third argument, -1, is passed as it stands. The count arrives later in onResult,
        // which sets xuxuTv whenever the callback runs.
        DiaperRecordDao.getInstance(getActivity())
                .queryRecords(dayStart, dayEnd, -1, user.getId(),
                        new DiaperRecordDao.QueryCallback() {
                            @Override
                            public void onResult(Object obj) {
                                // The result is cast to a List, and only its size is used.
                                List<?> recordList = (List<?>) obj;
                                // The count goes in as a string so MessageFormat adds no locale
                                // grouping to large numbers.
                                xuxuTv.setText(MessageFormat.format(getActivity().getString(R.string.some_times), "" + recordList.size()));
                            }
                        });
    }

    /**
     * Converts seconds to whole minutes. For example 7260 gives 121, shown as
     * "120+"; 7200 gives "120"; 0 gives "0". Integer division truncates toward zero, so -90 gives
     * "-1".
     */
    private String minutesText(int seconds) {
        // Values from 1 to 59 seconds give 0 minutes and fall to the last branch, so 30 gives "1".
        // Exactly 60 gives "1" through the middle branch.
        int minutes = seconds / 60;
        String sufferText;
        if (minutes > 120) {
            sufferText = "120+";
        } else if (seconds <= 0 || seconds >= 60) {
            sufferText = minutes + "";
        } else {
            // less than a minute is shown as 1
            sufferText = 1 + "";
        }
        return sufferText;
    }

    /**
     * rateInfo is read from a public field of the service, and the value of getRate is shown with
     * a "%" suffix.
     */
    private void showRedPercent() {
        // While the service is not bound yet or rateInfo is null the previous percentage stays on screen.
        if (bleService != null && bleService.rateInfo != null) {
            redTv.setText(bleService.rateInfo.getRate() + "%");
        }
    }

    private void showSufferTime() {
        // Read from static state in DeviceState, not from the bound service.
        int suffer = DeviceState.wetSeconds;
        // For 90 seconds, minutesText gives "1", and some_min receives that text as its first
        // argument.
        String mins = minutesText(suffer);
        sufferTv.setText(MessageFormat.format(getActivity().getString(R.string.some_min), mins));
    }

    /**
     * Actions outside these four are ignored. An alarm refreshes the minutes and today's count; a
     * diaper change refreshes the rate and the minutes.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "XUXUKOU.ACTION_CONNECT_SUCCESS":
                    setConnected(true);
                    break;
                case "XUXUKOU.ACTION_CONNECT_FAIL":
                    setConnected(false);
                    break;
                case "XUXUKOU.ACTION_ALARM_TIP":
                    Log.d(logTag, "ACTION_ALARM_TIP");
                    showSufferTime();
                    showXuxuCount();
                    break;
                case "XUXUKOU.ACTION_CHANGE_DIAPER":
                    Log.d(logTag, "ACTION_CHANGE_DIAPER");
                    showRedPercent();
                    showSufferTime();
                    break;
            }
        }
    };

    private void registerMainReceiver() {
        // setActivity runs before registerReceiver so the singleton holds the current activity
        // when it registers, on every resume.
        MainBroadcastReceiver.getInstance().setActivity(getActivity());
        MainBroadcastReceiver.getInstance().registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.xuxukou_content, null);
        bleImage = view.findViewById(R.id.iv_ble);
        bgImage = view.findViewById(R.id.bgImageView);
        sufferTv = view.findViewById(R.id.suffer_tv);
        redTv = view.findViewById(R.id.red_tv);
        xuxuTv = view.findViewById(R.id.xuxu_tv);
        leftImage = view.findViewById(R.id.left_iv);
        middleImage = view.findViewById(R.id.middle_iv);
        rightImage = view.findViewById(R.id.right_iv);

        // Only the Bluetooth icon goes to onClick; a tap elsewhere on the card opens MainActivity.
        bleImage.setOnClickListener(new DebouncedClickListener(this));
        view.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        }));
        return view;
    }

    /**
     * Request code 1, sent from onClick, comes back here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed on to getParentFragment() as well as to the base class.
        getParentFragment().onActivityResult(requestCode, resultCode, data);

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        // Throws ClassCastException unless getParentFragment() is an EquipmentFragment.
        equipmentFragment = (EquipmentFragment) getParentFragment();

        Intent gattServiceIntent = new Intent(getActivity(), BLEService.class);
        // Starting the service as well as binding it keeps it running after onDestroy unbinds.
        getActivity().startService(gattServiceIntent);
        getActivity().bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        //注册自定义广播
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, AppUtils.makeGattUpdateIntentFilter());
    }

    /**
     * LocalBroadcastManager does not replay earlier broadcasts, so the connection state is read
     * from the service directly here rather than waiting for the next connect broadcast.
     */
    @Override
    public void loadData() {
        super.loadData();
        if (bleService != null) {
            setConnected(bleService.isConnected());
            showRedPercent();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        Log.d(logTag, "onDestroyView");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_ble:
                // Children are paused before ConnectActivity opens with request code 1.
                equipmentFragment.pauseChildren();
                Intent intent = new Intent(getActivity(), ConnectActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * The minutes and count are refreshed on each resume; the rate waits for loadData or a
     * diaper-change broadcast.
     */
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
        registerMainReceiver();

        showSufferTime();
        showXuxuCount();
    }

    /**
     * Undoes the registration and binding done in onCreate, so getActivity must still return the
     * host here.
     */
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
        }
    }
}
