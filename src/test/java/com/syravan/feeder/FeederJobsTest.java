/*
 * Runs the feeder app's user jobs from its own launcher icon. Each test gets a fresh cloud and a
 * fresh FeederRun phone, both closed afterwards. signIn adds a cloud account with a filled-in
 * profile and logs in from the splash screen. scan and tapTheBottle drive the connect screen, pair
 * chains them and confirms the result, and tab switches the main screen's bottom tabs. The tests
 * then check the dashboard as the bottle's state changes, feed storage, upload and reminders, a
 * lost link and its recovery, registration, password reset, profile editing and logout.
 */
package com.syravan.feeder;

import static com.syravan.feeder.FeederRun.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import cn.galridor.common.util.PrefsUtils;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.stubs.StandInBottle;
import cn.galridor.stubs.StandInCloud;
import com.syravan.feeder.act.AccountInfoActivity;
import com.syravan.feeder.act.BabyInfoActivity;
import com.syravan.feeder.act.BabyViewActivity;
import com.syravan.feeder.act.MainActivity;
import com.syravan.feeder.act.setting.ConnecActivity;
import com.syravan.feeder.act.userverify.ForgetPwdActivity;
import com.syravan.feeder.act.userverify.LoginActivity;
import com.syravan.feeder.act.userverify.RegistActivity;
import com.syravan.feeder.act.userverify.UserInfoActivity;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.fragment.FullFragment;
import com.syravan.feeder.model.Feed;
import java.util.Calendar;
import java.util.List;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each job from the feeder's splash screen, against the stand-in cloud and bottle. */
@RunWith(RobolectricTestRunner.class)
public class FeederJobsTest {
    /**
     * The bottle's Bluetooth address; pairing stores it in the "FEEDER_ADDR" preference.
     */
    private static final String BOTTLE = "C4:7A:11:00:00:01";
    private StandInCloud cloud;
    private FeederRun run;

    @Before
    public void start() throws Exception {
        // A new cloud for each test, so accounts and stored extras do not carry over between
        // tests.
        cloud = StandInCloud.start();
        run = new FeederRun();
    }

    @After
    public void stop() {
        // The app is ended before the cloud it talks to is stopped.
        run.end();
        cloud.stop();
    }

    private void type(int id, String text) {
        ((EditText) run.top().findViewById(id)).setText(text);
    }

    private void logIn(String account, String password) {
        type(R.id.account_et, account);
        type(R.id.password_et, password);
        run.click(R.id.login_btn);
        // the login's loading dialog is the shared progress dialog, gone once the answer is in
        assertTrue(run.await(() -> ReflectionHelpers.getStaticField(DialogHelper.class, "progressDialog") == null));
    }

    /** From the splash screen to the dashboard of an account with its profile filled in. */
    private MainActivity signIn(String account) {
        // Every account made this way has the password "bottle9", which the login below uses.
        StandInCloud.Account a = cloud.addAccount(account, "bottle9");
        a.nickName = "Pip";
        // The birth year is last year and the month is the current one; Calendar months start at
        // 0, hence the +1. The profile therefore shows the baby as 1 year old.
        a.year = "" + (Calendar.getInstance().get(Calendar.YEAR) - 1);
        a.month = "" + (Calendar.getInstance().get(Calendar.MONTH) + 1);
        run.launch(run.app.getString(R.string.feeder_app_name));
        // 1.6 s of phone time takes the splash screen through to the login screen.
        run.pass(1600);
        logIn(account, "bottle9");
        assertTrue(run.await(() -> run.top() instanceof MainActivity));
        return (MainActivity) run.top();
    }

    /** Switches the bottle on, taps the Bluetooth icon and waits for the scan to list it. */
    private StandInBottle scan() {
        StandInBottle bottle = StandInBottle.switchOn(BOTTLE, "Feeder");
        run.click(R.id.leftImageView);
        assertTrue(run.top() instanceof ConnecActivity);
        // The screen says it is scanning at first; after 6.5 s it asks the user to pick a device,
        // and exactly one bottle is listed.
        assertEquals(run.app.getString(R.string.is_scanning), run.text(R.id.is_scanning));
        run.pass(6500);
        assertEquals(run.app.getString(R.string.select_device), run.text(R.id.is_scanning));
        assertEquals(1, ((ListView) run.top().findViewById(R.id.mdeviceList)).getAdapter().getCount());
        return bottle;
    }

    /** Taps the listed bottle and waits for the connection's outcome. */
    private String tapTheBottle() {
        ListView list = (ListView) run.top().findViewById(R.id.mdeviceList);
        // Taps the first row with the view the adapter builds for it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        String waiting = run.app.getString(R.string.watting);
        // Waits up to 11 s of phone time for a dialog with a message other than the waiting one.
        // dialogText gives "" while no dialog is open.
        assertTrue(run.passUntil(11000, () -> !dialogText().isEmpty() && !dialogText().equals(waiting)));
        return dialogText();
    }

    private StandInBottle pair() {
        StandInBottle bottle = scan();
        assertEquals(run.app.getString(R.string.connect_success), tapTheBottle());
        // Dismisses the success dialog so the main screen is back on top.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        run.settle();
        return bottle;
    }

    /** Taps a bottom tab; returns the title of the tab now shown. */
    private String tab(int index) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) run.top().findViewById(R.id.bottomBar)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        run.settle();
        // The tab's fragment is found by its index tag and must now be the visible one.
        Fragment shown = ((MainActivity) run.top()).getSupportFragmentManager().findFragmentByTag("" + index);
        assertTrue(shown.isVisible());
        return ((TextView) shown.getView().findViewById(R.id.title)).getText().toString();
    }

    private int band() {
        // The band's color is read from the background of the status layout, which is a
        // ColorDrawable.
        return ((ColorDrawable) run.top().findViewById(R.id.layout).getBackground()).getColor();
    }

    @Test
    public void pairABottleThroughTheFirstRunGuideAndWatchItOnTheDashboard() {
        MainActivity main = signIn("dad@example.com");
        View guide = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The first-run guide is a FullFragment laid over the dashboard.
            if (f instanceof FullFragment) guide = f.getView();
        }
        // Six taps step through the guide until it leaves the window.
        for (int page = 0; page < 6; page++) {
            guide.performClick();
            run.settle();
        }
        assertFalse(guide.isAttachedToWindow());
        assertEquals(View.VISIBLE, main.findViewById(R.id.connect_tip_layout).getVisibility());

        LocationManager location = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        run.click(R.id.leftImageView);  // scans find nothing with location off: the screen says so
        assertEquals(run.app.getString(R.string.feeder_scan_tip), dialogText());
        // Closes the connect screen so the next scan opens it fresh with location on.
        run.top().finish();
        run.settle();
        shadowOf(location).setLocationEnabled(true);
        StandInBottle bottle = scan();
        bottle.outOfRange();  // switched off after it was found: the connection fails
        assertEquals(run.app.getString(R.string.connect_fail), tapTheBottle());
        bottle.backInRange();
        assertEquals(run.app.getString(R.string.connect_success), tapTheBottle());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        run.settle();
        assertTrue(run.top() instanceof MainActivity);
        // The paired bottle's address is kept for reconnecting later.
        assertEquals(BOTTLE, FeederUtils.getStringPref(run.app, "FEEDER_ADDR"));
        run.pass(3000);
        assertEquals("5516", bottle.received.get(0));  // the app asks the bottle's state once linked
        assertEquals(View.GONE, main.findViewById(R.id.connect_tip_layout).getVisibility());
        assertEquals("25\u2103", run.text(R.id.temp_tv));
        assertEquals(Color.parseColor("#48DEF0"), band());
        assertEquals(run.app.getString(R.string.feed_mode), run.text(R.id.modeTextView));
        assertEquals(run.app.getString(R.string.fit_code_not_feed), run.text(R.id.feed_tipTextView));
        assertEquals(run.app.getString(R.string.coding), run.text(R.id.tv_warm));
        // In feed mode, the setting shown is the feed temperature.
        assertEquals("39\u2103", run.text(R.id.tempf_text));  // feed mode shows the bottle's feed temperature
        assertEquals(run.app.getString(R.string.therm_open), run.text(R.id.tempf_text_t));
        assertEquals(run.app.getString(R.string.notice_open), run.text(R.id.notice_text_t));
        assertEquals(run.app.getString(R.string.half_hour), run.text(R.id.noticeTv));

        // The bottle reports temperature in tenths of a degree: 385 shows as 38, so the fraction
        // is dropped, not rounded up. Later, 620 shows as 62.
        bottle.temperature = 385;
        // A tilt of 90 turns the bottle drawing by 90 degrees.
        bottle.tiltY = 90;
        bottle.setHeating(1);
        run.pass(2000);
        assertEquals("38\u2103", run.text(R.id.temp_tv));
        assertEquals(Color.parseColor("#0AE41E"), band());
        assertEquals(run.app.getString(R.string.fit_feed), run.text(R.id.feed_tipTextView));
        assertEquals(run.app.getString(R.string.warming), run.text(R.id.tv_warm));
        assertEquals(90f, main.findViewById(R.id.bottlelayout).getRotation(), 0.1f);

        bottle.setMode(0);
        bottle.temperature = 620;
        run.pass(2000);
        assertEquals(run.app.getString(R.string.brew_mode), run.text(R.id.modeTextView));
        assertEquals("45\u2103", run.text(R.id.tempf_text));  // brew mode shows the brewing temperature
        assertEquals("62\u2103", run.text(R.id.temp_tv));
        assertEquals(Color.parseColor("#FE6A22"), band());
        assertEquals(run.app.getString(R.string.fit_hot_not_brew), run.text(R.id.feed_tipTextView));
        // The brewing temperature in use is also written to the account's "brewTemp" extra.
        assertEquals("45", cloud.accounts.get("dad@example.com").extra.get("brewTemp"));

        assertEquals(run.app.getString(R.string.expand), tab(1));
        assertEquals(run.app.getString(R.string.data), tab(2));
        assertEquals(run.app.getString(R.string.setting), tab(3));
        // A new battery level reaches the battery view's private field within 5 s.
        bottle.battery = 55;
        run.pass(5000);
        assertEquals(55, (int) ReflectionHelpers.getField(main.findViewById(R.id.batteryView), "battery"));
    }

    @Test
    public void aFeedIsStoredShownAsTheLastFeedAndRemindedHalfAnHourLater() throws Exception {
        signIn("mum@example.com");
        StandInBottle bottle = pair();
        run.pass(3000);
        // Before any feed, the last-feed label invites the user to start.
        assertEquals(run.app.getString(R.string.start_use), run.text(R.id.timeTextView));

        // The time before the feed sets a lower bound for the stored feed time.
        long before = System.currentTimeMillis();
        bottle.feed();
        run.pass(500);
        String userId = cloud.accounts.get("mum@example.com").id;
        List<Feed> feeds = FeedDatabase.getInstance(run.app).getFeeds(0, System.currentTimeMillis(), userId, null);
        assertEquals(1, feeds.size());
        assertTrue(feeds.get(0).getTime() >= before);
        String shown = FeederUtils.formatDate(FeederUtils.TIME_FORMAT, feeds.get(0).getTime());
        assertEquals(shown, run.text(R.id.timeTextView));
        assertEquals(run.app.getString(R.string.current_feed), run.text(R.id.timeTextView_t));
        // Status "1" marks the feed as uploaded.
        assertTrue(run.await(() -> FeedDatabase.getInstance(run.app).getFeeds(0, System.currentTimeMillis(), userId, "1").size() == 1));
        String uploaded = cloud.accounts.get("mum@example.com").extra.get("feedTimes");
        // The cloud receives the feed time formatted by formatDateTime.
        assertEquals(FeederUtils.formatDateTime(feeds.get(0).getTime()), new JSONArray(uploaded).optString(0));

        bottle.feed();  // the same feed reported again within ten minutes is not a new one
        run.pass(500);
        assertEquals(1, FeedDatabase.getInstance(run.app).getFeeds(0, System.currentTimeMillis(), userId, null).size());

        // The reminder comes within 31 minutes of phone time, and its text starts with the
        // half-hour message.
        assertTrue(run.passUntil(31 * 60 * 1000, () -> !dialogText().isEmpty()));
        assertTrue(dialogText().startsWith(run.app.getString(R.string.half_hour)));

        run.end();  // the app is closed and opened again: the dashboard reads the last feed back
        run.launch(run.app.getString(R.string.feeder_app_name));
        run.pass(1600);
        // A signed-in user skips the login screen on the next launch.
        assertTrue(run.top() instanceof MainActivity);
        run.pass(1000);
        assertEquals(shown, run.text(R.id.timeTextView));
    }

    @Test
    public void aLostLinkIsShownAndTheBottleIsFoundAgain() throws Exception {
        MainActivity main = signIn("gran@example.com");
        StandInBottle bottle = pair();
        run.pass(3000);
        assertEquals(View.GONE, main.findViewById(R.id.connect_tip_layout).getVisibility());

        bottle.outOfRange();
        run.pass(500);
        // Once the link is lost, the connect tip comes back and the warming panel hides.
        assertEquals(View.VISIBLE, main.findViewById(R.id.connect_tip_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.warm_layout).getVisibility());
        assertFalse(run.service(BLEService.class).isConnected());

        bottle.backInRange();
        // The app finds and links the bottle again within 30 s without any user action.
        assertTrue(run.passUntil(30000, () -> main.findViewById(R.id.connect_tip_layout).getVisibility() == View.GONE));
        assertTrue(run.service(BLEService.class).isConnected());

        run.pass(3000);
        bottle.silent = true;  // linked but telling nothing: 15 s after its last tilt the link is dropped, then made again
        // Phone time fires the app's timers, and the real sleep after it moves the wall clock the
        // app measures the last tilt against; the 15 s only count with both.
        run.pass(16000);
        Thread.sleep(15000);  // the app times the tilts by the wall clock
        assertTrue(run.passUntil(16000, () -> main.findViewById(R.id.connect_tip_layout).getVisibility() == View.VISIBLE));
        bottle.silent = false;
        // Once the bottle talks again, the link is made again and the tip hides.
        assertTrue(run.passUntil(30000, () -> main.findViewById(R.id.connect_tip_layout).getVisibility() == View.GONE));
    }

    @Test
    public void registerLogInWithAWrongPasswordRefusedThenFillInTheFirstRunProfile() {
        run.launch(run.app.getString(R.string.feeder_app_name));
        run.pass(1600);
        assertTrue(run.top() instanceof LoginActivity);
        run.click(R.id.register_tv);
        assertTrue(run.top() instanceof RegistActivity);
        type(R.id.account_et, "new@example.com");
        type(R.id.password_et, "first1");
        run.click(R.id.regist_btn);
        // A successful registration returns to the login screen and shows a toast.
        assertTrue(run.await(() -> run.top() instanceof LoginActivity));
        assertEquals(run.app.getString(R.string.comm_registered), ShadowToast.getTextOfLatestToast());

        logIn("new@example.com", "wrong");
        // A wrong password shows the account error and stays on the login screen.
        assertEquals(run.app.getString(R.string.account_error), dialogText());
        assertTrue(run.top() instanceof LoginActivity);

        logIn("new@example.com", "first1");
        // An account without a profile goes from login to the profile screen.
        assertTrue(run.await(() -> run.top() instanceof UserInfoActivity));
        assertEquals(run.app.getString(R.string.userinfo_tips), dialogText());
        // The first login of the new account leaves three feed items in the database for it.
        assertEquals(3, FeedDatabase.getInstance(run.app).getFeedItems(cloud.accounts.get("new@example.com").id).size());
        run.end();  // closed before the profile is filled in: the next start asks for it again
        run.launch(run.app.getString(R.string.feeder_app_name));
        run.pass(1600);
        assertTrue(run.top() instanceof UserInfoActivity);
        type(R.id.nickname_et, "Pip");
        ((NumberPicker) run.top().findViewById(R.id.year_picker)).setValue(2025);
        ((NumberPicker) run.top().findViewById(R.id.month_picker)).setValue(6);
        // Saving the profile leads to the dashboard and sends the name, year and month to the
        // cloud.
        run.click(R.id.save_btn);
        assertTrue(run.await(() -> run.top() instanceof MainActivity));
        StandInCloud.Account account = cloud.accounts.get("new@example.com");
        assertEquals("Pip 2025 6", account.nickName + " " + account.year + " " + account.month);
    }

    @Test
    public void resetAPasswordAndLogInWithTheNewOne() {
        // The account is given a year so the login below ends on the dashboard rather than the
        // profile screen.
        cloud.addAccount("mum@example.com", "old-one").year = "2024";
        run.launch(run.app.getString(R.string.feeder_app_name));
        run.pass(1600);
        run.click(R.id.forget_tv);
        assertTrue(run.top() instanceof ForgetPwdActivity);
        type(R.id.account_et, "mum@example.com");
        type(R.id.password_et, "new-one");
        run.click(R.id.reset_btn);
        assertTrue(run.await(() -> run.top() instanceof LoginActivity));
        // The reset returns to the login screen and shows a toast.
        assertEquals(run.app.getString(R.string.comm_password_reset), ShadowToast.getTextOfLatestToast());
        logIn("mum@example.com", "old-one");
        // After the reset, the old password is refused.
        assertEquals(run.app.getString(R.string.account_error), dialogText());
        logIn("mum@example.com", "new-one");
        assertTrue(run.await(() -> run.top() instanceof MainActivity));
        assertNull(PrefsUtils.getInstance(run.app).getString("USER_PWD", null));  // the password is not kept on the phone
    }

    @Test
    public void editBabyInfoSeeTheAccountAndLogOut() {
        signIn("dad@example.com");
        tab(3);
        assertEquals("Pip", run.text(R.id.cup_name_txt));
        // Born last year, as set up in signIn, so the age reads 1 year.
        assertEquals("1" + run.app.getString(R.string.year), run.text(R.id.birthday));
        run.click(R.id.user_rl);
        assertTrue(run.top() instanceof BabyViewActivity);

        run.click(R.id.baby_info);
        assertTrue(run.top() instanceof BabyInfoActivity);
        type(R.id.nickname_et, "Pippa");
        ((NumberPicker) run.top().findViewById(R.id.year_picker)).setValue(Calendar.getInstance().get(Calendar.YEAR));
        ((NumberPicker) run.top().findViewById(R.id.month_picker)).setValue(1);
        run.click(R.id.save_btn);
        assertTrue(run.await(() -> run.top() instanceof BabyViewActivity));
        // Saving the baby's details updates the nickname on the cloud account.
        assertEquals("Pippa", cloud.accounts.get("dad@example.com").nickName);

        run.click(R.id.account_info);
        assertTrue(run.top() instanceof AccountInfoActivity);
        assertEquals("dad@example.com", run.text(R.id.account_tv));
        run.top().finish();
        run.settle();

        run.click(R.id.logout_tv);
        assertTrue(run.top() instanceof LoginActivity);
        // Logout clears the current user's id and stops the Bluetooth service.
        assertNull(((cn.galridor.common.BaseApplication) run.app).getCurrentUser().getId());
        assertNull(run.service(BLEService.class));
        run.end();
        run.launch(run.app.getString(R.string.feeder_app_name));
        run.pass(1600);
        // With no one signed in, the next launch lands on the login screen.
        assertTrue(run.top() instanceof LoginActivity);
    }
}
