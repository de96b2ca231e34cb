/*
 * Drives the home screen. It shows humidity and temperature from the BLE service in two gauges,
 * along with the minutes since the diaper got wet, today's record count, a rate, and a count that
 * is used in device mode "1". initViews finds the views, then registers dataUpdateReceiver with
 * LocalBroadcastManager and binds BLEService; both callbacks write into those views, and onDestroy
 * releases them. Broadcasts drive the refreshes: a data update redraws the gauges, the time and
 * the water level, and a diaper change also reloads records and rate and may use up one count.
 * queryRecords, which onResume also calls, reloads today's count and, through refreshLoveState,
 * the title, mode and icons from mainActivity.customData, while static fields on BLEService and
 * DeviceState hold the latest readings and the one-time change-tip flag.
 */
package com.veltedor.diapersapp.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.brand.BrandChecker;
import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import com.galridor.xuxucorelib.CoreSettings;
import com.galridor.xuxucorelib.DeviceState;
import com.galridor.xuxucorelib.db.DiaperRecordDao;
import com.galridor.xuxucorelib.model.DataInfo;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.BabyInfoActivity;
import com.veltedor.diapersapp.act.MainActivity;
import com.veltedor.diapersapp.act.MipcaActivityCapture;
import com.veltedor.diapersapp.act.RedbottomchancesActivity;
import com.veltedor.diapersapp.act.data.StatisticsActivity1;
import com.veltedor.diapersapp.act.setting.ConnectActivity;
import com.veltedor.diapersapp.base.BaseFragment;
import com.veltedor.diapersapp.ble.BLEService;
import com.veltedor.diapersapp.ui.TestModelActivity;
import com.veltedor.diapersapp.ui.view.CicleView;
import com.veltedor.diapersapp.ui.view.ConnectionTipDialog;
import com.veltedor.diapersapp.ui.view.LeftCicleView;
import com.veltedor.diapersapp.ui.view.RightCicleView;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

/**
 * 主界面Fragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private TextView timeTv;
    private TextView redpigRateTv;
    private LeftCicleView leftCicleView;
    private RightCicleView rightCicleView;
    private CicleView cicleView;
    private TextView xuxunumNumTv;
    private ImageView xuxuNumIv;
    private ImageView linkBtn;
    private Button testButton;
    private ImageView xuxuBtn;
    private ImageView loveBtn;
    private TextView xuxunumTv;
    private TextView loveCountTv;
    private TextView connectStateTv;
    /**
     * Holds the mode string from customData and is set in refreshLoveState. Mode "1" enables the
     * QR button and makes each diaper change use up one count.
     */
    private String deviceMode;
    /**
     * Set when the service binds. onServiceConnected and updateRate check it for null before use.
     */
    private BLEService bleService = null;
    /**
     * Always false in this class, so initViews hides the test button.
     */
    private boolean testMode = false;
    /**
     * Non-null once a change tip has been shown for the current wet period. ACTION_CHANGE_DIAPER
     * clears it.
     */
    private DialogManager askDialog;
    /**
     * Holds the dialog from showConnectDialog so that the next call can dismiss the previous one.
     */
    DialogManager confirmDialog;
    /**
     * Last count read from AppUtils.getLoveCount, shown in loveCountTv.
     */
    private int diaperCount = 0;
    /**
     * Registered in initViews and unregistered in onDestroy(). Actions that match no branch are ignored.
     */
    private BroadcastReceiver dataUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("XUXUKOU.ACTION_DATA_UPDATED")) {
                // A data broadcast without a BASE_DATA extra changes nothing.
                if (intent.getSerializableExtra("BASE_DATA") != null) {
                    DataInfo dataInfo = (DataInfo) intent.getSerializableExtra("BASE_DATA");
                    // Raw readings arrive in tenths: humidity 653 becomes 65.3 and temperature 368
                    // becomes 36.8 before they reach the gauges.
                    float humidity = dataInfo.getHumidity() / 10.0f;
                    float temperature = dataInfo.getTemperature() / 10.0f;
                    leftCicleView.setValue(humidity);
                    rightCicleView.setValue(temperature);
                    updateTimeText();
                    updateWaterLevel();
                }
            } else if (action.equals("XUXUKOU.ACTION_ALARM_TIP")) {
                // An alarm tip only re-reads today's records and the love state.
                queryRecords();
            } else if (action.equals("XUXUKOU.ACTION_CHANGE_DIAPER")) {
                // Clearing askDialog lets updateWaterLevel build a new tip for the next wet
                // period, which still needs BLEService.changeTipShown to be false.
                askDialog = null;
                updateWaterLevel();
                queryRecords();
                updateRate();
                // In mode "1", every diaper change uses up one count through consumeDiaper.
                if (deviceMode.equals("1")){
                    consumeDiaper();
                }
            } else if (action.equals("XUXUKOU.ACTION_CONNECT_FAIL")) {
                // A failed connect shows the not-connected text and the nolink icon.
                connectStateTv.setText(R.string.not_connected);
                Drawable d = getActivity().getResources().getDrawable(R.drawable.nolink_btn);
                linkBtn.setImageDrawable(d);
            } else if (action.equals("XUXUKOU.ACTION_CONNECT_SUCCESS")) {
                String firstentry = AppUtils.getStringValue(getActivity(), "firstentry");
                String ischecked = AppUtils.getStringValue(getActivity(), "ISCHECKED");
                // Shown at most once, because both flags are set to "0" right after. That also
                // stops showBootTip from offering the connect dialog later. The galridor/littleone
                // brand never gets this dialog.
                if (!BrandChecker.isBrand("galridor", "littleone") && !firstentry.equals("0") && !ischecked.equals("0")) {
                    showConfirmDialog(getActivity().getResources().getString(R.string.bluetooth_connection_tips),
                            getActivity().getResources().getString(R.string.yes),
                            getActivity().getResources().getString(R.string.no));
                    AppUtils.putString(getActivity(), "firstentry", "0");
                    AppUtils.putString(getActivity(), "ISCHECKED", "0");
                }
                // Shows the connected text and reloads the xuxu and link icons from customData.
                connectStateTv.setText(R.string.connected1);
                refreshLinkIcons();
            } else if(action.equals("XUXUKOU.ACTION_COSTOM_DATA_UPDATE")) {
                Log.w("lx", "downloaded consumer RS finish");
                // The custom data download has finished, so the title, mode, count and icons are
                // redrawn.
                refreshLoveState();
            }
        }
    };

    /**
     * Fills the views once the bound service is available. onServiceDisconnected leaves the views
     * as they are.
     */
    private ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            bleService = ((BLEService.LocalBinder) binder).getService();
            if (bleService != null) {
                // When the service is not connected, the state text and link icon show it. When it
                // is connected, refreshLoveState loads the mode-dependent count and icons.
                if (!bleService.isConnected()) {
                    connectStateTv.setText(R.string.not_connected);
                    Drawable d = getActivity().getResources().getDrawable(R.drawable.nolink_btn);
                    linkBtn.setImageDrawable(d);
                } else {
                    connectStateTv.setText(R.string.connected1);
                    refreshLoveState();
                }
            }
            if (bleService != null) {
                // The readings come from static fields on BLEService and are in tenths, as in the
                // broadcast.
                leftCicleView.setValue(BLEService.humidity/10.0F);
                rightCicleView.setValue(BLEService.temperature/10.0F);
                updateWaterLevel();
                updateRate();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化View
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setContentLayout(R.layout.xuxu_home);
        setTitleRes(R.string.home_title);

        initViews(view);

        return view;
    }

    /**
     * 弹出是否连接确认窗口
     * @param message 提示内容
     * @param positiveButton 确认按钮文字
     * @param negativeButton 取消按钮文字
     */
    private void showConnectDialog(String message, String positiveButton, String negativeButton) {
        // 隐藏之前的Dialog
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        // A new DialogHelper is made on each call. Its first button opens ConnectActivity, and its
        // second has an empty handler.
        confirmDialog = new DialogHelper();
        confirmDialog.showHintDialog(getActivity(), R.drawable.ask, message, negativeButton, positiveButton);
        confirmDialog.setButtonListener(new DialogManager.DialogButtonListener() {

            @Override
            public void onSecondButtonClick(View v) {
            }

            @Override
            public void onFirstButtonClick(View v) {
                // Dialog确认按钮点击回调
                Intent intent = new Intent(getActivity(), ConnectActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 判断蓝牙是否正常工作
     */
    private void checkBluetooth(){
        // Without BLE support the user only gets a toast. With support but Bluetooth off, enabling
        // is requested. Either way, the rest of initViews still runs.
        if(!BluetoothUtil.isBluetoothLeSupported(getActivity())){
            Toast.makeText(getActivity(), R.string.ble_not_support, Toast.LENGTH_LONG).show();
            return;
        } else if (!BluetoothUtil.isBluetoothEnabled(getActivity())){
            BluetoothUtil.requestEnableBluetooth(getActivity());
        }
    }

    /**
     * 显示是否连接提醒
     */
    private void showBootTip() {
        String firstentry = AppUtils.getStringValue(getActivity(), "firstentry");
        String ischecked = AppUtils.getStringValue(getActivity(), "ISCHECKED");
        // The dialog appears on each initViews while neither flag is "0". For example, firstentry
        // "1" with ISCHECKED "0" shows nothing.
        if (!firstentry.equals("0") && !ischecked.equals("0")) {
            showConnectDialog(getActivity().getResources().getString(R.string.boot_tip),
                    getActivity().getResources().getString(R.string.ok),
                    getActivity().getResources().getString(R.string.cancel));
        }
    }

    /**
     * activity result加载方法
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 comes from the love button's scan screen. The stored count is reloaded
        // whatever resultCode is, so after a cancelled scan the unchanged count is redrawn.
        if(requestCode == 100){
            diaperCount = AppUtils.getLoveCount(getActivity());
            loveCountTv.setText(getActivity().getResources().getString(R.string.can_count) + diaperCount + getActivity().getResources().getString(R.string.can_unit));
        }
    }

    /**
     * 加载控件
     * @param view 布局View
     */
    public void initViews(View view) {
        // The Bluetooth check comes first, but its outcome does not stop view setup.
        checkBluetooth();
        connectStateTv = (TextView) view.findViewById(R.id.connect_state_tv);
        xuxuNumIv = (ImageView) view.findViewById(R.id.xuxu_num_iv);
        xuxuNumIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the stored pee_index in a tip, filled into the xuxu_num_current format
                // with MessageFormat.
                int num = CoreSettings.getInt(getActivity(), "pee_index");
                String message = MessageFormat.format(getActivity().getResources().getString(R.string.xuxu_num_current),""+num);
                TipDialogs.showTip(getActivity(), R.drawable.please, message);
            }
        });
        xuxunumTv = (TextView) view.findViewById(R.id.xuxunum_tv);
        timeTv = (TextView) view.findViewById(R.id.time);
        loveCountTv = (TextView) view.findViewById(R.id.tv_love);
        xuxunumNumTv = (TextView) view.findViewById(R.id.xuxunum_num);
        redpigRateTv = (TextView) view.findViewById(R.id.redpig_rate_tv);
        xuxuBtn = (ImageView) view.findViewById(R.id.xuxu_btn);
        loveBtn = (ImageView) view.findViewById(R.id.love_btn);
        // The button stays disabled until refreshLoveState sees mode "1".
        loveBtn.setEnabled(false);
        linkBtn = (ImageView) view.findViewById(R.id.link_btn);
        testButton = (Button) view.findViewById(R.id.test);
        if (testMode) {
            testButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), TestModelActivity.class);
                    getActivity().startActivity(i);
                }
            });
        }else{
            testButton.setVisibility(View.GONE);
        }

        // Draws the elapsed time from DeviceState before any broadcast arrives.
        updateTimeText();

        timeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        redpigRateTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Locale.getDefault().getLanguage();
                Intent chances = new Intent(getActivity(),RedbottomchancesActivity.class);
                startActivity(chances);
            }
        });

        xuxuBtn.setOnClickListener(this);
        loveBtn.setOnClickListener(this);
        linkBtn.setOnClickListener(this);

        leftCicleView = (LeftCicleView) view.findViewById(R.id.leftcicleView);
        rightCicleView = (RightCicleView) view.findViewById(R.id.rightcicleView);
        cicleView = (CicleView) view.findViewById(R.id.cicleView);
        cicleView.setOnClickListener(this);
        // The gauges and count start at zero. onResume, the service callback and the broadcasts
        // fill in the real values later.
        leftCicleView.setValue(0.0F);
        rightCicleView.setValue(0.0F);
        xuxunumTv.setText(MessageFormat.format(getActivity().getResources().getString(R.string.xuxu_num), "0"));

        // The views above must be assigned before registering and binding, since the receiver and
        // connection callbacks write to them. Both are released in onDestroy().
        Intent serviceIntent = new Intent(getActivity(), BLEService.class);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataUpdateReceiver, AppUtils.makeGattUpdateIntentFilter());
        getActivity().bindService(serviceIntent, bleConnection, Context.BIND_AUTO_CREATE);

        // Runs last, after registration and the bind request, and can show the connect dialog at
        // once.
        showBootTip();
    }


    /**
     * 单击事件
     *
     * @param v
     *            当前项View
     */
    @Override
    public void onClick(View v) {
        // link_btn opens ConnectActivity, xuxu_btn opens the statistics screen, and cicleView
        // opens the baby info screen.
        Intent intent = null;
        int id = v.getId();
        if(id == R.id.link_btn) {
            intent = new Intent(getActivity(), ConnectActivity.class);
        } else if (id == R.id.love_btn){
            intent = new Intent(getActivity(), MipcaActivityCapture.class);
            // Started with request code 100 so onActivityResult can refresh the count. It returns
            // at once, so the plain startActivity(intent) below is skipped.
            startActivityForResult(intent, 100);
            return;
        } else if (id == R.id.xuxu_btn){
            intent = new Intent(getActivity(), StatisticsActivity1.class);
        } else if (id == R.id.cicleView){
            intent = new Intent(getActivity(), BabyInfoActivity.class);
        } else {
            // Unknown ids return before startActivity(intent), so startActivity(intent) is never given null.
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the gauges from the BLEService statics, so values that changed while the
        // fragment was paused are shown, then re-reads records. The views already exist by now
        // because onCreateView ran first.
        leftCicleView.setValue(BLEService.humidity/10.0F);
        rightCicleView.setValue(BLEService.temperature/10.0F);
        queryRecords();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both releases share one try block. Any exception is printed and not rethrown.
        try {
            if(dataUpdateReceiver != null){
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataUpdateReceiver);
            }
            if(bleConnection != null){
                getActivity().unbindService(bleConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新爱心状态
     */
    private void refreshLoveState() {
        // Title and mode come from mainActivity.customData. Mode "1" shows the stored count and an
        // enabled QR button; any other mode shows the rating text and a disabled heart icon.
        setTitleText(mainActivity.customData.getTitle());
        deviceMode = mainActivity.customData.getMode();
        if (deviceMode.equals("1")){
            diaperCount = AppUtils.getLoveCount(getActivity());
            loveCountTv.setText(getActivity().getResources().getString(R.string.can_count) + diaperCount + getActivity().getResources().getString(R.string.can_unit));
            loveBtn.setEnabled(true);
            loveBtn.setImageResource(R.drawable.qr_btn);
        } else {
            loveCountTv.setText(getActivity().getResources().getString(R.string.spicymomrating));
            loveBtn.setEnabled(false);
            loveBtn.setImageResource(R.drawable.love2);
        }
        // The icons are refreshed in both modes.
        refreshLinkIcons();
    }

    /**
     * 刷新连接图标
     */
    private void refreshLinkIcons() {
        // The xuxu icon comes from customData whatever the connection state.
        Drawable drawable = mainActivity.customData.getXuxuIcon();
        xuxuBtn.setImageDrawable(drawable);
        drawable = mainActivity.customData.getLinkIcon();
        // When AppUtils.connected is false, the nolink icon replaces the custom link icon.
        if(!AppUtils.connected){
            drawable = getActivity().getResources().getDrawable(R.drawable.nolink_btn);
        }
        linkBtn.setImageDrawable(drawable);

    }

    /**
     * 弹出蓝牙连接提示窗口
     * @param message 提示内容
     * @param positiveButton 确认按钮文字
     * @param negativeButton 取消按钮文字
     */
    private void showConfirmDialog(String message, String positiveButton, String negativeButton) {
            // The dialog is kept only in a local, so each call makes an independent dialog. Its
            // first button opens a ConnectionTipDialog.
            DialogManager dialog = new DialogHelper();
            dialog.showHintDialog(getActivity(), R.drawable.ask, message, negativeButton, positiveButton);
            dialog.setButtonListener(new DialogManager.DialogButtonListener() {
                @Override
                public void onSecondButtonClick(View view) {
                }

                @Override
                public void onFirstButtonClick(View view) {
                    new ConnectionTipDialog(getActivity(), R.style.dialog).show();
                }
            });

    }


    /**
     * 重新查询尿尿记录
     */
    private void queryRecords() {
        // Today's bounds come from the current time through AppUtils.getDayStart and getDayEnd,
        // and the query is limited to the current baby's id.
        long currentTimeMillis = System.currentTimeMillis();
        DiaperRecordDao dao = DiaperRecordDao.getInstance(getActivity());
        dao.queryRecords(AppUtils.getDayStart(currentTimeMillis), AppUtils.getDayEnd(currentTimeMillis), -1, baby.getId(), new DiaperRecordDao.QueryCallback() {
            @Override
            public void onResult(Object obj) {
                // The callback result is read as a List, and only its size is shown.
                List list = (List) obj;
                try {
                    // Any exception while writing the count is printed, and the text keeps its
                    // previous value.
                    xuxunumTv.setText(MessageFormat.format(getActivity().getResources().getString(R.string.xuxu_num), "" + list.size()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs right after the query is started, without waiting for its callback.
        refreshLoveState();
        int index = CoreSettings.getInt(getActivity(), "pee_index");
        // A pee_index of 0 or below shows the plain xuxu button. A value of 3, for example, hides
        // that button and shows "3" next to the number icon.
        if (index <= 0) {
            xuxuNumIv.setVisibility(View.GONE);
            xuxuBtn.setVisibility(View.VISIBLE);
            xuxunumNumTv.setVisibility(View.GONE);
        } else {
            xuxuNumIv.setVisibility(View.VISIBLE);
            xuxuBtn.setVisibility(View.GONE);
            xuxunumNumTv.setVisibility(View.VISIBLE);
            xuxunumNumTv.setText(index + "");
        }
    }

    /**
     * 消耗一次可用次数，次数用完时提示
     */
    private void consumeDiaper(){
        // Example: a stored count of 3 is saved and shown as 2. At 0 the no-count tip appears, and
        // nothing is saved or redrawn.
        int count = AppUtils.getLoveCount(getActivity());
        if(count>0){
            count -= 1;
            AppUtils.setLoveCount(getActivity(), count);
        } else {
            TipDialogs.showTip(getActivity(), R.drawable.please, getActivity().getResources().getString(R.string.dialog_no_count));
            return;
        }
        // The new count is also written to the host's customData as a string.
        loveCountTv.setText(getActivity().getResources().getString(R.string.can_count) + count + getActivity().getResources().getString(R.string.can_unit));
        ((MainActivity)getActivity()).customData.setLoveCount(""+count);

    }

    private void updateRate() {
        // The rate text is left unchanged until the service is bound and while rateInfo is null.
        if(bleService != null && bleService.rateInfo != null){

            // The rate is shown as plain text from rateInfo.getRate().
            redpigRateTv.setText(bleService.rateInfo.getRate()+"");
        }
    }

    /**
     * 显示已过去的分钟数，超过120显示120+
     */
    private void updateTimeText() {
        // wetSeconds is turned into whole minutes. 7260 s gives 121 and shows "120+", 7200 s shows
        // "120", 30 s shows "1" rather than "0", and 0 s shows "0".
        int timepass = DeviceState.wetSeconds;
        timepass /= 60;
        if(timepass >120) {
            timeTv.setText("120+");

        } else if (DeviceState.wetSeconds > 0 && DeviceState.wetSeconds < 60){
            timeTv.setText("1");

        } else {
            timeTv.setText(""+timepass);

        }
    }

    /**
     * 按已过去的分钟数显示水位状态，超过60分钟提示更换尿布
     */
    private void updateWaterLevel() {

        // wetMinutes holds minutes. For example, 3660 s is 61, which falls in the orange band (61
        // to 90). 60 or less clears the circle, and over 90 turns it red.
        int wetMinutes = DeviceState.wetSeconds/60;

        if (wetMinutes > 60 && wetMinutes <=90) {
            cicleView.setWaterResource(getResources().getString(R.string.uncomfortable), R.drawable.orange_water);

        }else if(wetMinutes <=90) {
            cicleView.setWaterResource("", 0);

        }else {
            cicleView.setWaterResource(getResources().getString(R.string.sad), R.drawable.red_water);

        }

        // The tip is shown once per diaper. BLEService.changeTipShown is set before showing, and an
        // existing askDialog stops a second one in this fragment until the diaper is changed.
        if((DeviceState.wetSeconds / 60) > 60 && !BLEService.changeTipShown) {
            if (askDialog != null) {
                return;

            }else {

                BLEService.changeTipShown = true;
                askDialog = new DialogHelper();
                // No button listener is attached to this dialog here.
                askDialog.showConfirmDialog(getActivity(), R.drawable.please, getResources().getString(R.string.pchange_diaper_tip));
            }
        }
    }

}
