/*
 * A single-mode heating screen: the user moves one temperature, held in tenths of a degree in
 * temp, between 370 and 800 with plus and minus buttons. The user can then send it or switch
 * heating on or off through the inherited Bluetooth service. Both actions run through
 * sendAndVerify, which writes the command, requests a read-back and then checks the stored
 * preference before showing a success or failure tip.
 */
package com.syravan.feeder.act.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.util.LoadingHelper;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.base.BleBaseActivity;
import cn.galridor.common.view.SwitchView;

public class WarmSetFragment extends BleBaseActivity {

    private SwitchView switchView;
    private ImageView increaseImage, reduceImage;
    private TextView tempText, unitText;
    private TextView setButton;
    /**
     * The edited temperature in tenths of a degree, loaded from WARM_TEMP_F in onCreate and
     * changed in steps of 10.
     */
    private int temp;

    /**
     * Only command 1001 carries a payload, the whole degrees in hex, so 380 is sent as "26"; the
     * switch commands are sent bare, and for them value is used only in the comparison.
     */
    private void sendAndVerify(final Context context, final String command, final String readBackCommand, final int value) {
        new LoadingHelper(context).show(new LoadingHelper.LoadingCallback() {
            @Override
            public void onPrepare() {
                switch (command) {
                    case "1001":
                        bleService.sendCommand(command, Integer.toHexString(value / 10));
                        break;
                    default:
                        bleService.sendCommand(command);
                        break;
                }
            }

            @Override
            public void onShow() {
                bleService.sendCommand(readBackCommand);
            }

            @Override
            public void onHide() {
                switch (command) {
                    case "1001":
                        // Success is judged against the field temp, which the set button also
                        // passes as value; on a match temp is written back to WARM_TEMP_F before
                        // returning.
                        if (FeederUtils.getIntPref(context, "WARM_TEMP_F") == temp) {
                            showResult(true);
                            FeederUtils.saveIntPref(context, "WARM_TEMP_F", temp);
                            return;
                        }
                        break;
                    default:
                        if (FeederUtils.getIntPref(context, "WARM_TEMP_SWITCH") == value) {
                            // The switch flips only after the stored state equals the requested 0
                            // or 1, so a failed write leaves it unchanged.
                            switchView.toggle();
                            showResult(true);
                            return;
                        }
                        break;
                }
                showResult(false);
            }
        }, true);
    }

    /**
     * Exceptions from loading the string or showing the tip are printed and not rethrown.
     */
    private void showResult(boolean success) {
        try {
            int flag;
            String tip;
            if (success) {
                flag = AppResources.Flags.success;
                tip = getResources().getString(AppResources.Strings.set_ok);
            } else {
                flag = AppResources.Flags.fail;
                tip = getResources().getString(AppResources.Strings.set_fail);
            }
            TipDialogs.showTip(WarmSetFragment.this, flag, tip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshTemp() {
        // temperatures are kept in tenths of a degree, so 370 shows as 37
        String temp = String.valueOf(this.temp);
        tempText.setText(temp.substring(0, 2));
        unitText.setText("\u2103");
    }

    /**
     * At 800 the step is skipped but the display still redraws; decreaseTemp stops the same way at
     * 370.
     */
    private void increaseTemp() {
        if (temp < 800) {
            temp += 10;
        }
        refreshTemp();
    }

    private void decreaseTemp() {
        if (temp > 370) {
            temp -= 10;
        }
        refreshTemp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.warm_set);
        setTitle(AppResources.Strings.heating_set);
        switchView = (SwitchView) findViewById(AppResources.Ids.swichView);
        increaseImage = (ImageView) findViewById(AppResources.Ids.increaseImageView);
        reduceImage = (ImageView) findViewById(AppResources.Ids.reduceImageView);
        tempText = (TextView) findViewById(AppResources.Ids.temp1Tv);
        unitText = (TextView) findViewById(AppResources.Ids.temp2Tv);

        setButton = (TextView) findViewById(AppResources.Ids.set_tv);

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bleService.isConnected()) {
                    TipDialogs.showTip(WarmSetFragment.this, AppResources.Flags.fail, getResources().getString(AppResources.Strings.not_connected));
                } else {
                    sendAndVerify(WarmSetFragment.this, "1001", "14", temp);
                }
            }
        });

        switchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!bleService.isConnected()) {
                    TipDialogs.showTip(WarmSetFragment.this, AppResources.Flags.fail, getResources().getString(AppResources.Strings.not_connected));
                } else {
                    // isOn gives the state before the tap, so a switch that is on requests off
                    // with 1200 and expects 0, and one that is off requests on with 1201 and
                    // expects 1.
                    if (switchView.isOn()) {
                        sendAndVerify(WarmSetFragment.this, "1200", "13", 0);
                    } else {
                        sendAndVerify(WarmSetFragment.this, "1201", "13", 1);
                    }
                }
            }
        });

        increaseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseTemp();

            }
        });
        reduceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseTemp();
            }
        });

        // The temperature and switch start from saved preferences, and no command is sent until
        // the user acts.
        temp = FeederUtils.getIntPref(this, "WARM_TEMP_F");
        if (FeederUtils.getIntPref(this, "WARM_TEMP_SWITCH") == 1) {
            switchView.setOn(true);
        } else {
            switchView.setOn(false);
        }
        refreshTemp();
    }


}
