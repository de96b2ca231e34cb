/*
 * Main tabbed screen: a bottom bar switches four fragments (home, expand, data, settings) in the
 * content layout, adding each one on first use and afterwards hiding and showing it. On creation
 * it sets the brand device code from the stored SN, builds the tabs, registers for push, starts
 * BLEService, registers the shared MainBroadcastReceiver and may lay a guide fragment over the
 * screen. Push tokens, both first and refreshed, are uploaded with the device name. Events that
 * reach the activity are passed on to visible fragments, and outside demo mode back must be
 * pressed twice to leave.
 */
package com.syravan.feeder.act;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.push.PushRegistrar;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.util.Logger;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.BuildFlags;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.base.BaseFragment;
import com.syravan.feeder.base.BleParentActivity;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.brand.BrandManager;
import com.syravan.feeder.fragment.DataFragment;
import com.syravan.feeder.fragment.ExpandFragment;
import com.syravan.feeder.fragment.FullFragment;
import com.syravan.feeder.fragment.HomeFragment;
import com.syravan.feeder.fragment.SettingsFragment;
import com.syravan.feeder.view.BottomBar;
import com.syravan.feeder.view.BottomBarTab;

public class MainActivity extends BleParentActivity {
    /*
        底部菜单
     */
    private FragmentManager fragmentManager;
    /**
     * The three tab arrays are read with the same index, so entry i of names, selected icons and
     * plain icons together make tab i; they must match each other and the four fragment slots in
     * length.
     */
    int[] tabNameIds = {
            AppResources.Strings.home,
            AppResources.Strings.expand,
            AppResources.Strings.data,
            AppResources.Strings.setting
    };
    int[] tabSelectedIconIds = {
            AppResources.Flags.feeder_home_home_2,
            AppResources.Flags.feeder_home_outreach_1,
            AppResources.Flags.feeder_home_data_1,
            AppResources.Flags.feeder_home_set_1
    };
    int[] tabIconIds = {
            AppResources.Flags.feeder_home_home_1,
            AppResources.Flags.feeder_home_outreach_2,
            AppResources.Flags.feeder_home_data_2,
            AppResources.Flags.feeder_home_set_2
    };
    /**
     * Slot i holds the fragment for tab i, added under the tag "i"; onTabChanged looks up a null
     * slot again by that tag.
     */
    private BaseFragment[] fragments = new BaseFragment[4];

    /**
     * Container id that showGuide adds the guide to; onCreate sets it before showGuide can run.
     */
    public int mainLayoutId;


    /**
     * Sends the push token together with the manufacturer and model joined by a space, e.g. "Maker
     * M1"; the callback logs the result.
     */
    private void uploadDeviceToken(String deviceToken) {
        // 推送协议接口
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        UserManager.getInstance().updateDeviceToken(deviceName, deviceToken,
                "1", new UserManager.UserCallback() {
                    @Override
                    public void onResult(String result, Object tag) {
                        Logger.log("Bottle care", "setDeviceToken " + result);
                        result.equals("1");
                    }
                });
    }

    /**
     * 新版特性指导
     */
    private void showGuide(boolean hasOpened) {
        // The guide's HASOPEN argument is false on first launch and true after a version change,
        // and the fragment is added over mainLayoutId.
        FullFragment fullFragment = new FullFragment();
        Bundle args = new Bundle();
        args.putBoolean("HASOPEN", hasOpened);
        fullFragment.setArguments(args);
        fullFragment.setLayoutId(AppResources.Layouts.feeder_guide);
        fragmentManager.beginTransaction().add(mainLayoutId, fullFragment).commit();
    }

    private void initRomReceiver() {
        // 注册MainBroadcastReceiver
        MainBroadcastReceiver.getInstance().register();
    }

    /**
     * Needs the content view, fragmentManager and fragments[0] in place, which onCreate sets up
     * before calling this.
     */
    private void initTabs() {
        BottomBar bottomBar = (BottomBar) findViewById(AppResources.Ids.bottomBar);

        for (int i = 0; i < tabNameIds.length; i++) {
            BottomBarTab tab = new BottomBarTab(this, tabSelectedIconIds[i], tabIconIds[i], getString(tabNameIds[i]));
            bottomBar.addTab(tab);
        }
        bottomBar.setCurrentItem(0);
        // Only the first tab's fragment is added at start, under tag "0"; the other tabs are added
        // the first time they are chosen.
        fragmentManager.beginTransaction().add(AppResources.Ids.contentLayout, fragments[0], "0").commit();

        bottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
            }

            @Override
            public void onTabChanged(int newPosition, int oldPosition) {
                FragmentTransaction fragmentTransaction;

                if (fragments[newPosition] == null)
                    fragments[newPosition] = (BaseFragment) fragmentManager.findFragmentByTag("" + newPosition);

                // A fragment not yet added is added with its index as tag, an added but hidden one
                // is shown, and one already visible is left alone.
                if (!fragments[newPosition].isAdded()) {
                    fragmentTransaction = fragmentManager.beginTransaction().add(AppResources.Ids.contentLayout, fragments[newPosition], "" + newPosition);
                    fragmentTransaction.commit();
                } else if (!fragments[newPosition].isVisible()) {
                    fragmentTransaction = fragmentManager.beginTransaction().show(fragments[newPosition]);
                    fragmentTransaction.commit();
                }

                if (fragments[oldPosition] == null)
                    fragments[oldPosition] = (BaseFragment) fragmentManager.findFragmentByTag("" + oldPosition);
                // The previous tab is hidden rather than removed, so its fragment and view stay in
                // the manager for the next switch back.
                fragmentManager.beginTransaction().hide(fragments[oldPosition]).commit();
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
    }

    /**
     * The first token and every refreshed token both go through uploadDeviceToken, so the server
     * receives the latest one.
     */
    private void initPush() {
        PushRegistrar push = new PushRegistrar(this);
        push.register(new PushRegistrar.PushCallback() {
            @Override
            public void onToken(Object o) {
                String deviceToken = (String) o;
                uploadDeviceToken(deviceToken);
            }

            @Override
            public void onTokenRefresh(Object o) {
                String deviceToken = (String) o;
                uploadDeviceToken(deviceToken);
            }
        });

        Logger.log("Bottle care", "register push");
        IntentFilter filter = new IntentFilter();
        filter.addAction("PUSH_COMING");
        // Listens on the local broadcast manager for "PUSH_COMING" only; onDestroy unregisters the
        // same singleton.
        LocalBroadcastManager.getInstance(this).registerReceiver(PushBroadCastReceiver.getInstance(), filter);

        PushBroadCastReceiver.getInstance().setContext(this);
        PushBroadCastReceiver.getInstance().setForeground(true);
    }

    @Override
    public void onEvent(String action, Object param) {
        super.onEvent(action, param);

        // Events are forwarded only to non-null fragments for which isVisible() returns true.
        for (BaseFragment f : fragments) {
            // Hidden tabs and tabs never opened miss any event sent while they are not visible.
            if (f != null && f.isVisible()) {
                f.onEvent(action, param);
            }
        }
    }

    /**
     * 双击返回键退出APP
     */
    int backPressCount = 0;

    /**
     * The first press counts and shows a toast, and a second press within 2000 ms calls super. The
     * posted runnable resets the count after 2000 ms, so presses at 0 and 1500 ms exit, while
     * presses at 0 and 2500 ms only show the toast again.
     */
    @Override
    public void onBackPressed() {
        // In demo mode the first press leaves at once, with no confirmation.
        if (isDemoMode()) {
            super.onBackPressed();
            return;
        }
        if (backPressCount > 0) {
            super.onBackPressed();
            return;
        }
        backPressCount++;
        Toast.makeText(MainActivity.this, AppResources.Strings.exit_app, Toast.LENGTH_SHORT).show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressCount = 0;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the content view must exist before initTabs finds the bottom bar, and the
        // fragments and fragmentManager must be set before initTabs adds fragments[0].
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.feeder_activity_main);

        mainLayoutId = AppResources.Ids.mainLayout;

        String sn = FeederUtils.getStringPref(this, "SN");
        BrandManager.getInstance(this).setDeviceCode(sn);

        // Each creation builds fresh fragments for all four slots; tag lookup in onTabChanged is
        // used only when a slot is null.
        fragments[0] = HomeFragment.newInstance("");
        fragments[1] = ExpandFragment.newInstance("");
        fragments[2] = DataFragment.newInstance("");
        fragments[3] = SettingsFragment.newInstance("");
        fragmentManager = getSupportFragmentManager();

        initTabs();
        initPush();

        // 开启蓝牙服务
        startService(new Intent(this, BLEService.class));
        initRomReceiver();

        // 新增指导页面
        boolean hasOpen = FeederUtils.getBooleanPref(this, "HASOPEN");
        String ver = TipDialogs.getVersionName(this);
        String fVer = FeederUtils.getStringPref(this, "feeder_app_version");

        // On first launch it marks HASOPEN, stores the version and shows the guide with false. On
        // later launches the guide shows with true only when the stored version differs, e.g.
        // stored "2.0" and running "2.1", and saving the new version means it shows once for each
        // version.
        if (!hasOpen) {
            FeederUtils.saveBooleanPref(this, "HASOPEN", true);
            FeederUtils.saveStringPref(this, "feeder_app_version", ver);
            showGuide(false);
        } else if (!ver.equals(fVer)) {
            FeederUtils.saveStringPref(this, "feeder_app_version", ver);
            showGuide(true);
        }

        // These inherited permission, Bluetooth and update checks run only outside demo mode.
        if (!isDemoMode()) {
            checkPermissions();
            checkBluetooth();
            checkUpdate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PushBroadCastReceiver.getInstance());
    }

    /**
     * When the build flag is true, back exits on the first press and onCreate skips the
     * permission, Bluetooth and update checks.
     */
    public boolean isDemoMode() {
        return BuildFlags.demoMode;
    }

    @Override
    public void refresh() {
        // After the parent refresh, register() is called again; once the receiver is registered
        // this does nothing.
        super.refresh();
        initRomReceiver();
    }

}
