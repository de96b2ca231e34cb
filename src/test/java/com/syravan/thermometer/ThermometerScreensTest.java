/*
 * Drives the thermometer module in Robolectric, starting from the hub's sign-in and its
 * thermometer card, with StandInThermometer and the cloud object. It checks what each screen shows
 * and what reaches the cloud, the alarm manager, notifications, the vibrator and the media
 * players. Every test starts with openModule, which signs in, hooks a listener that collects each
 * MediaPlayer created, optionally pairs the thermometer from the card's connect screen, then taps
 * the card and expects the module's MainActivity. The helpers read the top screen through
 * phone.top() and the current dialog through Phone.dialog(), so a test settles or awaits after
 * each tap before reading. awaitMessage dismisses every dialog it matches, so the next check
 * starts with no dialog showing.
 */
package com.syravan.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import cn.galridor.common.base.HtmlActivity;
import cn.galridor.common.view.PickerView;
import cn.galridor.geesuper.HubRig;
import cn.galridor.geesuper.R;
import cn.galridor.stubs.Phone;
import cn.galridor.stubs.SmartTempEndpoints;
import cn.galridor.stubs.StandInCloud;
import cn.galridor.stubs.StandInThermometer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The thermometer's records, data screens, reminders, alarm settings, account and info pages, each
 * from the app's icon: sign-in, the hub's thermometer card, then the module's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometerScreensTest extends HubRig {

    /**
     * Every MediaPlayer the app creates, in creation order, filled by the create listener that
     * openModule sets; ringing() scans it.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Set only when openModule pairs, so tests that open the module unpaired must not call measure
     * on it.
     */
    private StandInThermometer thermometer;

    /** Signs in, optionally pairs the stand-in thermometer from the card, opens the module. */
    private Activity openModule(boolean pair) {
        signIn();
        // The listener is registered before the module opens, so players created by its first
        // screens are collected too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        if (pair) {
            thermometer = new StandInThermometer("C0:FF:EE:00:18:09", "Thermometer");
            connectScreen(R.id.therm_layout);
            // The connect screen is open before the thermometer advertises, and settle runs the
            // pending work so the device row exists when tapListedDevice looks for it.
            thermometer.advertise(-62);
            phone.settle();
            tapListedDevice("Thermometer connected");
        }
        // The card is tapped after pairing, so a paired test reaches the module with the
        // thermometer already linked.
        Activity main = tapCard(R.id.therm_layout);
        assertTrue(main instanceof com.syravan.thermometer.act.MainActivity);
        return main;
    }

    /**
     * Switches the module's bottom tab by setting the TabHost's current tab directly rather than
     * tapping a tab view, then settles so the tab's content is built.
     */
    private void moduleTab(int index) {
        ((TabHost) phone.top().findViewById(android.R.id.tabhost)).setCurrentTab(index);
        phone.settle();
    }

    /**
     * Null when no dialog is showing, otherwise the dialog's tv_msg text; awaitMessage polls it.
     */
    private String message() {
        return Phone.dialog() == null ? null : ((TextView) Phone.dialog().findViewById(R.id.tv_msg)).getText().toString();
    }

    private void awaitMessage(String expected) {
        // On failure the assertion message is the last text seen; dismissing afterwards keeps the
        // matched dialog from being read again by later message() calls.
        assertTrue(message(), phone.await(() -> expected.equals(message())));
        Phone.dialog().dismiss();
    }

    /**
     * Each item's toString from the record list adapter of the top screen, so it must be called
     * while a detail list is on top.
     */
    private List<String> rows() {
        ListView list = phone.top().findViewById(AppResource.IdRes.record_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    /**
     * Records of one kind that the cloud keeps for the signed-in account, each as "HH:mm value";
     * an ice pack saved at 07:05 becomes "07:05 Ice pack".
     */
    private List<String> stored(String kind, String field) throws Exception {
        List<String> list = new ArrayList<>();
        for (JSONObject r : SmartTempEndpoints.of(cloud).list(kind, account)) {
            list.add(SessionManager.formatTime("HH:mm", r.getLong("time")) + " " + r.get(field));
        }
        return list;
    }

    /**
     * True if any collected player is playing at this moment, whether it is an alarm, a reminder
     * or a tone preview.
     */
    private boolean ringing() {
        for (MediaPlayer p : players) if (p.isPlaying()) return true;
        return false;
    }

    /**
     * Taps a settings row, then clicks the option at the given position in the list it opens;
     * getChildAt needs that position to be a laid-out child.
     */
    private void choose(int row, int item) {
        phone.click(row);
        ListView list = phone.top().findViewById(AppResource.IdRes.option_list);
        list.performItemClick(list.getChildAt(item), item, item);
        phone.settle();
    }

    /**
     * Zero-padded hour and minute, the same shape as SessionManager's "HH:mm": time(7, 5) gives
     * "07:05".
     */
    private String time(int hour, int minute) {
        return String.format("%02d:%02d", hour, minute);
    }

    @Test
    public void coolingAndMedicineRecordsReachTheDetailListsTheCloudAndTheHubCounts() throws Exception {
        // Only ice packs is tapped, yet two cooling records are stored, so warm water bath starts
        // out selected; the next test relies on the same default.
        openModule(false);
        phone.click(AppResource.IdRes.lengfu_rl);
        phone.click(AppResource.IdRes.ice_packs_rl);
        phone.click(AppResource.IdRes.time_txt);
        // The time field opens a popup with hour and minute pickers; setting 7 and 5 and
        // confirming writes "07:05" back to the field.
        PopupWindow popup = shadowOf(phone.app).getLatestPopupWindow();
        ((PickerView) popup.getContentView().findViewById(AppResource.IdRes.when_time)).setValue("7");
        ((PickerView) popup.getContentView().findViewById(AppResource.IdRes.points_time)).setValue("5");
        popup.getContentView().findViewById(AppResource.IdRes.btn_determine).performClick();
        assertEquals("07:05", text(AppResource.IdRes.time_txt));
        phone.click(AppResource.IdRes.save_record);
        awaitMessage("Saved");
        // Each chosen method is stored as its own record with the picked time; sorted puts the two
        // in a fixed order for the comparison.
        assertEquals(List.of("07:05 Warm water bath", "07:05 Ice pack"), sorted(stored("cold", "name")));
        phone.back();

        phone.click(AppResource.IdRes.medicine_rl);
        type(AppResource.IdRes.medicine_edit, "Ibuprofen");
        // No time is picked for medicine, so the stored time must fall between this moment and the
        // check after saving.
        long before = System.currentTimeMillis();
        phone.click(AppResource.IdRes.save_record);
        awaitMessage("Saved");
        List<JSONObject> medicine = SmartTempEndpoints.of(cloud).list("medicine", account);
        assertEquals(1, medicine.size());
        assertEquals("Ibuprofen", medicine.get(0).getString("name"));
        long at = medicine.get(0).getLong("time");
        assertTrue(at >= before && at <= System.currentTimeMillis());
        phone.back();

        // Tab 1 holds the detail lists built from the records just saved.
        moduleTab(1);
        phone.click(AppResource.IdRes.nursing_detail_rl);
        assertEquals("Nursing details", text(AppResource.IdRes.title));
        assertEquals(2, rows().size());
        // Each row is the date, the picked time, two spaces and then the method name.
        for (String row : rows()) assertTrue(row, row.matches("\\d{4}-\\d\\d-\\d\\d 07:05  (Warm water bath|Ice pack)"));
        phone.back();
        phone.click(AppResource.IdRes.taking_detail_rl);
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).endsWith("  Ibuprofen"));
        phone.back();

        // One more back leaves the module for the hub, whose card counts each stored record, so
        // the two cooling methods read "2 times".
        phone.back();
        assertTrue(phone.top() instanceof cn.galridor.geesuper.act.MainActivity);
        assertEquals("2 times", cardText(R.id.therm_layout, R.id.cold_tv));
        assertEquals("1 times", cardText(R.id.therm_layout, R.id.medic_tv));
    }

    /**
     * Reverse order: "07:05 Warm water bath" comes before "07:05 Ice pack" because 'W' sorts after
     * 'I'.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        copy.sort((a, b) -> b.compareTo(a));
        return copy;
    }

    @Test
    public void recordsNeedAChoiceAndStayOnThePhoneWhenTheCloudRefuses() throws Exception {
        openModule(false);
        phone.click(AppResource.IdRes.lengfu_rl);
        // Tapping warm water bath clears its default selection, leaving nothing chosen, so the
        // save is refused before anything is sent.
        phone.click(AppResource.IdRes.wet_water_rl);
        phone.click(AppResource.IdRes.save_record);
        awaitMessage("Choose at least one");
        // From here every cooling, medicine and temperature request to the cloud fails with a
        // refusal.
        for (String path : new String[] {"smarttemp/add_cold_compress_record", "smarttemp/add_take_madicine_record", "smarttemp/get_temp"}) {
            cloud.on(path, (form, user) -> {
                throw new StandInCloud.Refused("2", "service unavailable");
            });
        }
        // Tapping it again reselects it; the record is kept on the phone although the cloud
        // refuses it.
        phone.click(AppResource.IdRes.wet_water_rl);
        phone.click(AppResource.IdRes.save_record);
        awaitMessage("Saved on the phone, could not save to the cloud");
        // No second dialog follows the one awaitMessage dismissed.
        assertNull(Phone.dialog());
        phone.back();
        phone.click(AppResource.IdRes.medicine_rl);
        phone.click(AppResource.IdRes.save_record);
        awaitMessage("Please enter the medicine");
        type(AppResource.IdRes.medicine_edit, "Paracetamol");
        phone.click(AppResource.IdRes.save_record);
        awaitMessage("Saved on the phone, could not save to the cloud");
        phone.back();
        // With get_temp refused, the temperature curve reports that its data could not load.
        phone.click(AppResource.IdRes.temperature_txt);
        awaitMessage("Could not load the data");
        phone.back();
        phone.back();
        // The hub's counts include the records kept only on the phone, one of each kind.
        assertEquals("1 times", cardText(R.id.therm_layout, R.id.cold_tv));
        assertEquals("1 times", cardText(R.id.therm_layout, R.id.medic_tv));
    }

    @Test
    public void temperatureCurveShowsTheReadingsTakenInTheRun() throws Exception {
        openModule(true);
        for (float t : new float[] {36.8f, 37.9f, 38.2f}) {
            thermometer.measure(t);
            phone.settle();
            Thread.sleep(5); // the app stamps each reading with the wall clock: no two in one millisecond
        }
        // Each reading becomes its own cloud record; waiting for all three keeps the curve from
        // opening on a partial list.
        assertTrue(phone.await(() -> SmartTempEndpoints.of(cloud).list("temp", account).size() == 3));
        phone.click(AppResource.IdRes.temperature_txt);
        assertEquals("Temperature curve", text(AppResource.IdRes.title));
        View chart = phone.top().findViewById(AppResource.IdRes.myview);
        // The chart's values and labels are read by reflection and fill after its data loads, so
        // the test waits for the length first.
        assertTrue(phone.await(() -> ((float[]) ReflectionHelpers.getField(chart, "values")).length == 3));
        float[] values = ReflectionHelpers.getField(chart, "values");
        assertEquals(36.8f, values[0], 0.001f);
        assertEquals(37.9f, values[1], 0.001f);
        assertEquals(38.2f, values[2], 0.001f);
        String[] labels = ReflectionHelpers.getField(chart, "labels");
        // The label under the last point is a clock time in HH:mm.
        assertTrue(labels[2].matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void reminderRingsOnTwoDaysRunningAndIsReArmedAfterBoot() throws Exception {
        openModule(false);
        moduleTab(2);
        // the information rows are for the CN region only (see infoPagesShowTheirContent)
        assertEquals(View.GONE, phone.top().findViewById(AppResource.IdRes.physical_cooling_rl).getVisibility());
        phone.click(AppResource.IdRes.set_medicine_rl);
        assertEquals("Medicine reminder", text(AppResource.IdRes.title));
        // Saving with no medicine entered is refused and schedules no alarm.
        phone.click(AppResource.IdRes.save_record);
        awaitMessage("Please enter the medicine");
        AlarmManager alarms = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // The reminder is set half an hour ahead, so it can fall after midnight; only HH:mm is
        // compared, so either day passes.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 30);
        type(AppResource.IdRes.medicine_edit, "Vitamin D");
        ((PickerView) phone.top().findViewById(AppResource.IdRes.when_time)).setValue("" + at.get(Calendar.HOUR_OF_DAY));
        ((PickerView) phone.top().findViewById(AppResource.IdRes.points_time)).setValue("" + at.get(Calendar.MINUTE));
        phone.click(AppResource.IdRes.save_record);
        awaitMessage("Saved");
        // it goes off and is set again for that time of day, so it rings on two days running
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm;
        for (int day = 0; day < 2; day++) {
            alarm = shadowOf(alarms).peekNextScheduledAlarm();
            // On each of the two days the next scheduled trigger shows the picked hour and minute.
            assertEquals(time(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)), SessionManager.formatTime("HH:mm", alarm.getTriggerAtMs()));
            phone.nextAlarmGoesOff();
            // The reminder posts notification 10000 and a dialog, both carrying the medicine name,
            // and a player keeps sounding until OK is tapped.
            assertEquals("Vitamin D", shadowOf(shadowOf(notifications).getNotification(10000)).getContentText().toString());
            assertEquals("Vitamin D", message());
            assertTrue(ringing());
            Phone.dialog().findViewById(R.id.tv_ok).performClick();
            assertFalse(ringing());
        }

        // After boot, the scheduled trigger must be the same one the app held before the boot.
        alarm = shadowOf(alarms).peekNextScheduledAlarm();
        phone.boot();
        assertEquals(alarm.getTriggerAtMs(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void alarmSettingsAreShownAndApplyToTheNextAlarm() throws Exception {
        openModule(true);
        // The alarm line is set on the module's first screen and shown with a degree-Celsius sign.
        phone.click(AppResource.IdRes.alarm_tip_rl);
        ((PickerView) phone.top().findViewById(AppResource.IdRes.alarm_temp_picker)).setValue("37.5");
        phone.click(AppResource.IdRes.save_record);
        assertEquals("37.5\u2103", text(AppResource.IdRes.alarm_tip));

        moduleTab(3);
        phone.click(AppResource.IdRes.alarm_setting_rl);
        // Before any choice is made, the alarm type reads Sound.
        assertEquals("Sound", text(AppResource.IdRes.alarm_type_tip));
        // Option 1 of type gives Vibration, option 3 of duration gives 60 seconds and option 0 of
        // frequency gives every 30 minutes, as the summary below checks.
        choose(AppResource.IdRes.alarm_type_rl, 1);
        choose(AppResource.IdRes.alarm_time_rl, 3);
        choose(AppResource.IdRes.alarm_frequency_rl, 0);
        phone.click(AppResource.IdRes.alarm_voice_rl);
        // Choosing a tone plays it as a preview, which is what ringing() detects here.
        phone.click(AppResource.IdRes.voice_three_rl);
        assertTrue(ringing());
        phone.back();
        assertEquals(List.of("Vibration", "60 seconds", "Tone 3", "Every 30 minutes"), List.of(text(AppResource.IdRes.alarm_type_tip),
                text(AppResource.IdRes.alarm_time_tip), text(AppResource.IdRes.alarm_sound_tip), text(AppResource.IdRes.alarm_frequency_tip)));
        phone.back();
        phone.pass(1000);

        Vibrator vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
        // 37.4 is below the 37.5 line: only the reference notice appears, and no alarm follows it.
        thermometer.measure(37.4f);
        phone.settle();
        awaitMessage("Readings are for reference only and are no medical diagnosis.");
        assertNull(Phone.dialog());
        thermometer.measure(37.6f);
        phone.settle();
        // 37.6 reaches the line; with type Vibration the phone vibrates for the chosen 60 seconds
        // and no player sounds.
        assertEquals("Temperature 37.6\u2103 has reached the alarm line", message());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(60_000, shadowOf(vibrator).getMilliseconds());
        assertFalse(ringing());
        Phone.dialog().findViewById(R.id.tv_ok).performClick();
        // Tapping OK stops the vibration before its 60 seconds are up.
        assertFalse(shadowOf(vibrator).isVibrating());

        // within the 30 minutes no second alarm; after them, the next reading alarms again
        thermometer.measure(37.8f);
        phone.settle();
        assertNull(Phone.dialog());
        // Runs the main looper's clock 30 minutes forward so the repeat interval has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        thermometer.measure(37.8f);
        phone.settle();
        assertEquals("Temperature 37.8\u2103 has reached the alarm line", message());
    }

    @Test
    public void accountScreensOfTheModule() throws Exception {
        Activity main = openModule(false);
        moduleTab(3);
        phone.click(AppResource.IdRes.baby_view_rl);
        // The module's account page is kept so the test can check it is destroyed after logout.
        Activity me = phone.top();
        phone.click(cn.galridor.common.R.id.baby_info);
        assertTrue(phone.top() instanceof com.syravan.thermometer.act.BabyInfoActivity);
        phone.back();
        phone.click(cn.galridor.common.R.id.account_info);
        assertTrue(phone.top() instanceof com.syravan.thermometer.act.AccountInfoActivity);
        phone.back();
        // Logging out from the module closes the module's own screens and opens the module's login
        // screen.
        phone.click(cn.galridor.common.R.id.logout_tv);
        assertTrue(phone.top() instanceof com.syravan.thermometer.act.user.LoginActivity);
        assertTrue(main.isDestroyed() && me.isDestroyed());  // no module screen left behind the login

        phone.click(cn.galridor.common.R.id.register_tv);
        assertTrue(phone.top() instanceof com.syravan.thermometer.act.user.RegistActivity);
        type(cn.galridor.common.R.id.account_et, "dad@example.com");
        type(cn.galridor.common.R.id.password_et, "secret2");
        // Registering returns to the login screen and creates the account in the cloud.
        phone.click(cn.galridor.common.R.id.regist_btn);
        assertTrue(phone.await(() -> phone.top() instanceof com.syravan.thermometer.act.user.LoginActivity));
        assertTrue(cloud.accounts.containsKey("dad@example.com"));
        phone.click(cn.galridor.common.R.id.forget_tv);
        assertTrue(phone.top() instanceof com.syravan.thermometer.act.user.ForgetPwdActivity);
        phone.back();

        type(cn.galridor.common.R.id.account_et, "dad@example.com");
        type(cn.galridor.common.R.id.password_et, "wrong");
        // A wrong password is reported in a dialog, and the login screen stays on top.
        phone.click(cn.galridor.common.R.id.login_btn);
        awaitMessage("Wrong account or password");
        type(cn.galridor.common.R.id.password_et, "secret2");
        phone.click(cn.galridor.common.R.id.login_btn);
        // a new account has no baby profile yet: the profile comes first, then the module
        assertTrue(phone.await(() -> phone.top() instanceof com.syravan.thermometer.act.user.UserInfoActivity));
        type(cn.galridor.common.R.id.nickname_et, "Bo");
        phone.click(cn.galridor.common.R.id.save_btn);
        assertTrue(phone.await(() -> phone.top() instanceof com.syravan.thermometer.act.MainActivity));
        // The nickname typed on the profile screen is stored on the cloud account.
        assertEquals("Bo", cloud.accounts.get("dad@example.com").nickName);
    }

    @Test
    public void bindMobileWithAPickedCountry() {
        openModule(false);
        moduleTab(3);
        phone.click(AppResource.IdRes.bind_mobile_rl);
        // With no number entered, the code request is refused with a toast.
        phone.click(AppResource.id.send_code_tv);
        assertEquals("Please enter the phone number", shadowToast());
        phone.click(AppResource.id.country_tv);
        ListView countries = phone.top().findViewById(cn.galridor.common.R.id.country_list);
        // Clicks position 12 of the country list without a child view; the field then shows the
        // name, two spaces and the dialing code.
        countries.performItemClick(null, 12, 12);
        phone.settle();
        assertEquals("United Kingdom  +44", text(AppResource.id.country_tv));
        type(AppResource.id.login_name_et, "7700900123");
        phone.click(AppResource.id.send_code_tv);
        // Once the code is sent, the button is disabled and counts down in seconds.
        assertFalse(phone.top().findViewById(AppResource.id.send_code_tv).isEnabled());
        assertTrue(phone.await(() -> text(AppResource.id.send_code_tv).matches("\\d+s")));
        phone.click(AppResource.id.ok_btn);
        assertEquals("Please enter the phone number and the code", shadowToast());
        type(AppResource.id.code_et, "123456");
        // Clearing the active network makes the submit report that there is no connection.
        shadowOf((android.net.ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone.click(AppResource.id.ok_btn);
        assertEquals("No network connection", shadowToast());
    }

    private static String shadowToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    @Config(qualifiers = "en-rCN")
    public void infoPagesShowTheirContent() {
        openModule(false);
        moduleTab(2);
        assertTrue(phone.top().findViewById(AppResource.IdRes.physical_cooling_rl).isShown());
        phone.click(AppResource.IdRes.physical_cooling_rl);
        assertTrue(text(AppResource.IdRes.info_txt).length() > 20);
        phone.back();
        phone.click(AppResource.IdRes.antipyretics_rl);
        assertTrue(text(AppResource.IdRes.info_txt).length() > 20);
        phone.back();
        moduleTab(3);
        phone.click(AppResource.IdRes.brand_rl);
        // The brand page loads the English brand introduction into its web view.
        assertEquals("https://api.vendor.example/Documents/Common/Web/BrandIntroduce/BrandIntroduce_en.html",
                shadowOf((android.webkit.WebView) phone.top().findViewById(AppResource.IdRes.webView)).getLastLoadedUrl());
        phone.back();
        phone.click(AppResource.IdRes.feedback_rl);
        // Feedback's more link opens the shared HTML screen with the title FAQ.
        phone.click(AppResource.IdRes.more_tv);
        assertTrue(phone.top() instanceof HtmlActivity);
        assertEquals("FAQ", phone.top().getIntent().getStringExtra("title"));
        phone.back();
        phone.back();
        phone.click(AppResource.IdRes.use_instruction_rl);
        // The instructions page sets the first help drawable as the background of its first image.
        assertEquals(AppResource.DrawableRes.use_the_help_01,
                shadowOf(phone.top().findViewById(AppResource.IdRes.image_01).getBackground()).getCreatedFromResId());
        phone.back();
        phone.click(AppResource.IdRes.message_rl);
        assertTrue(phone.top() instanceof com.syravan.thermometer.act.setting.MessageActivity);
    }
}
