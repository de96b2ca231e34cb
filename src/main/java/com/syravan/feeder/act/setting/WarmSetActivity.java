/*
 * Lets the user adjust the feeder's heating temperatures for two modes, brew and feed, switch
 * heating on or off, and pick a bottle material, sending each change over the Bluetooth service
 * inherited from BleBaseActivity. Temperatures are held in tenths of a degree in warmTemp,
 * feedTemp and currentTemp. The plus and minus buttons move currentTemp by 10 within the range
 * that setMode picks for the active tab. The set button and the switch both go through
 * sendAndVerify, which writes a command and sends a read-back command. It then compares the stored
 * preference with the requested value before updating fields or the switch and showing a success
 * or failure tip.
 */
package com.syravan.feeder.act.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.util.LoadingHelper;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.fragment.BottleTypeChangeFragment;
import cn.galridor.common.view.SwitchView;

public class WarmSetActivity extends BleBaseActivity {

    private SwitchView switchView;
    private ImageView increaseImage, reduceImage,bottleBodyImage;
    private View bottleBodyBorder;
    private LinearLayout bottleBodyLayout;
    private TextView tempText, unitText,titleText, tipText,bottleBodyTitle;
    private TextView setButton;
    /**
     * warmTemp and feedTemp hold the last confirmed brew and feed temperatures, while currentTemp
     * is the value being edited, kept within minTemp and maxTemp by the plus and minus buttons.
     */
    private int warmTemp,feedTemp, currentTemp, minTemp, maxTemp;
    private TextView brewTab,feedTab;
    private LinearLayout bgLayout;
    /**
     * 0 selects the brew tab and 1 the feed tab; the set button reads it to choose between command
     * 1001 and 0801.
     */
    private int mode = 0;

    /**
     * Runs one write-and-verify cycle inside a LoadingHelper: onPrepare sends the write, onShow
     * sends readBackCommand, and onHide decides the result by reading preferences. Only commands
     * 1001 and 0801 carry a payload; the switch commands 1200 and 1201 are sent bare, and for them
     * value is used only in the comparison.
     */
    private void sendAndVerify(final Context context, final String command, final String readBackCommand, final int value) {
        new LoadingHelper(context).show(new LoadingHelper.LoadingCallback() {
            @Override
            public void onPrepare() {
                switch (command) {
                    case "1001":
                    case "0801":
                        // The payload is the whole-degree value in hex without padding, so 450
                        // becomes 45 and is sent as "2d"; the integer division drops the tenths
                        // digit.
                        bleService.sendCommand(command, Integer.toHexString(value / 10));
                        break;
                    default:
                        bleService.sendCommand(command);
                        break;
                }
            }

            @Override
            public void onShow() {
                // readBackCommand is the read-back command paired with each write: "14" for brew,
                // "09" for feed and "13" for the switch.
                bleService.sendCommand(readBackCommand);
            }

            @Override
            public void onHide() {
                // A match copies value into warmTemp or feedTemp, so later tab switches start from
                // the confirmed figure; any mismatch falls through to the failure tip and leaves
                // the fields unchanged.
                switch (command) {
                    case "1001":
                        if (FeederUtils.getIntPref(context, "WARM_TEMP_F") ==  value) {
                            warmTemp = value;
                            showResult(true);
                            return;
                        }
                        break;
                    case "0801":
                        if (FeederUtils.getIntPref(context, "WARM_FEED_TEMP_F") ==  value) {
                            feedTemp = value;
                            showResult(true);
                            return;
                        }
                        break;
                    default:
                        if (FeederUtils.getIntPref(context, "WARM_TEMP_SWITCH") == value) {
                            // The switch view is flipped only here, once the stored state equals
                            // the requested 0 or 1, so a failed write leaves it showing the old
                            // state.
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
     * Any exception while loading the string or showing the tip is printed and swallowed, so
     * callers such as onHide never see it.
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
            TipDialogs.showTip(WarmSetActivity.this, flag, tip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switching tabs reloads currentTemp from the confirmed warmTemp or feedTemp, which discards
     * any adjustment not yet sent; brew allows 370 to 800 and feed allows 370 to 550.
     */
    private void setMode(int mode){
        this.mode = mode;
        if(this.mode == 0) {
            brewTab.setTextColor(Color.parseColor("#755e03"));
            feedTab.setTextColor(getResources().getColor(AppResources.Colors.gray_999));
            bgLayout.setBackgroundResource(AppResources.Flags.feeder_milk);
            tipText.setText(AppResources.Strings.warm_set_brew_tip);
            currentTemp = warmTemp;
            minTemp = 370;
            maxTemp = 800;
        }else{
            feedTab.setTextColor(Color.parseColor("#755e03"));
            brewTab.setTextColor(getResources().getColor(AppResources.Colors.gray_999));
            bgLayout.setBackgroundResource(AppResources.Flags.feeder_drink);
            tipText.setText(AppResources.Strings.warm_set_feed_tip);
            currentTemp = feedTemp;
            minTemp = 370;
            maxTemp = 550;
        }
        refreshTemp();
    }

    /**
     * Codes 1 and 2 map to glass and stainless steel; any other code leaves the bottle row as the
     * layout drew it.
     */
    private void setBottleType(int bottleType){
        switch (bottleType) {
            case 1:
                bottleBodyTitle.setText(AppResources.Strings.bottle_body_glass);
                bottleBodyImage.setImageResource(AppResources.Flags.glass_bottles_icon);
                break;
            case 2:
                bottleBodyTitle.setText(AppResources.Strings.bottle_body_stainless);
                bottleBodyImage.setImageResource(AppResources.Flags.stainless_steel_bottles_icon);
                break;
            default:
                break;
        }
    }

    private void refreshTemp() {
        // temperatures are kept in tenths of a degree, so 370 shows as 37
        String temp = String.valueOf(currentTemp);
        tempText.setText(temp.substring(0, 2));
        unitText.setText("\u2103");
    }

    /**
     * The bound is checked before the step, so from 790 one press reaches 800 and later presses
     * change nothing; the display is redrawn either way.
     */
    private void increaseTemp() {
        if (currentTemp < maxTemp) {
            currentTemp += 10;
        }
        refreshTemp();
    }

    /**
     * Mirrors increaseTemp at the lower bound: from 380 one press reaches 370 and the value stays
     * there.
     */
    private void decreaseTemp() {
        if (currentTemp > minTemp) {
            currentTemp -= 10;
        }
        refreshTemp();
    }

    /**
     * The dialog receives the same Bluetooth service, and its listener only redraws the bottle row
     * with the chosen type; this screen sends nothing itself.
     */
    private void showBottleTypeDialog() {
        final BottleTypeChangeFragment f = new BottleTypeChangeFragment();
        f.setBleService(this.bleService);
        f.show(getSupportFragmentManager(), "");
        f.setTypeChangeListener(new BottleTypeChangeFragment.OnBottleTypeChangedListener() {
            @Override
            public void onBottleTypeChanged(int bottleType) {
                setBottleType(bottleType);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.warm_set2);
        setTitle(AppResources.Strings.heating_set);

        bgLayout = (LinearLayout) findViewById(AppResources.Ids.layout);
        switchView = (SwitchView) findViewById(AppResources.Ids.swichView);
        increaseImage = (ImageView) findViewById(AppResources.Ids.increaseImageView);
        reduceImage = (ImageView) findViewById(AppResources.Ids.reduceImageView);
        tempText = (TextView) findViewById(AppResources.Ids.temp1Tv);
        unitText = (TextView) findViewById(AppResources.Ids.temp2Tv);
        titleText = (TextView) findViewById(AppResources.Ids.tv_title);
        tipText = (TextView) findViewById(AppResources.Ids.tv_tip);
        bottleBodyBorder = findViewById(AppResources.Ids.tog_bottle_body_border);
        bottleBodyLayout = (LinearLayout) findViewById(AppResources.Ids.tog_bottle_body);
        bottleBodyImage = (ImageView) findViewById(AppResources.Ids.bottle_body_image);
        bottleBodyTitle = (TextView) findViewById(AppResources.Ids.bottle_body_title);

        setButton = (TextView) findViewById(AppResources.Ids.set_tv);

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while disconnected; the user sees the not-connected tip instead.
                if (!bleService.isConnected()) {
                    TipDialogs.showTip(WarmSetActivity.this, AppResources.Flags.fail, getResources().getString(AppResources.Strings.not_connected));
                } else {
                    if(mode == 0) {
                        sendAndVerify(WarmSetActivity.this, "1001", "14", currentTemp);
                    }else{
                        // 420 = 42 degrees
                        if(currentTemp>=420){
                            // Feed temperatures of 42 degrees or more need confirmation: only the
                            // first dialog button sends the value, and the second button's handler
                            // is empty, so nothing is sent.
                            DialogManager dialog = new DialogHelper();
                            dialog.showHintDialog(WarmSetActivity.this, AppResources.Flags.ask, getResources().getString(AppResources.Strings.warm_set_feed_tips));
                            dialog.setButtonListener(new DialogManager.DialogButtonListener() {
                                @Override
                                public void onSecondButtonClick(View view) {
                                }

                                @Override
                                public void onFirstButtonClick(View view) {
                                    sendAndVerify(WarmSetActivity.this, "0801", "09", currentTemp);
                                }
                            });
                        }else
                            sendAndVerify(WarmSetActivity.this, "0801", "09", currentTemp);
                    }
                }
            }
        });

        switchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!bleService.isConnected()) {
                    TipDialogs.showTip(WarmSetActivity.this, AppResources.Flags.fail, getResources().getString(AppResources.Strings.not_connected));
                } else {
                    // isOn reflects the state before the tap, so a switch that is on requests off
                    // (1200, expecting 0) and one that is off requests on (1201, expecting 1).
                    if (switchView.isOn()) {
                        sendAndVerify(WarmSetActivity.this, "1200", "13", 0);
                    } else {
                        sendAndVerify(WarmSetActivity.this, "1201", "13", 1);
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

        bottleBodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottleTypeDialog();
            }
        });

        // The mode tabs and the bottle-type row stay hidden unless these firmware version checks
        // pass.
        if (FeederUtils.isRomAtLeast400(WarmSetActivity.this)) {
            bgLayout.setVisibility(View.VISIBLE);
            titleText.setText(AppResources.Strings.temp_set);
        }
        if(FeederUtils.isRomAtLeast500(WarmSetActivity.this)){
            bottleBodyBorder.setVisibility(View.VISIBLE);
            bottleBodyLayout.setVisibility(View.VISIBLE);
        }

        // The brew and feed tabs are taken as the first two children of bgLayout, so the layout
        // must keep them in that order.
        brewTab = (TextView) bgLayout.getChildAt(0);
        feedTab = (TextView) bgLayout.getChildAt(1);
        brewTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(0);
            }
        });

        feedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(1);
            }
        });

        // Both temperatures are read from preferences in tenths of a degree and become the
        // starting confirmed values.
        warmTemp = FeederUtils.getIntPref(this, "WARM_TEMP_F");
        feedTemp = FeederUtils.getIntPref(this, "WARM_FEED_TEMP_F");
        currentTemp = warmTemp ;
        minTemp = 370;
        maxTemp = 800;

        if (FeederUtils.getIntPref(this, "WARM_TEMP_SWITCH") == 1) {
            switchView.setOn(true);
        } else {
            switchView.setOn(false);
        }

        // setMode(0) recolours the tabs and sets the brew range, so it must come after the tab
        // lookup above.
        setMode(0);
        refreshTemp();

        setBottleType(FeederUtils.getIntPref(this, "BOTTLE_TYPE"));

    }


}
