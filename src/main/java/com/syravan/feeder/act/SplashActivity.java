/*
 * Shows a branded splash screen for 1.5 s, then routes by the current user. With no user or no
 * user id it goes to LoginActivity, a user whose year is empty goes to UserInfoActivity, and any
 * other user starts the cloud service and goes to MainActivity. The background comes from
 * BrandManager once it is given the stored SN as device code. Back is swallowed while the splash
 * shows, and destroying the activity cancels the pending route.
 */
package com.syravan.feeder.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.galridor.common.BaseApplication;
import cn.galridor.model.User;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.act.userverify.LoginActivity;
import com.syravan.feeder.act.userverify.UserInfoActivity;
import com.syravan.feeder.brand.BrandManager;

/**
 * Description: 启动界面
 */

public class SplashActivity extends Activity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.feeder_splash);
        RelativeLayout parent = (RelativeLayout) findViewById(AppResources.Ids.bg);
        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= 19) //全透状态栏，  19：Build.VERSION_CODES.KITKAT
        {
            // Lets the splash draw under the status bar on API 19 and later.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        View rootView = viewGroup.getChildAt(0);
        if (rootView != null) {
            // With the root view not fitting system windows it gets no status-bar inset, so the
            // background fills the whole screen.
            ViewCompat.setFitsSystemWindows(rootView, false);
        }

        String sn = FeederUtils.getStringPref(this, "SN");
        BrandManager brandManager = BrandManager.getInstance(this);
        // The device code is set before the launch screen is asked for; without a branded image
        // the layout's own background stays.
        brandManager.setDeviceCode(sn);
        Drawable launchScreen = brandManager.getLaunchScreen();
        if (launchScreen != null) {
            parent.setBackground(launchScreen);
        }

        // Read once here; the delayed route uses this user, not whoever is current when it runs.
        final User user = ((BaseApplication)getApplication()).getCurrentUser();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = null;
                try {
                    if (user != null && user.getId() != null) {

                        // A null year throws inside the try; the exception is only printed and no
                        // activity is started.
                        if (user != null && user.getYear().equals("")) {
                            intent = new Intent(SplashActivity.this, UserInfoActivity.class);
                        }
                        else {
                            FeederUtils.startCloudService(SplashActivity.this);
                            intent = new Intent(SplashActivity.this, MainActivity.class);
                        }
                    }
                    else {

                        intent = new Intent(SplashActivity.this, LoginActivity.class);
                    }

                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 1500);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending route so it cannot start an activity after destroy, then drops the
        // handler.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the splash cannot be closed before it routes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
