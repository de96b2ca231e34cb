/*
 * Drives the main feeder dashboard: the device temperature with a matching background colour, a
 * rotating bottle, feed and warm status, today's last feed time and the notice settings. Device
 * values come from static fields of BleStatusHandler, and settings come from preferences read
 * through FeederUtils. They reach the screen in two ways: updateBleData refreshes everything at
 * once, while a local broadcast receiver, registered in onCreate and removed in onDestroy,
 * refreshes only the part named by each action. Every update method writes to views found in
 * onCreateView, and the static currentTemp is shared by the temperature, fit-status and receiver
 * code.
 */
package com.syravan.feeder.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.util.LocaleUtils;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.act.NoticeSettingActivity;
import com.syravan.feeder.act.ScanCodeActivity;
import com.syravan.feeder.act.data.FeedStatActivity;
import com.syravan.feeder.act.setting.ConnecActivity;
import com.syravan.feeder.act.setting.WarmSetActivity;
import com.syravan.feeder.base.BaseFragment;
import com.syravan.feeder.ble.BleStatusHandler;
import com.syravan.feeder.brand.BrandInfo;
import com.syravan.feeder.brand.BrandManager;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.model.Feed;

import java.text.MessageFormat;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private TextView tempText;
    private TextView tempFValueText;
    private TextView thermStateText;
    private TextView lastFeedText;
    private TextView feedLabelText;
    private TextView modeText;
    private TextView noticeText;
    private TextView noticeSwitchText;
    private TextView tipText;
    private TextView tipText2;
    private TextView warmText;

    private ImageView warmIcon;

    private RelativeLayout tempFLayout;
    private RelativeLayout lastLayout;
    private RelativeLayout nextLayout;
    private RelativeLayout bottleLayout;
    private FrameLayout colorLayout;

    private LinearLayout warmLayout;
    private LinearLayout connectTipLayout;
    private LinearLayout statusTipLayout;

    private ObjectAnimator shakeAnimator;
    private ObjectAnimator rotateAnimator;

    /**
     * Index 0 is the icon shown while disconnected and at start; index 1 is shown while connected.
     */
    private int[] bluetoothIcons = new int[]{
            AppResources.Flags.feeder_home_bluetooth_f,
            AppResources.Flags.feeder_home_bluetooth,
    };

    /**
     * Rotation, in degrees, that the bottle was last animated to. rotateBottle measures each
     * change from it, and updateBleData resets it to 0.
     */
    private int lastAngle;
    private TextView warmTipText;
    private TextView feedTipText;
    /**
     * Whole degrees, computed as lastTemp divided by 10. It is static, so every instance of this
     * fragment shares it.
     */
    private static int currentTemp;
    private final String TAG = "HomeFragment";

    /**
     * Set in onCreateView before any setTextSizeByLocale call, which reads it.
     */
    private String language;

    public static HomeFragment newInstance(String str) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("argument", str);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Toggles between the connect tip and the status and warming panels. The left icon changes
     * only when it is not serving as a back button.
     */
    private void updateConnectStatus(boolean isConnected) {
        FeederUtils.logPair(TAG, "updateConnectStatus  " + isConnected);
        if (isConnected) {
            if (isBackEnabled() == false) {
                leftImageView.setImageResource(bluetoothIcons[1]);
            }
            connectTipLayout.setVisibility(View.GONE);
            statusTipLayout.setVisibility(View.VISIBLE);
            warmLayout.setVisibility(View.VISIBLE);
        } else {
            if (isBackEnabled() == false) {
                leftImageView.setImageResource(bluetoothIcons[0]);
            }
            connectTipLayout.setVisibility(View.VISIBLE);
            statusTipLayout.setVisibility(View.GONE);
            warmLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FeederUtils.logPair(TAG, "onCreateView  ");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must come before the setTextSizeByLocale calls below, which check this language.
        language = LocaleUtils.getLanguage(getActivity());

        setContentLayout(AppResources.Layouts.feeder_home2);
        setTitleRes(AppResources.Strings.feeder_app_name);

        // The left icon shows Bluetooth state only when back navigation is off, and it starts as
        // disconnected. updateConnectStatus follows the same rule.
        if (isBackEnabled() == false) {
            leftImageView.setImageResource(bluetoothIcons[0]);
        }

        leftImageView.setVisibility(View.VISIBLE);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(AppResources.Flags.feeder_home_scan);
        setTopBackgroundColor(getResources().getColor(AppResources.Colors.mainColor));
        tempFLayout = (RelativeLayout) findContentView(AppResources.Ids.tempf_layout);
        lastLayout = (RelativeLayout) findContentView(AppResources.Ids.last_layout);
        nextLayout = (RelativeLayout) findContentView(AppResources.Ids.next_layout);
        tempFLayout.setOnClickListener(this);
        lastLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);

        colorLayout = (FrameLayout) findContentView(AppResources.Ids.layout);
        colorLayout.setOnClickListener(this);
        bottleLayout = (RelativeLayout) findContentView(AppResources.Ids.bottlelayout);
        warmIcon = (ImageView) findContentView(AppResources.Ids.iv_warm);
        warmText = (TextView) findContentView(AppResources.Ids.tv_warm);
        tempText = (TextView) findContentView(AppResources.Ids.temp_tv);
        lastFeedText = (TextView) findContentView(AppResources.Ids.timeTextView);
        feedLabelText = (TextView) findContentView(AppResources.Ids.timeTextView_t);
        modeText = (TextView) findContentView(AppResources.Ids.modeTextView);
        tempFValueText = (TextView) findContentView(AppResources.Ids.tempf_text);
        thermStateText = (TextView) findContentView(AppResources.Ids.tempf_text_t);
        noticeText = (TextView) findContentView(AppResources.Ids.noticeTv);
        noticeSwitchText = (TextView) findContentView(AppResources.Ids.notice_text_t);
        tipText = (TextView) findContentView(AppResources.Ids.tipTextView);
        tipText2 = (TextView) findContentView(AppResources.Ids.tipTextView2);

        // These sizes apply only when the language contains "en"; other languages keep the sizes
        // from the layout.
        setTextSizeByLocale(modeText, 16);
        setTextSizeByLocale(tipText, 20);
        setTextSizeByLocale(tipText2, 12);
        setTextSizeByLocale(tempFValueText, 15);
        setTextSizeByLocale(noticeText, 15);
        setTextSizeByLocale(lastFeedText, 15);
        setTextSizeByLocale(feedLabelText, 10);
        setTextSizeByLocale(thermStateText, 10);
        setTextSizeByLocale(noticeSwitchText, 10);

        connectTipLayout = (LinearLayout) findContentView(AppResources.Ids.connect_tip_layout);
        statusTipLayout = (LinearLayout) findContentView(AppResources.Ids.status_tip_layout);
        warmLayout = (LinearLayout) findContentView(AppResources.Ids.warm_layout);

        warmTipText = (TextView) findContentView(AppResources.Ids.warm_tipTextView);
        feedTipText = (TextView) findContentView(AppResources.Ids.feed_tipTextView);
        setTextSizeByLocale(warmTipText, 13);
        setTextSizeByLocale(feedTipText, 13);

        modeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap creates a new ModeChangeFragment dialog and hands it the current
                // bleService.
                ModeChangeFragment fragment = new ModeChangeFragment();
                fragment.setBleService(bleService);
                fragment.show(getFragmentManager(), "");
            }
        });
        leftImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left icon acts either as a back button or as the way to the connection
                // screen, matching how its image was chosen above.
                if (isBackEnabled()) {
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), ConnecActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        rightImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScanCodeActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // Replaces the title resource set above with the brand title. setLoading(true) also
        // registers a listener that sets it again when brand info updates.
        setTitleText(BrandManager.getInstance(getActivity()).getAppTitle());
        return view;
    }

    /**
     * Animates bottleLayout's rotation from lastAngle to BleStatusHandler.angle at 1000 ms per 180
     * degrees; for example, 0 to 90 takes 500 ms. A change under 10 degrees is dropped without
     * moving lastAngle, so small steps add up until the total reaches 10 or one of the three
     * listed angles is hit.
     */
    private void rotateBottle() {
        // skip small angle changes, except when the bottle reaches 0, 90 or 180 degrees
        int diff = Math.abs(BleStatusHandler.angle - lastAngle);
        if (BleStatusHandler.angle == 0 || BleStatusHandler.angle == 90
                || BleStatusHandler.angle == 180 || diff >= 10) {
            // release the old resource before using a new one
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                // end() jumps the running animator to its end value before the new one starts from
                // lastAngle, so two animators never drive the rotation at once.
                rotateAnimator.end();
            }

            rotateAnimator = ObjectAnimator.ofFloat(bottleLayout, "rotation", lastAngle, BleStatusHandler.angle);
            // The duration scales with the absolute change, so a 45-degree turn takes 250 ms. A
            // diff of 0 at one of the listed angles gives a 0 ms animation.
            rotateAnimator.setDuration((long) (diff / 180f * 1000));
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.start();

            lastAngle = BleStatusHandler.angle;
        }
    }

    /**
     * Turns both last-feed texts orange, shakes lastLayout 10 px left and right three times within
     * one second, then restores mainColor and gray_80 when the shake ends.
     */
    private void startFeedAnimation() {
        lastFeedText.setTextColor(getResources().getColor(AppResources.Colors.orange));
        feedLabelText.setTextColor(getResources().getColor(AppResources.Colors.orange));
        shakeAnimator = ObjectAnimator.ofFloat(lastLayout, "translationX", 0f, -10f, 0f, 10f, 0f, -10f, 0f, 10f, 0f, -10f, 0f, 10f, 0f);
        shakeAnimator.setDuration(1000);
        shakeAnimator.start();
        // Adding the listener after start still works, because the end callback only arrives once
        // the animation frames have run.
        shakeAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // getResources throws IllegalStateException if the fragment is detached by the
                // time the shake ends; the catch only prints that.
                try {
                    lastFeedText.setTextColor(getResources().getColor(AppResources.Colors.mainColor));
                    feedLabelText.setTextColor(getResources().getColor(AppResources.Colors.gray_80));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * BleStatusHandler.lastTemp holds tenths of a degree. A negative value means no reading: it
     * shows "--℃" and leaves currentTemp and the background unchanged. Otherwise the text is
     * clamped to the 20 to 80 degree range while currentTemp keeps the real value, so 150 shows
     * "<20℃" yet is coloured by 15.
     */
    private void updateTemperature() {
        if (BleStatusHandler.lastTemp < 0) {
            tempText.setText("--\u2103");
            return;
        }

        String colorHex = null;
        int color = getResources().getColor(AppResources.Colors.mainColor);
        // Integer division truncates: 375 becomes 37, which falls in the 35 to 38 band below and
        // shows "37℃".
        currentTemp = BleStatusHandler.lastTemp / 10;

        if (BleStatusHandler.lastTemp > 800) {
            tempText.setText(">80\u2103");
        } else if (BleStatusHandler.lastTemp < 200) {
            tempText.setText("<20\u2103");
        } else {
            tempText.setText(currentTemp + "\u2103");
        }

        // background colour for each temperature band
        if (currentTemp > 0 && currentTemp <= 5) {
            colorHex = "#48AFF0";
        } else if (currentTemp > 5 && currentTemp <= 8) {
            colorHex = "#48B7F0";
        } else if (currentTemp > 8 && currentTemp <= 11) {
            colorHex = "#48BBD0";
        } else if (currentTemp > 11 && currentTemp <= 14) {
            colorHex = "#48C3F0";
        } else if (currentTemp > 14 && currentTemp <= 17) {
            colorHex = "#48C6F0";
        } else if (currentTemp > 17 && currentTemp <= 20) {
            colorHex = "#48CEF0";
        } else if (currentTemp > 20 && currentTemp <= 23) {
            colorHex = "#48D6F0";
        } else if (currentTemp > 23 && currentTemp <= 26) {
            colorHex = "#48DEF0";
        } else if (currentTemp > 26 && currentTemp <= 29) {
            colorHex = "#26E4EB";
        } else if (currentTemp > 29 && currentTemp <= 32) {
            colorHex = "#24E8BC";
        } else if (currentTemp > 32 && currentTemp <= 35) {
            colorHex = "#22E77A";
        } else if (currentTemp > 35 && currentTemp <= 38) {
            colorHex = "#0AE41E";
        } else if (currentTemp > 38 && currentTemp <= 41) {
            colorHex = "#1ADC06";
        } else if (currentTemp > 41 && currentTemp <= 44) {
            colorHex = "#8EEE26";
        } else if (currentTemp > 44 && currentTemp <= 47) {
            colorHex = "#B6E623";
        } else if (currentTemp > 47 && currentTemp <= 50) {
            colorHex = "#E8EA26";
        } else if (currentTemp > 50 && currentTemp <= 53) {
            colorHex = "#FFCF27";
        } else if (currentTemp > 53 && currentTemp <= 56) {
            colorHex = "#FFAE2E";
        } else if (currentTemp > 56 && currentTemp <= 60) {
            colorHex = "#FF8B2E";
        } else if (currentTemp > 60 && currentTemp <= 63) {
            colorHex = "#FE6A22";
        } else if (currentTemp > 63 && currentTemp <= 66) {
            colorHex = "#FE591F";
        } else if (currentTemp > 66 && currentTemp <= 70) {
            colorHex = "#FE491F";
        } else if (currentTemp > 70 && currentTemp <= 73) {
            colorHex = "#FE2F1F";
        } else if (currentTemp > 73 && currentTemp <= 79) {
            // This band is wider than most, covering 74 to 79; anything above 79 gets the last
            // colour.
            colorHex = "#FA1111";
        } else if (currentTemp > 79) {
            colorHex = "#EE0000";
        } else {
            // Reached only when currentTemp is 0 (lastTemp from 0 to 9), because every positive
            // value matches a band. The base mainColor is used then.
            colorLayout.setBackgroundColor(color);
            return;
        }

        // parseColor turns the "#RRGGBB" string into an opaque ARGB int.
        color = Color.parseColor(colorHex);
        colorLayout.setBackgroundColor(color);
    }

    /**
     * Recomputes the temperature first, then picks the feeding tip for the current mode and
     * refreshes the warm, mode and target-temperature views. In feed mode (workStatus 1) the fit
     * window is fixed at 37 to 41 degrees. In brew mode (0) it runs from 2 below to 3 above the
     * stored warm target. For any other workStatus the tip text is left unchanged.
     */
    private void updateFitStatus() {
        // updateTemperature overwrites currentTemp from BleStatusHandler.lastTemp whenever that is
        // not negative, so a value the receiver set just before is replaced here in that case.
        updateTemperature();

        int resId = AppResources.Strings.fit_feed;
        if (BleStatusHandler.workStatus == 1) {
            if (currentTemp < 37) {
                resId = AppResources.Strings.fit_code_not_feed;
            } else if (currentTemp >= 37 && currentTemp <= 41) {
                resId = AppResources.Strings.fit_feed;
            } else {
                resId = AppResources.Strings.fit_hot_not_feed;
            }
            feedTipText.setText(resId);
        } else if (BleStatusHandler.workStatus == 0) {
            // The preference holds tenths, like the display code below. For example, 450 gives 45:
            // 43 to 48 counts as fit, 42 or lower as too cold, and 49 or more as too hot.
            int temp = FeederUtils.getIntPref(getActivity(), "WARM_TEMP_F") / 10;
            if (currentTemp < temp - 2) {
                resId = AppResources.Strings.fit_code_not_brew;
            } else if (currentTemp <= temp + 3) {
                resId = AppResources.Strings.fit_brew;
            } else {
                resId = AppResources.Strings.fit_hot_not_brew;
            }
            feedTipText.setText(resId);
        }

        updateWarmStatus();
        updateModeStatus();
        updateTempFStatus();
    }


    /**
     * warmStatus 1 shows the warming text and icon, and 0 shows the coding text with the not-warm
     * icon. Any other value clears the text but leaves the icon as it was.
     */
    private void updateWarmStatus() {
        if (BleStatusHandler.warmStatus == 1) {
            warmText.setText(AppResources.Strings.warming);
            warmIcon.setImageResource(AppResources.Flags.feeder_warm);
        } else if (BleStatusHandler.warmStatus == 0) {
            warmText.setText(AppResources.Strings.coding);
            warmIcon.setImageResource(AppResources.Flags.feeder_notwarm);
        } else {
            warmText.setText("");
        }
    }

    /**
     * workStatus 1 and 0 show the feed or brew text and background, and -1 hides the button. Any
     * other value leaves it unchanged.
     */
    private void updateModeStatus() {
        if (BleStatusHandler.workStatus == 1) {
            modeText.setVisibility(View.VISIBLE);
            modeText.setText(AppResources.Strings.feed_mode);
            modeText.setBackgroundResource(AppResources.Flags.feeder_feed_btn);
        } else if (BleStatusHandler.workStatus == 0) {
            modeText.setVisibility(View.VISIBLE);
            modeText.setText(AppResources.Strings.brew_mode);
            modeText.setBackgroundResource(AppResources.Flags.feeder_brew_btn);
        } else if (BleStatusHandler.workStatus == -1) {
            modeText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the target temperature from preferences in whole degrees; for example, 455 shows
     * "45℃". When isRomAtLeast400 holds, feed mode reads its own WARM_FEED_TEMP_F key; every other
     * case reads WARM_TEMP_F. The switch text reads open only when WARM_TEMP_SWITCH is 1.
     */
    private void updateTempFStatus() {
        int warmTemp = 0;
        if (FeederUtils.isRomAtLeast400(getActivity())) {
            if (BleStatusHandler.workStatus == 1) {
                warmTemp = FeederUtils.getIntPref(getActivity(), "WARM_FEED_TEMP_F");
                tempFValueText.setText((warmTemp / 10) + "\u2103");
            } else {
                warmTemp = FeederUtils.getIntPref(getActivity(), "WARM_TEMP_F");
                tempFValueText.setText((warmTemp / 10) + "\u2103");
            }
        } else {
            warmTemp = FeederUtils.getIntPref(getActivity(), "WARM_TEMP_F");
            tempFValueText.setText((warmTemp / 10) + "\u2103");
        }

        int isOpenWarm = FeederUtils.getIntPref(getActivity(), "WARM_TEMP_SWITCH");
        thermStateText.setText(isOpenWarm == 1 ? AppResources.Strings.therm_open : AppResources.Strings.therm_close);
    }


    /**
     * The switch reads open only for the string "1". A NOTICE_TIME of 0 shows the half-hour text.
     * Any other value is passed as a string argument to MessageFormat with the some_hour pattern,
     * so 2 is supplied as "2".
     */
    private void updateNoticeStatus() {
        String isNoticeOpen = FeederUtils.getStringPref(getActivity(), "NOTICE_SWITCH");
        noticeSwitchText.setText(isNoticeOpen.equals("1") ? AppResources.Strings.notice_open : AppResources.Strings.notice_close);

        int noticeTime = FeederUtils.getIntPref(getActivity(), "NOTICE_TIME");
        if (noticeTime == 0) {
            noticeText.setText(AppResources.Strings.half_hour);
        } else {
            String time = MessageFormat.format(getActivity().getResources().getString(AppResources.Strings.some_hour), noticeTime + "");
            noticeText.setText(time);
        }
    }

    /**
     * Does nothing without a user. Otherwise it queries that user's feeds from the start of today
     * up to now and shows the time of the last list entry, or the start_use text when the list is
     * empty.
     */
    private void updateLastFeedTime() {
        if (user == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long todayZero = FeederUtils.startOfDay(currentTime);

        List<Feed> feedList = FeedDatabase.getInstance(getActivity()).getFeeds(todayZero, currentTime, user.getId(), null);
        String text = "";
        if (feedList.size() == 0) {
            lastFeedText.setText(getResources().getString(AppResources.Strings.start_use));
        } else if (feedList.size() > 0) {
            Feed lastFeed = feedList.get(feedList.size() - 1);
            long lastFeedTime = lastFeed.getTime();
            text = FeederUtils.formatDate(FeederUtils.TIME_FORMAT, lastFeedTime);
            lastFeedText.setText(text);
        }
    }

    /**
     * Applies size, in scaled pixels, only when the language code contains "en"; every other
     * language keeps the layout's size.
     */
    private void setTextSizeByLocale(TextView textView, int size) {
        if (language.contains("en")) {
            textView.setTextSize(size);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeederUtils.logPair(TAG, "onCreate  ");

        // Without BLE support it only shows a toast and returns before the receiver is registered,
        // so no status broadcasts reach this fragment.
        if (BluetoothUtil.isBluetoothLeSupported(getActivity()) == false) {
            Toast.makeText(getActivity(), AppResources.Strings.ble_not_support, Toast.LENGTH_LONG).show();
            return;
        }

        if (BluetoothUtil.isBluetoothEnabled(getActivity()) == false) {
            // Asks the user to turn Bluetooth on, then registers the receiver straight away
            // without waiting for the answer.
            BluetoothUtil.requestEnableBluetooth(getActivity());
        }
        // Paired with the unregister in onDestroy; createStatusFilter decides which actions
        // arrive.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, FeederUtils.createStatusFilter());
    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        if (isLoading) {
            setTitleText(BrandManager.getInstance(getActivity()).getAppTitle());
            BrandManager.getInstance(getActivity()).setDataListener(new BrandManager.BrandDataListener() {
                @Override
                public void onBrandInfoUpdated(BrandInfo brandInfo) {
                    setTitleText(BrandManager.getInstance(getActivity()).getAppTitle());
                }
            });

        }
    }

    @Override
    public void updateBleData() {
        super.updateBleData();
        FeederUtils.logPair(TAG, "updateBleData  ");
        lastAngle = 0;
        rotateBottle();
        updateTemperature();
        updateFitStatus();
        startFeedAnimation();
        // The screen counts as connected only when a bleService exists and reports a connection.
        updateConnectStatus(bleService != null && bleService.isConnected());
        updateLastFeedTime();
        updateNoticeStatus();
    }

    @Override
    public void onEvent(String event, Object data) {
        super.onEvent(event, data);
    }

    @Override
    public void onClick(View view) {
        // Sends the last-feed panel to statistics and the next panel to notice settings. Both the
        // target-temperature panel and the coloured temperature area go to warm settings. Any
        // other id returns before startActivity.
        Intent intent = null;

        int id = view.getId();
        if (id == AppResources.Ids.last_layout) {
            intent = new Intent(getActivity(), FeedStatActivity.class);
        } else if (id == AppResources.Ids.next_layout) {
            intent = new Intent(getActivity(), NoticeSettingActivity.class);
        } else if (id == AppResources.Ids.tempf_layout || id == AppResources.Ids.layout) {
            intent = new Intent(getActivity(), WarmSetActivity.class);
        } else {
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Re-reads the target temperature and notice preferences each time the fragment resumes,
        // so changes made while it was paused appear on return.
        super.onResume();
        FeederUtils.logPair(TAG, "onResume  ");
        updateTempFStatus();
        updateNoticeStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends a rotation that is still running, so it stops driving bottleLayout once the
        // fragment is destroyed.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.end();
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }

        BrandManager.getInstance(getActivity()).clearDataListener();
    }

    /**
     * Sends each local broadcast to the one update its action concerns; null and unknown actions
     * are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "FEEDER.ACTION_CONNECT_SUCCESS":
                    updateConnectStatus(true);
                    break;
                case "FEEDER.ACTION_CONNECT_FAIL":
                    updateConnectStatus(false);
                    break;
                case "FEEDER.ACTION_TEMP_COMING":
                    // The "content" extra carries tenths as a decimal string; for example, "385"
                    // sets currentTemp to 38 before updateFitStatus runs.
                    String temp = intent.getStringExtra("content");
                    currentTemp = Integer.parseInt(temp) / 10;
                    updateFitStatus();
                    break;
                case "FEEDER.ACTION_WARM_STATUS":
                    updateWarmStatus();
                    break;
                case "FEEDER.ACTION_WORK_STATUS":
                    updateModeStatus();
                    break;
                case "FEEDER.ACTION_FEED_COMING":
                    // Shows the feed time string as sent, relabels the field as the current feed
                    // and plays the shake animation.
                    String feedTime = intent.getStringExtra("content");
                    lastFeedText.setText(feedTime);
                    feedLabelText.setText(AppResources.Strings.current_feed);
                    startFeedAnimation();
                    break;
                case "FEEDER.ACTION_TEMP_F_COMING":
                    updateTempFStatus();
                    break;
                case "FEEDER.ACTION_ANGLE_COMING":
                    rotateBottle();
                    break;
                default:
                    break;
            }
        }
    };

}
