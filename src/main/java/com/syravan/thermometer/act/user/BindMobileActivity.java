/*
 * Lets the user enter a phone number, pick a country calling code in a separate picker activity,
 * and request a verification code, after which the request button turns into a 60-second
 * countdown. initViews wires the three clickable views to onClick, which dispatches on view id.
 * The picker's answer returns through onActivityResult, which updates countryCode and its label.
 * Empty fields and a missing network are reported with one short toast at the end of onClick.
 */
package com.syravan.thermometer.act.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.util.ConnectionChecker;

import com.galridor.country.CountryPageActivity;
import com.syravan.thermometer.AppResource;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机界面
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * sendCodeTv is both the request button and the countdown display.
     */
    private TextView sendCodeTv, okBtn, countryTv;
    private EditText phoneEdit, codeEdit;
    private TimerTask countdownTask;
    private int countdownSeconds;
    String tempText = "";
    /**
     * Dialing prefix with its leading plus, replaced when the picker returns a country.
     */
    private String countryCode = "+86";
    /**
     * One timer serves every countdown; each call to startCountdown schedules a fresh task on it.
     */
    private Timer countdownTimer = new Timer();

    /**
     * Ticks at once and then every 1000 ms, hopping to the UI thread because views may only be
     * touched there. With duration 60 the label shows 60 down to 1 plus the unit text, and the
     * 61st tick, seeing 0, re-enables the button, restores its label and cancels the task.
     */
    private void startCountdown(int duration) {
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countdownSeconds <= 0) {
                            sendCodeTv.setEnabled(true);
                            sendCodeTv.setText(AppResource.string.get_code);
                            countdownTask.cancel();
                        } else {
                            sendCodeTv.setText(countdownSeconds + getString(AppResource.string.s));
                        }
                        countdownSeconds--;
                    }
                });
            }
        };
        // Set before scheduling, since the first tick runs with no delay.
        countdownSeconds = duration;
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * 获取区号返回回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the picker launch in onClick, and 1 is the picker's success code.
        // The array holds the name at index 0 and the digits without a plus at index 1, so
        // {"X","44"} gives countryCode "+44" and the label "X  +44".
        if (requestCode == 0 && resultCode == 1) {
            String[] country = data.getStringArrayExtra("country");
            countryCode = "+" + country[1];
            countryTv.setText(country[0] + "  +" + country[1]);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Holds the message for the toast at the end; branches that need no message return before
        // reaching it.
        int tipId;
        if (v.getId() == AppResource.id.country_tv) {
            startActivityForResult(new Intent(this, CountryPageActivity.class), 0);
            return;
        }
        else if (v.getId() == AppResource.id.send_code_tv) {
            String phone = phoneEdit.getText().toString().trim();
            if (!phone.equals("")) {
                sendCodeTv.setEnabled(false);
                sendCodeTv.setTextColor(Color.parseColor("#ff808080"));
                startCountdown(60);
                return;
            } else {
                tipId = AppResource.string.input_phone;
            }
        } else if (v.getId() == AppResource.id.ok_btn) {
            String phone = phoneEdit.getText().toString().trim();
            String code = codeEdit.getText().toString().trim();
            if (phone.equals("") || code.equals("")) {
                tipId = AppResource.string.input_phone_code;
            } else {
                boolean networkAvailable = ConnectionChecker.isNetworkAvailable(this);
                if (networkAvailable) return;
                else tipId = AppResource.string.no_net_str;
            }
        } else {
            return;
        }
        Toast.makeText(this, tipId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.layout.comm_bind_mobile);
        setTitle(AppResource.string.bind_phone);
        initViews();
    }

    public void initViews() {
        okBtn = (TextView) findViewById(AppResource.id.ok_btn);
        sendCodeTv = (TextView) findViewById(AppResource.id.send_code_tv);
        okBtn.setOnClickListener(this);
        sendCodeTv.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(AppResource.id.login_name_et);
        codeEdit = (EditText) findViewById(AppResource.id.code_et);
        countryTv = (TextView) findViewById(AppResource.id.country_tv);
        countryTv.setOnClickListener(this);
    }
}
