/*
 * Walks the diaper module's screens past its home, opening each from its menu row through the
 * DiaperHubRig helpers and checking the texts, dialogs, sounds and effects they produce. A test
 * opens the module, drives the sensor with readings, diaper changes, loss of range and firmware
 * versions, lets the phone settle or lets time pass, then reads the top screen or the cloud
 * account. Private helpers gather the four data screens' texts, pick settings list rows, show QR
 * codes to the scanner camera, drop and restore the sensor link, and accept the firmware offer.
 * Cloud answers are set through DiaperEndpoints resources, codes and ROMs, and through cloud.on
 * handlers.
 */
package com.veltedor.diapersapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import cn.galridor.stubs.DiaperEndpoints;
import cn.galridor.stubs.Phone;
import cn.galridor.stubs.StandInCamera;
import cn.galridor.stubs.StandInCloud;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import cn.galridor.common.BaseApplication;
import com.veltedor.diapersapp.act.BabyInfoActivity;
import com.veltedor.diapersapp.act.BabyViewActivity;
import com.veltedor.diapersapp.act.MainActivity;
import com.veltedor.diapersapp.act.user.LoginActivity;
import com.veltedor.diapersapp.act.user.UserInfoActivity;
import com.veltedor.diapersapp.act.MipcaActivityCapture;
import com.veltedor.diapersapp.act.RedbottomchancesActivity;
import com.veltedor.diapersapp.act.setting.AboutActivity;
import com.veltedor.diapersapp.act.setting.AlarmCorrectionActivity;
import com.veltedor.diapersapp.act.setting.BrandActivity;
import com.veltedor.diapersapp.act.setting.Directionsforuse2Activity;
import com.veltedor.diapersapp.act.setting.DirectionsforuseActivity;
import com.veltedor.diapersapp.act.setting.FeedbackActivity;
import com.veltedor.diapersapp.act.setting.MessageActivity;
import com.veltedor.diapersapp.act.setting.NoticeSettingActivity;
import com.veltedor.diapersapp.act.user.BindMobileActivity;
import com.veltedor.diapersapp.dfu.AutoDfuActivity;
import com.veltedor.diapersapp.act.data.StatisticsActivity1;
import com.veltedor.diapersapp.ui.view.XuXuChartView1;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The diaper module's screens past its home, from the hub, on the stand-in sensor and cloud. */
@RunWith(RobolectricTestRunner.class)
public class DiaperScreensTest extends DiaperHubRig {

    /**
     * Formats a millisecond time with the default locale and time zone; "yyyy-MM" gives the month
     * title the statistics chart is matched against, "MM-dd" the day in the other screens' texts.
     */
    private static String hm(long t, String pattern) {
        return new java.text.SimpleDateFormat(pattern).format(t);
    }

    /** The texts the four data screens show, in menu order: statistics (today's bar), times, changes, forecast. */
    private List<String> dataScreens() {
        List<String> seen = new ArrayList<>();
        StatisticsActivity1 stats = (StatisticsActivity1) open(R.id.urine_statistics_rl);
        // The chart's data arrive after the screen opens, so this waits until its private datas
        // array is filled.
        assertTrue(phone.await(() -> ((int[]) ReflectionHelpers.getField(stats.findViewById(R.id.chartview), "datas")).length > 0));
        int[] days = ReflectionHelpers.getField((XuXuChartView1) stats.findViewById(R.id.chartview), "datas");
        // The array holds one count per day of the month, so today's bar is at day minus one: on
        // the 1st that is index 0.
        seen.add(shown(R.id.time_title) + " " + days[Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1]);
        phone.back();
        // Each of the other three screens shows its result in a single data_tv text once loaded.
        for (int row : new int[] {R.id.urine_point_distribution_rl, R.id.diaper_change_rl, R.id.point_prediction}) {
            open(row);
            assertTrue(phone.await(() -> shown(R.id.data_tv).length() > 0));
            seen.add(shown(R.id.data_tv));
            phone.back();
        }
        return seen;
    }

    @Test
    public void dataScreensShowTheRunsRecordsOnlineAndOffline() {
        openModule();
        // A wet reading, a dry one, a minute, then wet again gives two pees, and the change with
        // 20 gives one change, all within the current hour.
        sensor.setReadings(700, 360);
        phone.settle();
        sensor.setReadings(300, 350);
        later(Duration.ofMinutes(1));
        sensor.setReadings(710, 360);
        phone.settle();
        sensor.changeDiaper(20);
        phone.settle();
        long now = System.currentTimeMillis();
        moduleTab(2);

        List<String> online = dataScreens();
        assertEquals(hm(now, "yyyy-MM") + " 2", online.get(0));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The times screen groups by hour: at 14 o'clock the expected text is "14:00–15:00 wet 2
        // times".
        assertEquals(String.format("%02d:00–%02d:00 wet 2 times", hour, hour + 1), online.get(1));
        assertTrue(online.get(2).endsWith(hm(now, "MM-dd") + " changed 1 times"));
        assertTrue(online.get(3).startsWith("Next wet expected around " + hm(now, "MM-dd")));

        // With no active network the same four texts must appear again, so the screens can build
        // them without the cloud.
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(online, dataScreens());
    }

    /** Picks a row of a single-choice settings list and leaves it (the choice is saved as the screen goes). */
    private void choose(int row, int listId, int position) {
        open(row);
        // The click goes to the list on the top screen, so the row's page must already be open.
        shadowOf((ListView) phone.top().findViewById(listId)).performItemClick(position);
        phone.back();
    }

    @Test
    public void alarmSettingsAndClimateCorrectionAreAppliedToTheNextWetDiaper() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer made from here on is kept, so the test can count rings and check what
        // each plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Each sound reports a 60-second length, longer than any ring checked here, so a stop
        // comes from the app's ring time and not from the sound ending.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        openModule();
        sensor.sn = "XU01";
        reconnect();
        moduleTab(3);
        open(R.id.notice_setting_rl);
        // Positions count from 0: these four picks give Sound, 10 seconds, Bell 4 (position 3) and
        // Every 10 minutes, checked below.
        choose(R.id.notice_type_rl, R.id.notice_listView, 1);
        choose(R.id.notice_time_rl, R.id.notice_listView, 1);
        choose(R.id.notice_song_rl, R.id.notice_listView, 3);
        assertEquals("the chosen bell is played to choose by", R.raw.xuxu_bell4, players.get(players.size() - 1).getSourceResId());
        choose(R.id.notice_mode_rl, R.id.notice_listView, 1);
        assertTrue(phone.texts().containsAll(List.of("Sound", "10 seconds", "Bell 4", "Every 10 minutes")));
        phone.back();
        // Climate correction is picked from the settings tab, after leaving the alarm page.
        choose(R.id.alarm_correction_rl, R.id.weather_listView, 1);
        moduleTab(0);

        // The bell preview played while choosing is dropped so only alarm rings are counted.
        players.clear();
        // With this correction 65% is not wet, though 60.1% counts without it; 72% is wet and
        // rings once.
        sensor.setReadings(650, 360);
        phone.settle();
        assertTrue("65% is not wet in a damp climate", players.isEmpty());
        assertEquals(0, com.galridor.xuxucorelib.CoreSettings.getInt(phone.app, "pee_index"));
        sensor.setReadings(720, 360);
        phone.settle();
        assertEquals("1", shown(R.id.xuxunum_num));
        Vibrator vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(1, players.size());
        assertEquals(R.raw.xuxu_bell4, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertFalse("sound only", shadowOf(vibrator).isVibrating());
        // Nine seconds in the bell still plays; at ten it has ended, matching the 10-second ring
        // time.
        later(Duration.ofSeconds(9));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        later(Duration.ofSeconds(1));
        assertEquals("rings 10 seconds", ShadowMediaPlayer.State.END, players.get(0).getState());
        sensor.setReadings(720, 360);
        // 10 s plus 590 s makes 600 s from the first ring, the 10-minute repeat, so a second
        // player starts.
        later(Duration.ofSeconds(590));
        assertEquals("rings again after 10 minutes while still wet", 2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        sensor.changeDiaper(10);
        // Twenty minutes after the change would span two repeats, yet no new player appears.
        later(Duration.ofMinutes(20));
        assertEquals("a changed diaper rings no more", 2, players.size());
    }

    /** Shows the scan screen's camera a QR code. */
    private void show(String code) throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) phone.top().findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // The camera preview surface is only reported as created here, so each callback is told by
        // hand before a frame is shown.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        StandInCamera.showFrame(new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200));
    }

    /** Shows the scan screen's camera a QR code; returns the tip it answers with. */
    private String scan(String code) throws Exception {
        show(code);
        assertTrue(phone.await(() -> Phone.dialog() != null));
        String tip = ((TextView) Phone.dialog().findViewById(R.id.tv_msg)).getText().toString();
        // The dialog is dismissed so the next wait for a dialog is not met by this one.
        Phone.dialog().dismiss();
        return tip;
    }

    @Test
    public void aSoldCodeAddsChangesAWrongOneIsRefusedAndEachChangeUsesOne() throws Exception {
        // Mode 1 with a code worth 5 changes; the count starts at 0 and rises only through an
        // accepted code.
        DiaperEndpoints.addResource("001", "{\"title\":\"Pay per change\",\"mode\":\"1\"}");
        DiaperEndpoints.addCode("GOOD-CODE-5", 5);
        openModuleThenConnect();
        assertTrue(phone.await(() -> shown(R.id.tv_love).equals("Remaining: 0 changes")));
        assertTrue(open(R.id.love_btn) instanceof MipcaActivityCapture);
        assertEquals("This code is not valid", scan("FAKE-CODE"));
        // Three seconds pass between scans before the camera is shown the next code.
        phone.pass(3000);
        assertEquals("Code accepted", scan("GOOD-CODE-5"));
        phone.pass(3000);
        assertEquals("a code is good once", "This code is not valid", scan("GOOD-CODE-5"));
        phone.pass(3000);
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        // This handler blocks the check until the test lets it go, then refuses the code, so the
        // answer arrives after the scan screen has closed.
        cloud.on("diaper/check_code", (form, user) -> { asked.countDown(); answer.await(); throw new StandInCloud.Refused("2", "This code is not valid"); });
        show("LATE-CODE");
        assertTrue(phone.await(() -> asked.getCount() == 0));
        phone.back();
        answer.countDown();
        phone.pass(3000);
        // The late refusal changes nothing: the 5 changes from the good code remain, and one
        // diaper change takes it to 4.
        assertEquals("Remaining: 5 changes", shown(R.id.tv_love));
        sensor.changeDiaper(15);
        phone.settle();
        assertEquals("Remaining: 4 changes", shown(R.id.tv_love));
    }

    @Test
    public void theSettingsTabOpensEachOfItsPages() {
        openModule();
        moduleTab(3);
        // Each entry is the settings row, the screen it must open, and the title it must show, or
        // null when the title is not checked.
        Object[][] pages = {
                {R.id.baby_view_rl, BabyViewActivity.class, null},
                {R.id.bind_mobile_rl, BindMobileActivity.class, "Bind phone"},
                {R.id.notice_setting_rl, NoticeSettingActivity.class, "Alarm settings"},
                {R.id.alarm_correction_rl, AlarmCorrectionActivity.class, "Climate correction"},
                {R.id.use_instruction_rl, Directionsforuse2Activity.class, "How to use"},
                {R.id.quick_guide_rl, DirectionsforuseActivity.class, "How to use"},
                {R.id.feedback_rl, FeedbackActivity.class, "Feedback"},
                {R.id.message_rl, MessageActivity.class, "Messages"},
                {R.id.brand_rl, BrandActivity.class, "Brand"},
                {R.id.about_rl, AboutActivity.class, "About"}};
        for (Object[] page : pages) {
            Activity shown = open((Integer) page[0]);
            assertEquals(page[1], shown.getClass());
            if (page[2] != null) assertEquals(page[2], shown(R.id.title));
            // The two web pages must load an http or https address; the quick guide must have
            // three pages; About must show the sensor's serial number and firmware.
            if (shown instanceof BrandActivity || shown instanceof Directionsforuse2Activity) {
                assertTrue(shadowOf((WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("http"));
            } else if (shown instanceof DirectionsforuseActivity) {
                assertEquals(3, ((ViewPager) shown.findViewById(R.id.viewpage)).getAdapter().getCount());
            } else if (shown instanceof AboutActivity) {
                assertTrue("the sensor's serial number and firmware", phone.texts().containsAll(List.of(sensor.sn, "233")));
            }
            phone.back();
        }
    }

    @Test
    public void theHumidityTestTellsAWetClothFromADryOneAndNeedsTheSensor() {
        openModule();
        moduleTab(1);
        open(R.id.testing_rl);
        phone.click(R.id.text_btn);
        // The result text switches to Testing… as soon as the button is tapped, before any
        // reading.
        assertEquals("Testing…", shown(R.id.result_tv));
        sensor.setReadings(654, 300);
        phone.pass(3000);
        // The reading 654 shows as 65.4 and counts as a wet cloth, 420 as a dry one.
        assertEquals("65.4", shown(R.id.humidity_num));
        assertEquals("The cloth is wet", shown(R.id.result_tv));
        assertEquals("a test reading is no wet diaper", 0, com.galridor.xuxucorelib.CoreSettings.getInt(phone.app, "pee_index"));
        phone.click(R.id.text_btn);
        sensor.setReadings(420, 300);
        phone.pass(3000);
        assertEquals("The cloth is dry", shown(R.id.result_tv));

        // With the sensor gone, tapping the button gives a Bluetooth alert instead of a test.
        sensor.goAway();
        phone.settle();
        phone.click(R.id.text_btn);
        assertEquals("Please turn on Bluetooth", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void antiLostWarnsWhenTheLinkIsLost() {
        openModule();
        moduleTab(1);
        open(R.id.antilost_rl);
        // The description stays empty until the anti-lost switch is turned on.
        assertEquals("", shown(R.id.lost_desc));
        phone.click(R.id.lost_mTogBtn);
        assertEquals("Baby is nearby", shown(R.id.lost_desc));
        sensor.goAway();
        phone.settle();
        assertEquals("The sensor is out of range. Check on the baby!", shown(R.id.lost_desc));
        // Besides the text, a popup window must be showing with the out-of-range warning.
        PopupWindow popup = shadowOf(phone.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("The sensor is out of range!", ((TextView) popup.getContentView()).getText().toString());
    }

    /** The sensor drops out and comes back: on reconnecting it reports its firmware version again. */
    private void reconnect() {
        sensor.goAway();
        // Settling lets the service handle the loss before the sensor comes back; ten seconds then
        // give it time to link again.
        phone.settle();
        sensor.inRange = true;
        phone.pass(10_000);
    }

    /** Waits for the upgrade offer and accepts it; returns the upgrade screen's last words. */
    private String acceptUpgrade() {
        // Only the firmware offer counts, not some other dialog that may show first.
        assertTrue(phone.await(() -> Phone.dialog() != null
                && "Diaper sensor: firmware update".equals(((TextView) Phone.dialog().findViewById(R.id.tv_msg)).getText().toString())));
        Phone.dialog().findViewById(R.id.tv_ok).performClick();
        phone.settle();
        assertTrue(phone.top() instanceof AutoDfuActivity);
        // The upgrade screen is given the sensor's address in the devAdd extra.
        assertEquals(sensor.address, phone.top().getIntent().getStringExtra("devAdd"));
        return shown(R.id.data_tv);
    }

    @Test
    public void anOldFirmwareIsDownloadedAndWrittenToTheSensor() throws Exception {
        openModule();
        // A minor version of 31 makes the offer appear on reconnecting.
        sensor.minor = 31;
        reconnect();
        assertEquals("nothing published: nothing to send", "The firmware file has not been downloaded.", acceptUpgrade());
        phone.back();

        byte[] rom = new byte[1234];
        // A 1234-byte image with a repeating pattern, each byte i times 31 cut to 8 bits (index 9
        // gives 279, stored as 23), so the written firmware can be compared byte for byte.
        for (int i = 0; i < rom.length; i++) rom[i] = (byte) (i * 31);
        DiaperEndpoints.publishRom(cloud, "Xuxukou233.hex", rom);
        reconnect();
        assertEquals("Firmware updated", acceptUpgrade());
        assertArrayEquals(rom, sensor.firmware());
        phone.back();
        // With minor 33 the sensor no longer draws the offer, and within ten seconds the service
        // holds the link again.
        sensor.minor = 33;
        phone.pass(10_000);
        assertTrue("the service links the sensor again", sensor.isConnected());
    }

    @Test
    public void accountScreensFromTheSettingsTabAndSigningInAgainAfterLoggingOut() {
        openModule();
        moduleTab(3);
        open(R.id.baby_view_rl);
        assertTrue(open(R.id.account_info) instanceof cn.galridor.geesuper.act.AccountInfoActivity);
        phone.back();
        assertTrue(open(R.id.baby_info) instanceof BabyInfoActivity);
        // The baby's nickname comes from the signed-in account.
        assertEquals("Pip", shown(R.id.nickname_et));
        phone.back();
        assertTrue(open(R.id.logout_tv) instanceof LoginActivity);
        assertTrue(open(R.id.register_tv) instanceof cn.galridor.geesuper.act.user.RegistActivity);
        // Back returns to the login screen each time, so the sign-in below takes place there.
        phone.back();
        assertTrue(open(R.id.forget_tv) instanceof cn.galridor.geesuper.act.user.ForgetPwdActivity);
        phone.back();

        type(R.id.account_et, account.account);
        type(R.id.password_et, "wrong");
        phone.click(R.id.login_btn);
        assertTrue(phone.await(() -> Phone.dialog() != null
                && "Wrong account or password".equals(((TextView) Phone.dialog().findViewById(R.id.tv_msg)).getText().toString())));
        Phone.dialog().dismiss();
        // Clearing the year makes the next sign-in stop at the profile screen before the main one.
        account.year = "";
        type(R.id.password_et, account.password);
        phone.click(R.id.login_btn);
        assertTrue("no baby's birth month yet: the profile comes first", phone.await(() -> phone.top() instanceof UserInfoActivity));
        type(R.id.nickname_et, "Bean");
        phone.click(R.id.save_btn);
        assertTrue(phone.await(() -> phone.top() instanceof MainActivity));
        // Saving the profile writes the new nickname to the cloud account, and the signed-in user
        // becomes that account.
        assertEquals("Bean", account.nickName);
        assertEquals(account.id, BaseApplication.getInstance().getCurrentUser().getId());
    }

    @Test
    public void theRashChancePageShowsTheChanceOfTheDiaperLastChanged() {
        openModule();
        assertTrue(open(R.id.redpig_rate_tv) instanceof RedbottomchancesActivity);
        // Before any change the page shows a dash; after a change reported with 35 it shows 35%.
        assertEquals("no diaper changed yet", "-", shown(R.id.rate_tv));
        phone.back();
        sensor.changeDiaper(35);
        phone.settle();
        open(R.id.redpig_rate_tv);
        assertEquals("35%", shown(R.id.rate_tv));
    }
}
