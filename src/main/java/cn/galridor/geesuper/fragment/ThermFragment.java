/*
 * Shows a thermometer card with three kinds of data: the live temperature from a bound BLEService,
 * the alarm threshold from preferences, and counts of the current user's cold and medication
 * records. onCreate casts the parent to EquipmentFragment, starts and binds the service, and
 * registers a local broadcast receiver; onDestroy unregisters the receiver and unbinds. Broadcasts
 * switch the card's connected look and push new temperature readings, while loadData reads the
 * temperature from the service once it is bound. onResume registers the MainBroadcastReceiver
 * singleton and re-reads the threshold and record counts each time the card comes back.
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

import cn.galridor.common.user.UserManager;
import cn.galridor.common.util.DebouncedClickListener;
import cn.galridor.geesuper.R;

import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.act.MainActivity;
import com.syravan.thermometer.act.MainBroadcastReceiver;
import com.syravan.thermometer.act.setting.ConnectingequipmentActivity;
import com.syravan.thermometer.ble.BLEService;
import com.syravan.thermometer.db.RecordDao;
import com.syravan.thermometer.model.DataInfo;

import java.text.MessageFormat;

/**
 * Thermometer card. Connection state switches every icon between its plain and "_f" drawable and
 * sets item 2 of the EquipmentFragment held from getParentFragment().
 */
public class ThermFragment extends BaseSubFragment implements View.OnClickListener {

    /**
     * Assigned in onCreate before the receiver that calls setConnected is registered.
     */
    private EquipmentFragment equipmentFragment;
    private ImageView bleImage;
    private ImageView bgImage;
    private TextView tempTv;
    private TextView alarmTv;
    private TextView coldTv;
    private TextView medicTv;
    private ImageView leftImage;
    private ImageView middleImage;
    private ImageView rightImage;
    private String logTag = "super_therm";
    /**
     * Null until onServiceConnected runs. It is public, and loadData checks it before reading the
     * temperature.
     */
    public BLEService bleService;

    /**
     * Bound in onCreate and unbound in onDestroy through this same instance, which unbindService
     * needs in order to match the binding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName comp, IBinder service) {
            bleService = ((BLEService.LocalBinder) service).getService();
            // The same service reference is also given to the MainBroadcastReceiver singleton.
            MainBroadcastReceiver.getInstance().setBleService(bleService);

            // loadData skips the temperature while bleService is null, so a card whose views were
            // created before the bind finished is filled in here.
            if (activityCreated) {
                loadData();
            }
        }

        // bleService is not cleared here, so after a disconnect loadData keeps reading the last
        // reference it was given.
        @Override
        public void onServiceDisconnected(ComponentName comp) {
        }
    };

    /**
     * Unit 0 appends the raw float, so 36.5 shows "36.5℃". Unit 1 converts as 32 + 36.5 × 1.8 =
     * 97.7 and shows formatFloat's text followed by "℉". Any other unit value leaves the text
     * empty.
     */
    private void showTemperature(float temperature) {
        int unit = SessionManager.getIntPreference(getActivity(), "temperature_unit");
        String showText = "";
        if (unit == 0) {
            showText = temperature + "℃";
        } else if (unit == 1) {
            float fahrenheit = 32 + temperature * 1.8f;
            showText = SessionManager.formatFloat(fahrenheit) + "℉";
        }
        tempTv.setText(showText);
    }

    /**
     * Connected picks every "_f" drawable and mainColor text; disconnected picks the plain
     * drawables and gray text. Only the broadcast receiver calls this.
     */
    private void setConnected(boolean connected) {
        if (connected) {
            bleImage.setImageResource(R.drawable.galridor_equipment_bluetooth_f);
            bgImage.setImageResource(R.drawable.galridor_equipment_smarttemp_f);
            tempTv.setTextColor(getResources().getColor(R.color.mainColor));
            leftImage.setImageResource(R.drawable.galridor_equipment_callthepolice_f);
            middleImage.setImageResource(R.drawable.galridor_equipment_cold_f);
            rightImage.setImageResource(R.drawable.galridor_equipment_medication_f);
        } else {
            bleImage.setImageResource(R.drawable.galridor_equipment_bluetooth);
            bgImage.setImageResource(R.drawable.galridor_equipment_smarttemp);
            tempTv.setTextColor(getResources().getColor(R.color.gray));
            leftImage.setImageResource(R.drawable.galridor_equipment_callthepolice);
            middleImage.setImageResource(R.drawable.galridor_equipment_cold);
            rightImage.setImageResource(R.drawable.galridor_equipment_medication);
        }
        equipmentFragment.setItemExpanded(2, connected);
    }

    /**
     * The preference holds ten times the Celsius value. For example, 385 shows "38.5℃", or 32 +
     * 385 × 1.8 / 10 = 101.3 in Fahrenheit.
     */
    private void showAlarmTemperature() {
        int temp = SessionManager.getIntPreference(getActivity(), "alarm_thermometer");
        int unit = SessionManager.getIntPreference(getActivity(), "temperature_unit");

        String showText = "";
        if (unit == 0) {
            showText = temp / 10.0f + "℃";
        } else if (unit == 1) {
            // temp * 1.8f is already a float, so the division by 10 keeps the fraction instead of
            // truncating as int division would.
            float fahrenheit = 32 + temp * 1.8f / 10;
            showText = SessionManager.formatFloat(fahrenheit) + "℉";
        }
        alarmTv.setText(showText);
    }

    /**
     * The count is re-read from RecordDao on each call. UserManager.currentUser must be non-null
     * here.
     */
    private void showColdCount() {
        int size = RecordDao.getInstance(getActivity()).getColdRecords(UserManager.currentUser.getId()).size();
        // The count is passed as a string so MessageFormat inserts it as is; a number argument
        // would get locale grouping, turning 1234 into "1,234".
        coldTv.setText(MessageFormat.format(getActivity().getString(R.string.some_times), "" + size));
    }

    private void showMedicCount() {
        int size = RecordDao.getInstance(getActivity()).getMedicRecords(UserManager.currentUser.getId()).size();
        medicTv.setText(MessageFormat.format(getActivity().getString(R.string.some_times), "" + size));
    }

    /**
     * Registered on LocalBroadcastManager in onCreate with SessionManager's filter. Actions not
     * listed in the switch are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "THERM.ACTION_CONNECT_SUCCESS":
                    setConnected(true);
                    break;
                case "THERM.ACTION_CONNECT_FAIL":
                    setConnected(false);
                    break;
                case "THERM.ACTION_DATA_UPDATED":
                    // Updates that arrive without the extra leave the shown temperature unchanged.
                    if (intent.getSerializableExtra("THERM.EXTRA_DATA") != null) {
                        DataInfo data = (DataInfo) intent.getSerializableExtra("THERM.EXTRA_DATA");
                        showTemperature(data.getTemperature());
                    }
            }
        }
    };

    private void registerMainReceiver() {
        // setActivity runs before registerReceiver so the singleton is tied to getActivity() when it
        // registers.
        MainBroadcastReceiver.getInstance().setActivity(getActivity());
        MainBroadcastReceiver.getInstance().registerReceiver();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the inflater does not apply the root's layout_ attributes
        // against container. The fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.temp_content, null);
        bleImage = view.findViewById(R.id.iv_ble);
        bgImage = view.findViewById(R.id.bgImageView);
        tempTv = view.findViewById(R.id.temp_tv);
        alarmTv = view.findViewById(R.id.alarm_tv);
        coldTv = view.findViewById(R.id.cold_tv);
        medicTv = view.findViewById(R.id.medic_tv);
        leftImage = view.findViewById(R.id.left_iv);
        middleImage = view.findViewById(R.id.middle_iv);
        rightImage = view.findViewById(R.id.right_iv);

        // Only the Bluetooth icon goes to onClick; a tap anywhere else on the card opens
        // MainActivity.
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
     * Request code 2, sent from onClick, comes back here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed on to getParentFragment() as well as to the base class.
        getParentFragment().onActivityResult(requestCode, resultCode, data);

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        // Throws ClassCastException unless getParentFragment() is an EquipmentFragment. setConnected and onClick
        // depend on this field.
        equipmentFragment = (EquipmentFragment) getParentFragment();

        // Starting the service as well as binding it keeps it running after onDestroy unbinds,
        // until it is stopped by some other call.
        Intent gattServiceIntent = new Intent(getActivity(), BLEService.class);
        getActivity().startService(gattServiceIntent);
        getActivity().bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        //注册自定义广播
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, SessionManager.makeGattUpdateIntentFilter());
    }

    /**
     * Only the temperature comes from the service here; the connection look waits for a connect or
     * fail broadcast.
     */
    @Override
    public void loadData() {
        super.loadData();
        if (bleService != null) {
            showTemperature(bleService.getTemperature());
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
                // Reads the parent again instead of using equipmentFragment. pauseChildren runs
                // before ConnectingequipmentActivity opens, and the result with request code 2
                // returns through onActivityResult.
                EquipmentFragment fragment = (EquipmentFragment) getParentFragment();
                fragment.pauseChildren();
                Intent intent = new Intent(getActivity(), ConnectingequipmentActivity.class);
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }

    /**
     * The threshold, unit and counts are read fresh on each resume, so changes made while the card
     * was hidden show on return.
     */
    public void onResume() {
        super.onResume();
        registerMainReceiver();

        showAlarmTemperature();
        showColdCount();
        showMedicCount();
    }

    /**
     * Undoes the registration and binding done in onCreate. Both fields are set at construction
     * and never reassigned, so both null checks pass each time.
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
