/*
 * Drives the module's screens through Robolectric activity controllers, from the main screen down
 * to each setting screen. follow() and open() take the intent the current screen last started and
 * build that activity, so screens chain like a real back stack. connect() walks the scan screen,
 * list row and confirm dialog. The main field always holds the controller of the latest main
 * screen, from openMain() or the login test, and backToMain() replays its pause and resume. Every
 * step that posts work is followed by idle(), so views are checked only after the main looper has
 * run that work.
 */
package com.syravan.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import com.syravan.thermometer.act.MainActivity;
import com.syravan.thermometer.act.TabConfig;
import com.syravan.thermometer.act.setting.AlarmTempActivity;
import com.syravan.thermometer.act.setting.ConnectingequipmentActivity;
import com.syravan.thermometer.act.user.LoginActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The thermometer's jobs, each run from the module's MainActivity as the hub's card starts it, with a
 * user signed in on the stand-in cloud and temperatures measured by the stand-in thermometer.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometerJobsTest extends ThermometerRig {

    /**
     * Replaced on each openMain() call or by the login test; backToMain() acts on whichever was
     * set last.
     */
    private ActivityController<MainActivity> main;

    /** Starts the module as the hub's thermometer card does: new Intent(getActivity(), MainActivity.class). */
    private MainActivity openMain() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        idle();
        return main.get();
    }

    /** Comes back to the main screen from a screen it opened. */
    private void backToMain() {
        // Replays the callbacks that run when a screen the main screen opened finishes, so the
        // home view is checked after resume.
        main.pause().resume();
        idle();
    }

    /**
     * A ClassCastException here means the id is not a TextView on that screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private static int drawableRes(Activity activity, int id) {
        // Gives the resource id the drawable was made from, so the icon can be compared with the
        // DrawableRes constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Opens the screen the given one started last, as the system would. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Robolectric removes this intent from the started list, so each call sees the next screen
        // started after the last one read.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() drives the new activity through create, start and resume, as the system does
        // when the screen opens.
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle();
        return controller;
    }

    /** From the home screen: the Bluetooth icon, the scan, a tap on the thermometer's row, OK. */
    private void connect(MainActivity home) {
        home.findViewById(AppResource.IdRes.rightImageView).performClick();
        ConnectingequipmentActivity connecting = follow(home, ConnectingequipmentActivity.class).get();
        assertEquals("Searching for thermometers…", text(connecting, AppResource.IdRes.is_scanning));
        thermometer.advertise(-62);
        idle();
        ListView list = connecting.findViewById(AppResource.IdRes.mdeviceList);
        // One advertising thermometer gives one row, so row 0 is the thermometer.
        assertEquals(1, list.getAdapter().getCount());
        // The row is built from the adapter and not from the list on screen, yet the click
        // listener on its icon still starts the connect.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Thermometer", ((TextView) row.findViewById(AppResource.IdRes.device_name)).getText().toString());
        row.findViewById(AppResource.IdRes.ivImg).performClick();
        idle();
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Thermometer connected", text(done, cn.galridor.common.R.id.tv_msg));
        done.findViewById(cn.galridor.common.R.id.tv_ok).performClick();
        // Confirming the dialog closes the scan screen, so control returns to main.
        assertTrue(connecting.isFinishing());
        backToMain();
    }

    private void measure(float celsius) {
        thermometer.measure(celsius);
        idle();
    }

    private String shownTemperature(MainActivity home) {
        // Joins the whole, decimal and unit views: "36" + "." + "6" + "℃" reads "36.6℃".
        return text(home, AppResource.IdRes.temperature_txt) + "." + text(home, AppResource.IdRes.temperature2_txt)
                + text(home, AppResource.IdRes.c);
    }

    @Test
    public void mainShowsItsTabsAndGuideOnceAndExitsOnTheSecondBack() throws Exception {
        signIn();
        MainActivity home = openMain();
        TabHost host = home.findViewById(android.R.id.tabhost);
        String[] titles = {"Home", "Data", "More", "Settings"};
        for (int i = 0; i < titles.length; i++) {
            // Tabs are tagged with TabConfig's titles, turned into strings with "" +, and each
            // indicator view carries the shown label.
            View tab = shadowOf(shadowOf(host).getSpecByTag("" + TabConfig.getTitles()[i])).getIndicatorAsView();
            assertEquals(titles[i], ((TextView) tab.findViewById(AppResource.IdRes.tvTab)).getText().toString());
        }
        assertEquals("Thermometer", text(home, AppResource.IdRes.title));
        host.setCurrentTab(1);
        idle();
        assertNotNull(home.findViewById(AppResource.IdRes.temperature_curve_rl));

        assertEquals(View.VISIBLE, visibility(home, AppResource.IdRes.iv_bg));
        home.findViewById(AppResource.IdRes.iv_bg).performClick();
        assertEquals(View.GONE, visibility(home, AppResource.IdRes.iv_bg));
        // A second main screen does not show the guide again, so the dismissal is remembered
        // beyond the first activity; this also replaces main.
        assertEquals(View.GONE, visibility(openMain(), AppResource.IdRes.iv_bg));

        // The same key-down event is sent twice: the first only shows a toast, the second finishes
        // the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void connectAThermometer() throws Exception {
        signIn();
        MainActivity home = openMain();
        // Before connecting, the icon is the not-connected one and ll_data is shown; after
        // connecting, ll_data gives way to myview.
        assertEquals(AppResource.DrawableRes.link_notconnected, drawableRes(home, AppResource.IdRes.rightImageView));
        assertEquals(View.VISIBLE, visibility(home, AppResource.IdRes.ll_data));

        connect(home);
        assertTrue(ble.isConnected());
        assertTrue(thermometer.indicating());
        assertEquals(AppResource.DrawableRes.link_connected, drawableRes(home, AppResource.IdRes.rightImageView));
        assertEquals(View.GONE, visibility(home, AppResource.IdRes.ll_data));
        assertEquals(View.VISIBLE, visibility(home, AppResource.IdRes.myview));
    }

    @Test
    public void liveTemperatureInItsColourInCelsiusAndFahrenheit() throws Exception {
        signIn();
        MainActivity home = openMain();
        connect(home);
        int cyan = home.getResources().getColor(AppResource.ColorRes.cyan);
        int orange = home.getResources().getColor(AppResource.ColorRes.orange);
        int red = home.getResources().getColor(AppResource.ColorRes.red);

        // The colour bands are checked at both edges: 37.4 is still cyan, 37.5 turns orange, 38.4
        // is still orange and 38.5 turns red.
        measure(36.6f);
        assertEquals("36.6\u2103", shownTemperature(home));
        assertEquals(cyan, color(home, AppResource.IdRes.temperature_txt));
        measure(37.4f);
        assertEquals(cyan, color(home, AppResource.IdRes.temperature2_txt));
        measure(37.5f);
        assertEquals("37.5\u2103", shownTemperature(home));
        assertEquals(orange, color(home, AppResource.IdRes.temperature_txt));
        measure(38.4f);
        assertEquals(orange, color(home, AppResource.IdRes.temperature1_txt));
        measure(38.5f);
        assertEquals(red, color(home, AppResource.IdRes.temperature_txt));
        // alarm_tip shows the alarm line, here the default of 38.5℃ (the stored 385 below is in
        // tenths of Celsius).
        assertEquals("38.5\u2103", text(home, AppResource.IdRes.alarm_tip));

        // the alarm line opens the unit setting: Fahrenheit
        home.findViewById(AppResource.IdRes.alarm_tip_rl).performClick();
        AlarmTempActivity setting = follow(home, AlarmTempActivity.class).get();
        setting.findViewById(AppResource.IdRes.unit_f_txt).performClick();
        setting.findViewById(AppResource.IdRes.save_record).performClick();
        assertTrue(setting.isFinishing());
        // Choosing Fahrenheit stores unit 1, while the alarm line stays in tenths of Celsius at
        // 385.
        assertEquals(1, SessionManager.getIntPreference(app, "temperature_unit"));
        assertEquals(385, SessionManager.getIntPreference(app, "alarm_thermometer"));
        backToMain();
        // The last reading and the line, both 38.5℃, show as 38.5 x 9 / 5 + 32 = 101.3℉.
        assertEquals("101.3\u2109", shownTemperature(home));
        assertEquals("101.3\u2109", text(home, AppResource.IdRes.alarm_tip));
        measure(36.6f);
        // 36.6 x 9 / 5 + 32 = 97.88, shown rounded to one decimal as 97.9℉; 37.0 gives 98.6 and
        // 38.0 gives 100.4.
        assertEquals("97.9\u2109", shownTemperature(home));
        measure(37.0f);
        assertEquals("98.6\u2109", shownTemperature(home));
        measure(38.0f);
        assertEquals("100.4\u2109", shownTemperature(home));
    }

    @Test
    public void readingAtTheAlarmLineRaisesDialogAndSoundUntilTheUserStopsIt() throws Exception {
        signIn();
        MainActivity home = openMain();
        connect(home);
        // The latest dialog before the reading is kept so the check below can show that 38.4,
        // below the 38.5 line, raised none.
        Dialog before = ShadowDialog.getLatestDialog();
        measure(38.4f);
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertFalse(ringing());

        measure(38.5f);
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm.isShowing());
        assertEquals("Temperature 38.5\u2103 has reached the alarm line", text(alarm, cn.galridor.common.R.id.tv_msg));
        assertTrue(ringing());
        // OK on the alarm dialog both closes it and stops the tone.
        alarm.findViewById(cn.galridor.common.R.id.tv_ok).performClick();
        assertFalse(alarm.isShowing());
        assertFalse(ringing());
    }

    @Test
    public void lostLinkIsShownAndTheThermometerReconnectsWhenBack() throws Exception {
        signIn();
        MainActivity home = openMain();
        connect(home);
        measure(36.8f);

        // Losing the link puts the icon and the not-connected layout back.
        thermometer.leave();
        idle();
        assertFalse(ble.isConnected());
        assertEquals(AppResource.DrawableRes.link_notconnected, drawableRes(home, AppResource.IdRes.rightImageView));
        assertEquals(View.VISIBLE, visibility(home, AppResource.IdRes.ll_data));
        assertEquals(View.GONE, visibility(home, AppResource.IdRes.myview));

        // Three seconds pass with the thermometer gone and no link; once it comes back, the link
        // returns with no tap from the user.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ble.isConnected());
        thermometer.comeBack();
        idle();
        assertTrue(ble.isConnected());
        assertEquals(AppResource.DrawableRes.link_connected, drawableRes(home, AppResource.IdRes.rightImageView));
        measure(37.1f);
        assertEquals("37.1\u2103", shownTemperature(home));
    }

    @Test
    public void signInThroughTheModuleLoginOpensMain() throws Exception {
        // No signIn() here: the login screen itself must sign the account in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(cn.galridor.common.R.id.account_et)).setText(account.account);
        ((EditText) login.findViewById(cn.galridor.common.R.id.password_et)).setText("wrong");
        login.findViewById(cn.galridor.common.R.id.login_btn).performClick();
        // The login reply comes in off the main looper, so the loop sleeps 10 ms and drains the
        // looper, up to 300 times (about 3 s), until the error dialog appears.
        for (int i = 0; i < 300 && !"Wrong account or password".equals(latestMessage()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Wrong account or password", latestMessage());

        ((EditText) login.findViewById(cn.galridor.common.R.id.password_et)).setText(account.password);
        login.findViewById(cn.galridor.common.R.id.login_btn).performClick();
        for (int i = 0; i < 300 && !login.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(login.isFinishing());
        assertEquals(account.id, cn.galridor.common.BaseApplication.getInstance().getCurrentUser().getId());
        // After a good login, no password is kept under USER_PWD and the alarm line is set to its
        // default.
        assertNull(cn.galridor.common.util.PrefsUtils.getInstance(app).getString("USER_PWD", null));
        assertEquals(SessionManager.DEFAULT_ALARM_THERMOMETER, SessionManager.getIntPreference(app, "alarm_thermometer"));
        // follow() fails unless login started MainActivity, and the controller becomes main for
        // later calls.
        main = follow(login, MainActivity.class);
        assertEquals("38.5\u2103", text(main.get(), AppResource.IdRes.alarm_tip));
    }

    /** Taps view id on the given screen and opens what it starts; returns the opened screen. */
    private static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The class is looked up from the started intent, so one helper opens any screen; a
            // tap that starts nothing fails on the null intent.
            Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle();
            return opened;
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    @Test
    public void everyScreenOpensFromItsEntry() throws Exception {
        signIn();
        MainActivity home = openMain();
        // The temperature reading itself opens the temperature curve screen.
        int[] homeEntries = {AppResource.IdRes.medicine_rl, AppResource.IdRes.lengfu_rl, AppResource.IdRes.temperature_txt, AppResource.IdRes.ico_civ};
        String[] homeTitles = {"Medicine record", "Cooling record", "Temperature curve", "Baby info"};
        for (int i = 0; i < homeEntries.length; i++) {
            // Each entry is tapped on home and its new screen's title read; home stays the source,
            // so entries do not chain.
            assertEquals(homeTitles[i], text(open(home, homeEntries[i]), AppResource.IdRes.title));
        }
        TabHost host = home.findViewById(android.R.id.tabhost);
        host.setCurrentTab(1);
        idle();
        assertEquals("Nursing details", text(open(home, AppResource.IdRes.nursing_detail_rl), AppResource.IdRes.title));
        assertEquals("Medicine details", text(open(home, AppResource.IdRes.taking_detail_rl), AppResource.IdRes.title));
        host.setCurrentTab(2);
        idle();
        assertEquals("Medicine reminder", text(open(home, AppResource.IdRes.set_medicine_rl), AppResource.IdRes.title));
        assertEquals("Physical cooling", text(open(home, AppResource.IdRes.physical_cooling_rl), AppResource.IdRes.title));
        assertEquals("Fever medicine", text(open(home, AppResource.IdRes.antipyretics_rl), AppResource.IdRes.title));

        host.setCurrentTab(3);
        idle();
        Activity alarms = open(home, AppResource.IdRes.alarm_setting_rl);
        assertEquals("Sound", text(alarms, AppResource.IdRes.alarm_type_tip));
        // The alarm type screen offers three options.
        ListView types = open(alarms, AppResource.IdRes.alarm_type_rl).findViewById(AppResource.IdRes.option_list);
        assertEquals(3, types.getCount());
        assertEquals("Alarm duration", text(open(alarms, AppResource.IdRes.alarm_time_rl), AppResource.IdRes.title));
        assertEquals("Alarm sound", text(open(alarms, AppResource.IdRes.alarm_voice_rl), AppResource.IdRes.title));
        assertEquals("Alarm interval", text(open(alarms, AppResource.IdRes.alarm_frequency_rl), AppResource.IdRes.title));
        Activity me = open(home, AppResource.IdRes.baby_view_rl);
        // Passes only if the tap on account_info starts a screen that can be built.
        open(me, cn.galridor.common.R.id.account_info);
        Activity bind = open(home, AppResource.IdRes.bind_mobile_rl);
        Activity countries = open(bind, AppResource.id.country_tv);
        ListView list = countries.findViewById(cn.galridor.common.R.id.country_list);
        // Position 12 of the country list, which the assertion below expects to show as United
        // Kingdom.
        int uk = 12;
        list.performItemClick(null, uk, uk);
        assertEquals(1, shadowOf(countries).getResultCode());
        // Robolectric does not send results back by itself, so the country screen's result goes by
        // hand to the binding screen's request.
        shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivityForResult().intent, 1, shadowOf(countries).getResultIntent());
        // The country and its code are separated by two spaces.
        assertEquals("United Kingdom  +44", text(bind, AppResource.id.country_tv));
        String[] settingTitles = {"Brand", "Feedback", "Messages", "How to use"};
        int[] settingRows = {AppResource.IdRes.brand_rl, AppResource.IdRes.feedback_rl, AppResource.IdRes.message_rl, AppResource.IdRes.use_instruction_rl};
        for (int i = 0; i < settingRows.length; i++) {
            assertEquals(settingTitles[i], text(open(home, settingRows[i]), AppResource.IdRes.title));
        }
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null before any dialog exists, so the polling loop's equals check fails instead
        // of throwing.
        return dialog == null ? null : text(dialog, cn.galridor.common.R.id.tv_msg);
    }
}
