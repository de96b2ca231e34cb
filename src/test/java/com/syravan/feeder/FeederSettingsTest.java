/*
 * Drives the feeder app's screens by clicking view ids, then checks the outcome in three places:
 * the text on the top screen or the last dialog, the fields and received frames of the `bottle`
 * object, and the app's stored preferences, database rows and scheduled alarms. Time is moved
 * forward with `phone.pass` and `minutes` so that bottle replies and timed alerts arrive before
 * each check. The small helpers shorten lookups: `open` also asserts which page a click lands on,
 * `row` and `fillIn` work the reminder list and its dialog, and `alarms` and `loaded` read
 * Robolectric shadows.
 */
package com.syravan.feeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;
import cn.galridor.common.base.HtmlActivity;
import cn.galridor.common.view.SwitchView;
import cn.galridor.stubs.Phone;
import com.syravan.feeder.act.MainActivity;
import com.syravan.feeder.act.MilkAddActivity;
import com.syravan.feeder.act.NoticeSettingActivity;
import com.syravan.feeder.act.NoticeSettingFragment;
import com.syravan.feeder.act.SignInActivity;
import com.syravan.feeder.act.expand.FeedKnowleageActivity;
import com.syravan.feeder.act.expand.FeedNoticeActivity;
import com.syravan.feeder.act.setting.AboutActivity;
import com.syravan.feeder.act.setting.BrandActivity;
import com.syravan.feeder.act.setting.ConnecActivity;
import com.syravan.feeder.act.setting.FeedbackActivity;
import com.syravan.feeder.act.setting.MessageActivity;
import com.syravan.feeder.act.setting.PoseAlarmSetActivity;
import com.syravan.feeder.act.setting.UseHelperActivity;
import com.syravan.feeder.act.setting.WarmSetActivity;
import com.syravan.feeder.act.setting.WarmSetFragment;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.model.FeedItem;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** The feeder's settings jobs from the app's start (launcher, hub, feeder card) against the stand-in bottle. */
@RunWith(RobolectricTestRunner.class)
public class FeederSettingsTest extends FeederHubRig {

    /**
     * Expected texts are read from the app's own resources rather than typed as literals, so each
     * check follows whatever locale the run uses.
     */
    private String s(int id) {
        return phone.app.getString(id);
    }

    /**
     * Failing here on the wrong page class stops later id lookups from quietly reading views of
     * the screen that was on top before.
     */
    private void open(int row, Class<?> page) {
        phone.click(row);
        assertEquals(page, phone.top().getClass());
    }

    @Test
    public void logOutWhileTheBottleIsLinked() {
        openFeeder();
        assertTrue(bottle.linked());
        feederTab(3);
        phone.click(R.id.user_rl);
        phone.click(R.id.logout_tv);
        phone.pass(1000);
        assertTrue(phone.top() instanceof com.syravan.feeder.act.userverify.LoginActivity);
    }

    @Test
    public void switchTheModeToBrewingAndBackWhileTheBottleIsAway() {
        openFeeder();
        assertEquals(s(R.string.feed_mode), text(R.id.modeTextView));
        phone.click(R.id.modeTextView);
        Phone.dialog().findViewById(R.id.layout_brew).performClick();
        phone.settle();
        assertEquals(s(R.string.change_brew_mode), dialogText());
        ok();
        phone.pass(1500);
        // Brewing is mode 0 on the bottle, and its frame is "55", op 17 and data 00. The assertion
        // message prints every received frame when the check fails.
        assertEquals(0, bottle.mode);
        assertTrue(bottle.received.toString(), bottle.received.contains("551700"));
        assertEquals(s(R.string.change_mode_ok), dialogText());
        assertEquals(s(R.string.brew_mode), text(R.id.modeTextView));

        bottle.outOfRange();  // not linked: nothing is sent, the user is told
        phone.pass(500);
        phone.click(R.id.modeTextView);
        Phone.dialog().findViewById(R.id.layout_feed).performClick();
        phone.settle();
        ok();
        assertEquals(s(R.string.not_connected), dialogText());
        // Switching to feed mode would write "551701". Its absence, together with the
        // not_connected dialog, shows that nothing was sent while the bottle was away.
        assertFalse(bottle.received.contains("551701"));
    }

    @Test
    public void setBrewAndFeedTemperaturesHeaterAndBottleTypeWithinTheirRanges() {
        openFeeder();
        feederTab(3);
        open(R.id.hightemp_rl, WarmSetActivity.class);
        assertEquals("45", text(R.id.temp1Tv));
        // Forty presses are more than enough to pass 80 from 45, so a display that stops at "80"
        // proves the upper cap on the brew setting.
        for (int i = 0; i < 40; i++) phone.click(R.id.increaseImageView);
        assertEquals("80", text(R.id.temp1Tv));  // brewing goes no higher than 80 °C
        phone.click(R.id.set_tv);
        phone.pass(1500);
        assertEquals(80, bottle.brewTemp);
        assertEquals(s(R.string.set_ok), dialogText());
        // Fifty presses down from 80 stop at "37", which is the lower limit of the brew setting.
        for (int i = 0; i < 50; i++) phone.click(R.id.reduceImageView);
        assertEquals("37", text(R.id.temp1Tv));

        ((ViewGroup) phone.top().findViewById(R.id.layout)).getChildAt(1).performClick();  // the feed tab
        assertEquals("39", text(R.id.temp1Tv));
        phone.click(R.id.set_tv);  // 39 °C: no warning
        phone.pass(1500);
        assertEquals(s(R.string.set_ok), dialogText());
        // Twenty presses from 39 would pass 55, so "55" shows the feed setting's cap.
        for (int i = 0; i < 20; i++) phone.click(R.id.increaseImageView);
        assertEquals("55", text(R.id.temp1Tv));  // feeding goes no higher than 55 °C
        phone.click(R.id.set_tv);
        assertEquals(s(R.string.warm_set_feed_tips), dialogText());  // the value being set is above 42 °C
        ok();
        phone.pass(1500);
        assertEquals(55, bottle.feedTemp);
        // The preference holds tenths of a degree, so 55 °C is stored as 550.
        assertEquals(550, FeederUtils.getIntPref(phone.app, "WARM_FEED_TEMP_F"));
        ((ViewGroup) phone.top().findViewById(R.id.layout)).getChildAt(0).performClick();  // back on the brew tab: the value set
        assertEquals("80", text(R.id.temp1Tv));

        // The heater switch starts on. Once the click's frame reaches the bottle, the bottle's
        // heaterSwitch reads 0 and the switch shows off.
        SwitchView heater = phone.top().findViewById(R.id.swichView);
        assertTrue(heater.isOn());
        phone.click(R.id.swichView);
        phone.pass(1500);
        assertEquals(0, bottle.heaterSwitch);
        assertFalse(heater.isOn());

        assertEquals(s(R.string.bottle_body_glass), text(R.id.bottle_body_title));
        phone.click(R.id.tog_bottle_body);
        Phone.dialog().findViewById(R.id.bottle_type_stainless).performClick();
        phone.settle();
        assertEquals(s(R.string.if_select_bottle_body_stainless), dialogText());
        ok();
        phone.pass(1500);
        // Stainless steel is bottle type 2 on the bottle side.
        assertEquals(2, bottle.bottleType);
        assertEquals(s(R.string.change_bottle_body_succeed), dialogText());
        assertEquals(s(R.string.bottle_body_stainless), text(R.id.bottle_body_title));
    }

    @Test
    public void olderBottlesShowOnlyTheSettingsTheirFirmwareHas() {
        openFeeder();
        // ROM_VER is written after the feeder opens but before the page opens, so the page's
        // visibility choices see "3.1.0".
        FeederUtils.saveStringPref(phone.app, "ROM_VER", "3.1.0");
        feederTab(3);
        open(R.id.hightemp_rl, WarmSetActivity.class);
        assertEquals(View.GONE, phone.top().findViewById(R.id.layout).getVisibility());
        assertEquals(View.GONE, phone.top().findViewById(R.id.tog_bottle_body).getVisibility());
        phone.back();
        FeederUtils.saveStringPref(phone.app, "ROM_VER", "4.1.0");  // feed temperature from 4.0.0, bottle type from 5.0.0
        open(R.id.hightemp_rl, WarmSetActivity.class);
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.layout).getVisibility());
        // At 4.1.0 the temperature tabs show, but the bottle-type row stays hidden because it
        // needs 5.0.0.
        assertEquals(View.GONE, phone.top().findViewById(R.id.tog_bottle_body).getVisibility());
    }

    @Test
    public void turnTheTiltAlarmOffAndOn() {
        openFeeder();
        feederTab(3);
        open(R.id.alarm_angle_rl, PoseAlarmSetActivity.class);
        SwitchView tilt = phone.top().findViewById(R.id.swichView);
        assertTrue(tilt.isOn());
        phone.click(R.id.swichView);
        phone.pass(1500);
        assertEquals(0, bottle.tiltAlarm);
        assertFalse(tilt.isOn());
        assertEquals(s(R.string.set_ok), dialogText());
        phone.click(R.id.swichView);
        phone.pass(1500);
        assertEquals(1, bottle.tiltAlarm);
        assertTrue(tilt.isOn());
        // containsAll ignores order and repeats. The test only needs the off frame, the on frame
        // and a frame starting "5522" to have arrived at some point.
        assertTrue(bottle.received.containsAll(List.of("552100", "552101", "5522")));
    }

    @Test
    public void remindAnHourAfterAFeed() {
        openFeeder();
        open(R.id.next_layout, NoticeSettingActivity.class);
        ListView options = phone.top().findViewById(R.id.notice_listView);
        // performItemClick needs a view, so row 1 is built from the adapter and passed with its
        // position. Choosing it stores 1 in NOTICE_TIME.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 0);
        assertEquals(1, FeederUtils.getIntPref(phone.app, "NOTICE_TIME"));
        phone.back();
        assertEquals(MessageFormat.format(s(R.string.some_hour), "1"), text(R.id.noticeTv));

        bottle.feed();
        phone.pass(500);
        // No dialog after 59 minutes but one after 61 pins the reminder at one hour after the
        // feed.
        minutes(59);
        assertEquals("", dialogText());
        minutes(2);
        assertEquals(MessageFormat.format(s(R.string.baby_feed), "1" + s(R.string.hour)), dialogText());
    }

    @Test
    public void noReminderWhenSwitchedOff() {
        openFeeder();
        open(R.id.next_layout, NoticeSettingActivity.class);
        phone.click(R.id.swichView);
        // The switch state is kept as a string preference, and off is stored as "0".
        assertEquals("0", FeederUtils.getStringPref(phone.app, "NOTICE_SWITCH"));
        phone.back();
        assertEquals(s(R.string.notice_close), text(R.id.notice_text_t));
        bottle.feed();
        phone.pass(500);
        assertEquals(s(R.string.current_feed), text(R.id.timeTextView_t));
        minutes(40);  // half an hour is the interval set
        assertEquals("", dialogText());
    }

    /**
     * A row freshly built from the adapter reflects the current data, so rebuilding it after each
     * change reads the updated title, time and switch.
     */
    private View row(int position) {
        ListView list = phone.top().findViewById(R.id.notice_listView);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * settle runs the save's follow-up work, so list counts and alarms are up to date when the
     * caller checks them.
     */
    private void fillIn(String title, Calendar at, int bell) {
        ((EditText) Phone.dialog().findViewById(R.id.editText_title)).setText(title);
        TimePicker time = Phone.dialog().findViewById(R.id.time_picker);
        time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(at.get(Calendar.MINUTE));
        ((Spinner) Phone.dialog().findViewById(R.id.bell_spinner)).setSelection(bell);
        Phone.dialog().findViewById(R.id.save_tv).performClick();
        phone.settle();
    }

    /**
     * Each entry is an alarm the app has set with AlarmManager, so size() counts the reminders
     * that are currently armed.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void addEditRingSwitchOffAndDeleteADailyAlarm() {
        openFeeder();
        feederTab(1);
        open(R.id.remind_rl, FeedNoticeActivity.class);
        ListView list = phone.top().findViewById(R.id.notice_listView);
        assertEquals(3, list.getAdapter().getCount());  // the three reminders every account starts with, off
        assertFalse(((SwitchView) row(0).findViewById(R.id.swichView)).isOn());
        assertEquals(0, alarms().size());

        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 5);
        phone.click(R.id.rightTextView);
        // Bell index 2 is a spinner position. The edit dialog later shows the same position.
        fillIn("Vitamin D", at, 2);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Vitamin D", ((android.widget.TextView) row(3).findViewById(R.id.item_title1)).getText().toString());
        assertTrue(((SwitchView) row(3).findViewById(R.id.swichView)).isOn());
        assertEquals(1, alarms().size());

        list.performItemClick(row(3), 3, 3);  // edit: two minutes from now instead
        assertEquals("Vitamin D", ((EditText) Phone.dialog().findViewById(R.id.editText_title)).getText().toString());
        assertEquals(2, ((Spinner) Phone.dialog().findViewById(R.id.bell_spinner)).getSelectedItemPosition());
        // Five minutes ahead minus three leaves the reminder two minutes from now.
        at.add(Calendar.MINUTE, -3);
        fillIn("Vitamin D drops", at, 2);
        String time = new SimpleDateFormat("H:mm").format(at.getTime());  // stored as the first reminders are, "8:30"
        assertEquals(time, ((android.widget.TextView) row(3).findViewById(R.id.item_title2)).getText().toString());
        assertEquals(1, alarms().size());
        assertEquals(time, new SimpleDateFormat("H:mm").format(alarms().get(0).triggerAtTime));  // set for the new time

        phone.nextAlarmGoesOff();  // it rings: the dialog, the bell it was given and a notification
        assertEquals("Vitamin D drops", dialogText());
        // The bell is reached by reflection: BLEService's soundPlayer field, then that object's
        // player field.
        MediaPlayer bell = ReflectionHelpers.getField(ReflectionHelpers.getField(phone.service(BLEService.class), "soundPlayer"), "player");
        assertTrue(bell.isPlaying());
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's body text sits in the "android.text" extra, so the reminder title is
        // matched there.
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> "Vitamin D drops".equals(n.extras.getString("android.text"))));
        ok();
        assertFalse(bell.isPlaying());
        assertEquals(1, alarms().size());  // set again

        phone.boot();  // after a restart the alarms are set again, and none rings
        assertNull(Phone.dialog());
        assertEquals(1, alarms().size());

        // settle lets the switch's save finish before the alarm count is checked.
        row(3).findViewById(R.id.swichView).performClick();  // switched off: not set
        phone.settle();
        assertEquals(0, alarms().size());
        String userId = account.id;
        // Switching off is stored as used = 0. Index 3 of the database list matches row 3 on
        // screen.
        assertEquals(0, FeedDatabase.getInstance(phone.app).getFeedItems(userId).get(3).getUsed());

        // The long-click listener is invoked directly on row 3. It asks for confirmation with
        // del_tips before deleting.
        list.getOnItemLongClickListener().onItemLongClick(list, row(3), 3, 3);
        assertEquals(phone.app.getString(R.string.del_tips), dialogText());
        ok();
        assertEquals(3, list.getAdapter().getCount());
        // Checking the "Vitamin" prefix covers both titles the reminder had.
        for (FeedItem item : FeedDatabase.getInstance(phone.app).getFeedItems(userId)) {
            assertFalse(item.getTitle().startsWith("Vitamin"));
        }

        Calendar morning = Calendar.getInstance();
        morning.set(Calendar.HOUR_OF_DAY, 8);
        morning.set(Calendar.MINUTE, 30);
        phone.click(R.id.rightTextView);  // the same as a reminder already there: that one is switched on and set
        fillIn(s(R.string.eat_oil), morning, 0);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((SwitchView) row(0).findViewById(R.id.swichView)).isOn());
        assertEquals(1, alarms().size());
        // A single alarm at 8:30 shows that the existing reminder was reused, not added a second
        // time.
        assertEquals("8:30", new SimpleDateFormat("H:mm").format(alarms().get(0).triggerAtTime));
    }

    @Test
    public void theBottleEventsEachOpenTheirDialog() {
        openFeeder();
        // 65535 is the reading that produces the error dialog, matching the temperature error
        // broadcast checked in BleRulesTest.
        bottle.temperature = 0xFFFF;
        phone.pass(1500);
        assertEquals(s(R.string.error), dialogText());
        ok();
        bottle.temperature = 385;  // feed mode: ready after a minute between 37 and 41 °C
        // No dialog at 58 s but one by 62 s places the ready alert at about one minute of steady
        // readings.
        phone.pass(58000);
        assertEquals("", dialogText());
        phone.pass(4000);
        assertEquals(s(R.string.reach_feed_status), dialogText());
        ok();
        bottle.setMode(0);
        bottle.temperature = 450;  // brewing: ready after a minute near the brewing setting (45 °C)
        phone.pass(62000);
        assertEquals(s(R.string.reach_brew_status), dialogText());
        ok();

        int[] levels = {R.string.battery_lev1_tip, R.string.battery_lev2_tip, R.string.battery_lev3_tip};
        // Levels 1 to 3 map to tips at index level − 1.
        for (int level = 1; level <= 3; level++) {
            bottle.batteryWarning(level);
            phone.pass(500);
            assertEquals(s(levels[level - 1]), dialogText());
        }
        bottle.charger(1);
        phone.pass(500);
        assertEquals(s(R.string.adaptar_tip), dialogText());
        bottle.charger(2);  // a weak charger is told only by firmware from 10.0.0
        phone.pass(500);
        assertEquals(s(R.string.adaptar_tip), dialogText());
        FeederUtils.saveStringPref(phone.app, "ROM_VER", "10.1.0");
        bottle.charger(0);
        bottle.charger(2);
        phone.pass(500);
        // Only with ROM_VER at 10.1.0 does charger state 2 get its own low-power tip.
        assertEquals(s(R.string.adaptar_low_power), dialogText());
    }

    /**
     * Returns the last URL that the WebView with this id was asked to load, as recorded by
     * Robolectric.
     */
    private String loaded(int webView) {
        return shadowOf((WebView) phone.top().findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void eachSettingsAndExpandRowOpensItsPage() {
        openFeeder();
        feederTab(3);
        open(R.id.connecting_equipment_rl, ConnecActivity.class);
        phone.back();
        open(R.id.message_rl, MessageActivity.class);
        phone.back();
        open(R.id.use_instructions_rl, UseHelperActivity.class);
        // The page URL carries the firmware version without dots, so 5.1.0 becomes romVer=510.
        assertTrue(loaded(R.id.webView), loaded(R.id.webView).endsWith("feeder-use-info.html?app=geecare&romVer=510"));
        phone.back();
        open(R.id.brand_rl, BrandActivity.class);
        assertTrue(loaded(R.id.webView), loaded(R.id.webView).endsWith("Vendor_BrandIntroduce_en.html"));
        phone.back();
        open(R.id.about_rl, AboutActivity.class);
        assertEquals(bottle.serial, text(R.id.sn_tv));
        assertEquals("5.1.0", text(R.id.rom_ver_tv));
        assertEquals(cn.galridor.common.TipDialogs.getVersionName(phone.app), text(R.id.soft_ver_tv));
        phone.back();
        open(R.id.question_feedback_rl, FeedbackActivity.class);
        open(R.id.more_tv, HtmlActivity.class);
        assertTrue(loaded(R.id.webview), loaded(R.id.webview).startsWith("http://mp.weixin.qq.com/s?"));
        phone.back();
        phone.back();
        ((MainActivity) phone.top()).getSupportFragmentManager().findFragmentByTag("3").getView()
                .findViewById(R.id.rightTextView).performClick();  // the title bar's sign-in
        phone.settle();
        // The sign-in control is in the title bar of the fragment tagged "3", reached through
        // MainActivity's fragment manager.
        assertEquals(SignInActivity.class, phone.top().getClass());
        phone.back();

        feederTab(1);
        open(R.id.acknowledge_rl, FeedKnowleageActivity.class);
        assertTrue(phone.texts().contains(s(R.string.feeder_knowledge_text)));
        phone.back();
        Object expand = phone.top();
        phone.click(R.id.feedingbottle1_rl);  // this row opens nothing
        // Compared by identity: the same activity object must still be on top.
        assertTrue(expand == phone.top());
    }

    @Test
    public void screensNothingStartsStillOpenWhenStarted() {
        openFeeder();
        // WarmSetFragment is started with an Intent like an activity, and it opens showing the
        // default brew value of 45.
        phone.top().startActivity(new Intent(phone.app, WarmSetFragment.class));
        phone.settle();
        assertEquals("45", text(R.id.temp1Tv));
        phone.back();
        phone.top().startActivity(new Intent(phone.app, MilkAddActivity.class));
        phone.settle();
        assertTrue(phone.top() instanceof MilkAddActivity);
        phone.back();
        // commitNow attaches the fragment at once, so its view and its five-row list can be read
        // on the next line.
        NoticeSettingFragment notice = new NoticeSettingFragment();
        ((android.support.v4.app.FragmentActivity) phone.top()).getSupportFragmentManager().beginTransaction()
                .add(R.id.contentLayout, notice).commitNow();
        assertEquals(5, ((ListView) notice.getView().findViewById(R.id.notice_listView)).getAdapter().getCount());
    }
}
