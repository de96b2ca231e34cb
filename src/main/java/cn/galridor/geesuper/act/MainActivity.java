/*
 * Runs the app's main tabbed screen. onCreate builds one fragment per tab and lets a channel check
 * swap in other tab titles, icons and fragments. It then wires the bottom bar, which adds each
 * fragment on first selection and afterwards only shows or hides it. It also registers for push
 * tokens and the local "PUSH_COMING" broadcast, refetches the saved store URL on each location
 * change, asks for Bluetooth, and two seconds after start checks for an app update. Accepting an
 * update downloads the apk on a worker thread while a dialog polls progress every second;
 * onDestroy clears the shared handler and releases the push receiver.
 */
package cn.galridor.geesuper.act;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import cn.galridor.common.base.ParentActivity;
import cn.galridor.common.location.LocationInfo;
import cn.galridor.common.model.ApkInfo;
import cn.galridor.common.push.PushRegistrar;
import cn.galridor.common.push.PushRegistrar.PushCallback;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.user.UserManager.UserCallback;
import cn.galridor.common.util.ApkDownloader;
import cn.galridor.common.util.AppUtils;
import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.util.FileUtils;
import cn.galridor.common.util.Logger;
import com.syravan.feeder.view.BottomBar;
import com.syravan.feeder.view.BottomBar.OnTabSelectedListener;
import com.syravan.feeder.view.BottomBarTab;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager.DialogButtonListener;
import cn.galridor.common.general.ApkUpdateLoader;
import cn.galridor.common.general.ApkUpdateLoader.ApkUpdateCallback;
import cn.galridor.geesuper.GalridorSupport;
import cn.galridor.geesuper.R;
import cn.galridor.geesuper.StoreUrlLoader;
import cn.galridor.geesuper.StoreUrlLoader.StoreUrlCallback;
import cn.galridor.geesuper.TabResources;
import cn.galridor.geesuper.fragment.BaseFragment;
import cn.galridor.geesuper.fragment.EquipmentFragment;
import cn.galridor.geesuper.fragment.ProductFragment;
import cn.galridor.geesuper.fragment.ShoppingFragment;
import cn.galridor.geesuper.fragment.UserFragment;

import java.io.File;

public class MainActivity extends ParentActivity {
    /**
     * Set in onCreate before setupBottomBar, which needs it for every add, show and hide.
     */
    private FragmentManager fragmentManager;

    /** User visible bottom bar */
    private BottomBar bottomBar;

    /** Titles for each tab */
    int[] tabTitles = new int[] { R.string.equipment, R.string.shopping, R.string.product, R.string.me };

    /**
     * Icons for the selected state, indexed by tab position like tabTitles and tabIcons, so the
     * three arrays must keep the same order and length.
     */
    int[] selectedTabIcons = new int[] { R.drawable.galridor_equipment_f, R.drawable.galridor_shopping_f, R.drawable.galridor_product_f, R.drawable.galridor_me_f };

    /**
     * Icons for the unselected state, parallel to tabTitles.
     */
    int[] tabIcons = new int[] { R.drawable.galridor_equipment, R.drawable.galridor_shopping, R.drawable.galridor_product, R.drawable.galridor_me };

    /** Fragments for each tab */
    private BaseFragment[] fragments = new BaseFragment[tabTitles.length];

    /**
     * The fragment added at start-up in setupBottomBar; onCreate sets it to fragments[0] in both
     * the default and the channel branch.
     */
    private BaseFragment currentFragment;

    /** Back presses within the exit window */
    int backPressCount = 0;

    /** Install the new apk, downloading it first unless a verified copy exists */
    private void updateApk(final ApkInfo apkInfo) {
        // The apk always goes to the same app.apk path, so each update reuses or overwrites that
        // one file.
        String saveDir = FileUtils.getDirPath(MainActivity.this, "Galridor");
        String savePath = saveDir + "/app.apk";

        final File apkFile = new File(savePath);
        boolean downloadNeeded = true;
        // An existing file is installed without downloading only if its MD5 matches the expected
        // one, compared case-insensitively; a mismatch or a null hash falls through to a fresh
        // download to the same path.
        if (apkFile.exists()) {
            String md5 = FileUtils.md5(apkFile);
            if (md5 != null && md5.equalsIgnoreCase(apkInfo.getApkMd5())) {
                downloadNeeded = false;
                AppUtils.installApk(MainActivity.this, apkFile);
            }
        }

        if (downloadNeeded) {
            final ApkDownloader downloader = new ApkDownloader();
            final DialogHelper dialog = new DialogHelper();
            dialog.setButtonListener(new DialogButtonListener() {
                @Override
                public void onSecondButtonClick(View v) {
                }

                @Override
                public void onFirstButtonClick(View v) {
                    // The first dialog button cancels the running download.
                    downloader.cancel();
                }
            });

            // updateApk is only called from the worker thread started in checkUpgrade, so the
            // dialog is shown by posting to handler rather than directly.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.showProgressWithButtons(MainActivity.this, 0, "", "", "");
                }
            });
            // Poll the download progress every second
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int progress = downloader.getProgress();
                    dialog.setProgress(progress);

                    // At 100 the downloaded file is hashed again and installed only if it matches;
                    // the poller is not re-posted, and removeCallbacks drops any queued copy.
                    if (progress == 100) {
                        handler.removeCallbacks(this);

                        String md5 = FileUtils.md5(apkFile);
                        if (md5 != null && md5.equalsIgnoreCase(apkInfo.getApkMd5())) {
                            dialog.dismiss();
                            AppUtils.installApk(MainActivity.this, apkFile);
                        }
                    } else if (progress < 0) {
                        // the download failed
                        dialog.dismiss();
                    } else {
                        // Progress from 0 to 99 re-posts the poller, e.g. 40 read at one second is
                        // read again at two seconds.
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);

            String apkUrl = apkInfo.getApkPath();
            try {
                // The poller is already queued, so it starts reading progress one second after
                // this call begins; an exception here is only printed.
                downloader.download(apkUrl, savePath, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /** Upload push token */
    private void uploadDeviceToken(final String token) {
        // Device type is the fixed string "1"; the model is manufacturer and model joined by a
        // space, e.g. "M" and "X" give "M X".
        String deviceType = "1";
        String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        // The callback only logs the result; a failed upload is not retried.
        UserManager.getInstance().updateDeviceToken(deviceModel, token, deviceType, new UserCallback() {
            @Override
            public void onResult(String result, Object data) {
                Logger.log("Galridor", "setDeviceToken " + result);

                result.equals("1");
            }
        });
    }

    /** Update store url given location */
    private void updateStoreUrl(LocationInfo location) {
        // Looks up the store URL for the location's province, city and district.
        StoreUrlLoader.getInstance().fetchStoreUrl(location.getProvince(), location.getCity(), location.getDistrict(), new StoreUrlCallback() {
            @Override
            public void onResult(String result, String data) {
                // Result "1" saves the URL under GALRIDOR_STOREURL and hands it to the fragment at
                // index 1; any other result stores an empty string, so an earlier URL is not kept.
                if (result.equals("1")) {
                    final String storeUrl = data;
                    GalridorSupport.savePreference(MainActivity.this, "GALRIDOR_STOREURL", storeUrl);
                    if (tabTitles.length > 2 && fragments[1] != null) {
                        fragments[1].setData(storeUrl);
                    }
                }
                else {
                    GalridorSupport.savePreference(MainActivity.this, "GALRIDOR_STOREURL", "");
                }
            }
        });
    }

    /** Check updates */
    private void checkUpgrade() {
        // Fixed request identifiers and the version string this build reports to the update
        // service.
        String channelId = "1";
        String appId = "3";
        String phoneType = "15";
        String currentVersion = "1.1.7";

        ApkUpdateLoader.getInstance().fetchApkUpdate(channelId, appId, phoneType, currentVersion, new ApkUpdateCallback() {
            @Override
            public void onResult(String result, Object data) {
                // Only result "1" shows the dialog, and its data is then cast to ApkInfo.
                if (result.equals("1")) {
                    final ApkInfo apkInfo = (ApkInfo) data;
                    String message = apkInfo.getAppLog();
                    // The change log uses ";" as separator, so "Fix A;Fix B" is shown on two
                    // lines.
                    message = message.replace(";", "\n");
                    // The title is the app_upgrade string, a space and the new version name.
                    String title = getResources().getString(R.string.app_upgrade) + " " + apkInfo.getAppVerName();

                    final DialogHelper dialog = new DialogHelper();
                    dialog.showImageTextDialog(MainActivity.this, 0, title, message, new String[] {});
                    dialog.setButtonListener(new DialogButtonListener() {
                        @Override
                        public void onSecondButtonClick(View v) {
                        }

                        @Override
                        public void onFirstButtonClick(View v) {
                            // The download runs off the main thread; updateApk posts its dialog
                            // work through handler.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    updateApk(apkInfo);
                                }
                            }).start();
                        }
                    });
                }
            }
        });
    }

    /** Register push token */
    private void registerPush() {
        // A first token and a refreshed token are uploaded the same way.
        new PushRegistrar(this).register(new PushCallback() {
            @Override
            public void onToken(Object data) {
                String token = (String) data;
                uploadDeviceToken(token);
            }

            @Override
            public void onTokenRefresh(Object data) {
                String token = (String) data;
                uploadDeviceToken(token);
            }

        });

        // Register receiver
        Logger.log("Galridor", "register push");

        // Listens for the local "PUSH_COMING" action with the shared receiver, which onDestroy
        // unregisters.
        IntentFilter intentFilter = new IntentFilter("PUSH_COMING");
        LocalBroadcastManager.getInstance(this).registerReceiver(PushBroadCastReceiver.getInstance(), intentFilter);

        // The context is set before setResumed(true), because setResumed immediately tries to show
        // a push that arrived earlier and showPush needs the context.
        PushBroadCastReceiver.getInstance().setContext(MainActivity.this);
        PushBroadCastReceiver.getInstance().setResumed(true);
    }

    /** Setup bottom bar and tabs */
    private void setupBottomBar() {
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        // One tab per title; the loop bound comes from tabTitles, so both icon arrays must be at
        // least as long.
        for (int i = 0; i < tabTitles.length; i++) {
            bottomBar.addTab(new BottomBarTab(MainActivity.this, tabIcons[i], selectedTabIcons[i], getString(tabTitles[i])));
        }
        bottomBar.setCurrentItem(0);

        // Only the first fragment is added up front, tagged "0"; other tabs are added on first
        // selection, and every tag is the tab position as text.
        fragmentManager.beginTransaction().add(R.id.contentLayout, currentFragment, "0").commit();
        fragments[0].setUserVisibleHint(true);

        bottomBar.setOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabChanged(int position, int lastPosition) {
                // An empty array slot is refilled from the fragment manager using the position
                // tag.
                if (fragments[position] == null) {
                    fragments[position] = (BaseFragment) fragmentManager.findFragmentByTag(position + "");
                }
                // The first visit adds the fragment; later visits only show it when hidden, so its
                // state is kept.
                if (!fragments[position].isAdded()) {
                    fragmentManager.beginTransaction().add(R.id.contentLayout, fragments[position], position + "").commit();
                    fragments[position].setUserVisibleHint(true);
                } else {
                    if (fragments[position].isHidden()) {
                        fragmentManager.beginTransaction().show(fragments[position]).commit();
                        fragments[position].setUserVisibleHint(true);
                    }
                }

                if (fragments[lastPosition] == null) {
                    fragments[lastPosition] = (BaseFragment) fragmentManager.findFragmentByTag(lastPosition + "");
                }

                // The previous tab is hidden rather than removed, so switching back reuses the
                // same fragment.
                fragmentManager.beginTransaction().hide(fragments[lastPosition]).commit();
                fragments[lastPosition].setUserVisibleHint(false);
            }

            @Override
            public void onTabSelected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
    }

    @Override
    public void onLocationChanged(LocationInfo location) {
        super.onLocationChanged(location);

        // Every location update refetches the store URL for the new place.
        updateStoreUrl(location);
    }

    /** Double back press to exit */
    @Override
    public void onBackPressed() {
        // A second press within two seconds exits through the normal back handling; the first
        // press only shows a toast.
        if (backPressCount > 0) {
            super.onBackPressed();
        } else {
            backPressCount++;
            Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
            // Resets the count after 2000 ms, so presses at 0 s and 2.5 s each only show the
            // toast.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
        }
    }

    /** On creation */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs below are made afresh, so none is restored from a saved state under them
        super.onCreate(null);
        setContentView(R.layout.galridor_activity_main);

        // This registration is undone in onDestroy.
        StatRegistry.register(this);

        // Prepare fragments
        fragments[0] = EquipmentFragment.newInstance();
        fragments[1] = ShoppingFragment.newInstance();
        fragments[2] = ProductFragment.newInstance();
        fragments[3] = UserFragment.newInstance();

        fragmentManager = getSupportFragmentManager();
        // currentFragment must be set before setupBottomBar, which adds it under tag "0".
        currentFragment = fragments[0];

        // For channel "AIPOO" the tab arrays come from TabResources and slots 0 and 1 get
        // equipment and user fragments. This must run before setupBottomBar, which builds the tabs
        // from these arrays. The fragments array keeps the length it got at construction.
        if (TabResources.isGalridorChannel("AIPOO")) {
            tabTitles = TabResources.TAB_TITLES;
            selectedTabIcons = TabResources.TAB_ICONS_SELECTED;
            tabIcons = TabResources.TAB_ICONS;

            fragments[0] = EquipmentFragment.newInstance();
            fragments[1] = UserFragment.newInstance();
            currentFragment = fragments[0];
        }

        setupBottomBar();

        // Push
        registerPush();

        // Location
        initLocation();

        // Store url
        initStore();

        // Preferences
        initPreferences();

        // Check new version
        runDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs two seconds after creation.
                checkUpgrade();
            }
        }, 2000);


        // Check Bluetooth availability
        if (!BluetoothUtil.isBluetoothLeSupported(this)) {
            // Without BLE support the user is told and the enable request is skipped; all setup
            // above has already run.
            Toast.makeText(this, R.string.ble_not_support, Toast.LENGTH_LONG).show();
            return;
        }

        // Request Bluetooth if necessary
        if (!BluetoothUtil.isBluetoothEnabled(this)) {
            // Asks the system to turn Bluetooth on only when it is off.
            BluetoothUtil.requestEnableBluetooth(this);
        }
    }

    /** On destroy */
    @Override
    public void onDestroy() {
        super.onDestroy();

        StatRegistry.unregister(this);

        // Clearing resumed and the context first means no pending push is shown against this
        // destroyed activity before the receiver is unregistered.
        PushBroadCastReceiver.getInstance().setResumed(false);
        PushBroadCastReceiver.getInstance().setContext(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PushBroadCastReceiver.getInstance());

        // Clear timers
        handler.removeCallbacksAndMessages(null);
        // After all queued work is removed, handler is set to null, so polls and the back-press
        // reset never run after destruction.
        handler = null;

    }

    /** On new intent */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
