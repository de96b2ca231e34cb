/*
 * Hosts the main tabbed screen, with one tab per TabConfig title, and swaps tab icons whenever the
 * selection changes. It starts BLEService and shows a guide overlay until the user taps it once.
 * The back key either exits at once or needs a second press within two seconds, depending on
 * AppConfig.directExit. When data changes, the inherited calendarState is reset and refreshed for
 * selectedDate.
 */
package com.syravan.thermometer.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.syravan.thermometer.AppConfig;
import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.base.BleParentActivity;
import com.syravan.thermometer.ble.BLEService;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BleParentActivity implements
        TabHost.OnTabChangeListener {
    private FragmentTabHost tabHost;
    /**
     * Stays true for two seconds after the first back press; a second press inside that window
     * finishes the activity.
     */
    private Boolean exitPending = false;
    private ImageView backgroundImage;

    private View getTabView(int i) {
        // Builds the indicator for tab i. The TabConfig title, icon, selected-icon and fragment
        // arrays are read by the same index, so they must all be as long as the titles array.
        View view = LayoutInflater.from(this).inflate(AppResource.LayoutIds.temp_footer_tabs, null);
        TextView tv = (TextView) view.findViewById(AppResource.IdRes.tvTab);
        tv.setText(TabConfig.getTitles()[i]);
        // Tab 0 is the current tab when the host starts, so it begins with the selected icon and
        // white text.
        if (i == 0) {
            tv.setTextColor(Color.WHITE);
            ImageView img = (ImageView) view.findViewById(AppResource.IdRes.ivImg);
            img.setImageResource(TabConfig.getSelectedIcons()[i]);
        } else {
            ImageView img = (ImageView) view.findViewById(AppResource.IdRes.ivImg);
            img.setImageResource(TabConfig.getIcons()[i]);
        }
        return view;
    }

    private void initCalendarState(){
         calendarState.reset();
    }

    private void initTab() {
        for (int i = 0; i < TabConfig.getTitles().length; i++) {
            TabHost.TabSpec tabSpec = this.tabHost.newTabSpec(
                    TabConfig.getTitles()[i] + "").setIndicator(getTabView(i));

            this.tabHost.addTab(tabSpec, TabConfig.getFragments()[i], null);
            // The tag is overwritten on every pass, so after the loop it holds the last tab index.
            this.tabHost.setTag(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.LayoutIds.therm_activity_main);
        backgroundImage = (ImageView) findViewById(AppResource.IdRes.iv_bg);
        // SessionManager keeps the guide flag between launches, so the overlay shows only until it
        // has been dismissed once.
        backgroundImage.setVisibility(SessionManager.isGuideShown(this) ? View.GONE : View.VISIBLE);

        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundImage.setVisibility(View.GONE);

                SessionManager.setGuideShown(MainActivity.this, true);
            }
        });

        this.tabHost = ((FragmentTabHost) super.findViewById(android.R.id.tabhost));
        // setup must run before initTab adds any tab, because addTab needs the fragment manager
        // and the content container.
        this.tabHost.setup(this, super.getSupportFragmentManager(), AppResource.IdRes.contentLayout);
        this.tabHost.getTabWidget().setDividerDrawable(null);
        this.tabHost.setOnTabChangedListener(this);
        initTab();
        initCalendarState();

        startService(new Intent(this, BLEService.class));

        // In direct-exit mode, Bluetooth setup, the rating check and the statement are all
        // skipped.
        if(!shouldExitDirectly()) {
            initBluetooth();

            checkRating();

            showStatement();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is acted on; every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shouldExitDirectly()) {
                finish();
            } else {
                handleBackPress();
            }
        }
        return false;
    }

    private void handleBackPress() {
        // Example: the first press sets exitPending and shows the exit tip, and the timer clears
        // the flag 2000 ms later; a second press at 1500 ms finishes the activity, but one at 2500
        // ms only shows the tip again.
        if (this.exitPending) {
            finish();
        } else {
            this.exitPending = true;
            String str = getResources().getString(AppResource.StringIds.exittip);
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            // The Timer runs its task on its own background thread, not the UI thread.
            new Timer().schedule(new TimerTask() {
                public void run() {
                    exitPending = false;
                }
            }, 2000L);
        }
    }


    @Override
    public void onTabChanged(String tabId) {
        updateTabIcons();
    }

    private void updateTabIcons() {
        final TabWidget tabWidget = tabHost.getTabWidget();
        // Walks every tab view and chooses the selected or normal icon by comparing its index with
        // the current tab; the text colour is set to white in both cases.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View tabView = tabWidget.getChildAt(i);
            ImageView iv = (ImageView) tabView.findViewById(AppResource.IdRes.ivImg);
            if (i == tabHost.getCurrentTab()) {
                ((TextView) tabView.findViewById(AppResource.IdRes.tvTab)).setTextColor(getResources().getColor(AppResource.ColorRes.white));
                iv.setImageResource(TabConfig.getSelectedIcons()[i]);
            } else {
                ((TextView) tabView.findViewById(AppResource.IdRes.tvTab)).setTextColor(getResources().getColor(AppResource.ColorRes.white));
                iv.setImageResource(TabConfig.getIcons()[i]);
            }
        }
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // The calendar state is reset first so the refresh for selectedDate starts from a clean
        // state.
        initCalendarState();
        calendarState.refresh(selectedDate);
    }

    /***
     * 退出时是否直接退出App
     * @return true时直接退出，false时需再按一次返回键
     */
    public boolean shouldExitDirectly() {
        // The value comes from the static AppConfig.directExit setting.
        return AppConfig.directExit;
    }
}
