/*
 * Drives the feeder as a user would, through the hub, against a simulated bottle and cloud. It
 * checks feed statistics and analysis online and offline, feeds held back while offline and
 * uploaded later, brewing temperatures set from a scanned or searched milk powder, a brand's look
 * and sign-in campaign, the data pager, and firmware upgrades. Each test starts with openFeeder,
 * which signs in, pairs the bottle and opens the feeder's main screen. Helpers then tap tabs,
 * confirm dialogs and switch the network, and they read the feed database or the account extras
 * the cloud stored. network(true) puts back what the last network(false) saved, so it must follow
 * one.
 */
package com.syravan.feeder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import cn.galridor.common.base.HtmlActivity;
import cn.galridor.geesuper.HubRig;
import cn.galridor.stubs.FeederEndpoints;
import cn.galridor.stubs.Phone;
import cn.galridor.stubs.StandInBottle;
import cn.galridor.stubs.StandInCamera;
import cn.galridor.stubs.StandInCloud;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.EAN13Writer;
import com.syravan.feeder.act.MilkSearchActivity;
import com.syravan.feeder.act.ScanCodeActivity;
import com.syravan.feeder.act.SignInActivity;
import com.syravan.feeder.act.SplashActivity;
import com.syravan.feeder.act.data.FeedAnalyzeActivity;
import com.syravan.feeder.act.data.FeedStatActivity;
import com.syravan.feeder.act.data.MilkRecordActivity;
import com.syravan.feeder.brand.BrandManager;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.dfu.AutoDfuActivity;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.request.RequestManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The feeder's data and cloud jobs from the app's start: the hub, the feeder's card, its screens. */
@RunWith(RobolectricTestRunner.class)
public class FeederDataTest extends HubRig {
    /**
     * The bottle that openFeeder switches on and pairs; null until openFeeder runs.
     */
    private StandInBottle bottle;
    /**
     * When a test sets this before openFeeder, the bottle reports this serial number instead of
     * its own; left null, the bottle keeps its default.
     */
    private String serial;
    /**
     * The active network info saved by network(false), so network(true) can make it active again.
     */
    private NetworkInfo online;
    /**
     * The feeder API URL saved by network(false), so network(true) can restore it.
     */
    private String apiUrl;

    /** Signs in, pairs the bottle from the feeder's card and opens the feeder. */
    private void openFeeder() {
        signIn();
        // The bottle is switched on before the connect screen opens, so the scan that follows can
        // list it.
        bottle = StandInBottle.switchOn("C4:7A:11:00:00:01", "Feeder");
        // The serial must be set before pairing, because the bottle is bound and its brand looked
        // up on the first link.
        if (serial != null) bottle.serial = serial;
        connectScreen(R.id.feeder_layout);
        // 6.5 s of phone time lets the connect screen's scan finish listing the bottle.
        phone.pass(6500);
        tapListedDevice(phone.app.getString(R.string.connect_success));
        // tapCard returns the activity the card opened, so the check confirms the feeder's own
        // main screen is on top.
        assertTrue(tapCard(R.id.feeder_layout) instanceof com.syravan.feeder.act.MainActivity);
        phone.pass(6000);  // the bottle answers the app's first questions
    }

    /** The bottle is switched off and on: the feeder links again and the bottle reports its version. */
    private void relink() {
        bottle.outOfRange();
        // The half second out of range lets the app see the link drop before the bottle comes
        // back.
        phone.pass(500);
        bottle.backInRange();
        // The wait allows up to 30 s of phone time, because the app has to find and link the
        // bottle again on its own.
        assertTrue(phone.passUntil(30000, () -> bottle.linked()));
    }

    private void feederTab(int index) {
        // The bottom bar's first child holds the tab buttons. Index 0 to 3 also matches the
        // fragment tags that feederFragment looks up.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) phone.top().findViewById(R.id.bottomBar)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        // settle runs the click's fragment switch before the caller reads the screen.
        phone.settle();
    }

    private boolean dialogShows(String text) {
        // The text may appear anywhere on screen, not only in the dialog, but a dialog must be
        // open.
        return Phone.dialog() != null && phone.texts().contains(text);
    }

    /** Taps the dialog's positive button: tv_ok, or btn_2 on a picture dialog. */
    private void ok() {
        View ok = Phone.dialog().findViewById(R.id.tv_ok);
        (ok != null ? ok : Phone.dialog().findViewById(R.id.btn_2)).performClick();
        phone.settle();
    }

    /** The phone loses its network (and the cloud can no longer be reached), or gets it back. */
    private void network(boolean on) {
        // The offline state is set in two places: the shadow's active network for code that checks
        // connectivity, and the API URL for code that sends requests anyway.
        ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            // Values are saved only when going offline, so turning the network back on restores
            // what was there before.
            online = cm.getActiveNetworkInfo();
            apiUrl = cn.galridor.common.feeder.FeederApi.apiUrl;
        }
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
        cn.galridor.common.feeder.FeederApi.apiUrl = on ? apiUrl : "http://127.0.0.1:1/public/feeder/";
        // The connectivity broadcast lets the app's receivers react to the change. The
        // offline-upload test relies on this to get its pending feed sent once the network
        // returns.
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.settle();
    }

    private List<Feed> feeds(String status) {
        // Covers every feed of the signed-in account from time 0 to now. A status of "0" means
        // stored but not sent, "1" means sent, and null means all feeds.
        return FeedDatabase.getInstance(phone.app).getFeeds(0, System.currentTimeMillis(), account.id, status);
    }

    private int uploaded() throws Exception {
        // Counts the feed times the cloud stored for the account as a JSON array in its
        // "feedTimes" extra; an account with no extra counts as 0.
        return new JSONArray(account.extra.getOrDefault("feedTimes", "[]")).length();
    }

    /** The chart's five columns, oldest day first. */
    private List<String[]> chart() {
        // Reads the chart view's private timeSlots field. Each entry holds one day's feed times,
        // and the field is null until the view has loaded its data.
        return ReflectionHelpers.getField(phone.top().findViewById(R.id.pv), "timeSlots");
    }

    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        // Formats a date with the same month-day pattern as the chart labels: day(0) is today and
        // day(4) is four days ago.
        return FeederUtils.formatDate(FeederUtils.MONTH_DAY_FORMAT, c.getTimeInMillis());
    }

    @Test
    public void feedsOfTheRunShowInTheStatisticsAndTheAnalysisOnlineAndOffline() throws Exception {
        openFeeder();
        bottle.feed();
        phone.pass(500);
        // Waiting for status "1" waits until the feed is both stored and uploaded.
        assertTrue(phone.await(() -> feeds("1").size() == 1));  // stored, then sent
        long fed = feeds(null).get(0).getTime();
        String hhmm = FeederUtils.formatDate(FeederUtils.TIME_FORMAT, fed);
        // The hour is taken from the first two characters of the TIME_FORMAT string, so that
        // pattern must start with a two-digit hour.
        int hour = Integer.parseInt(hhmm.substring(0, 2));
        boolean byDay = hour >= 6 && hour < 18;
        feederTab(2);

        phone.click(R.id.urine_statistics_rl);
        assertTrue(phone.top() instanceof FeedStatActivity);
        assertTrue(phone.await(() -> chart() != null));
        // The chart covers five days: the right-hand label is today and the left-hand one is four
        // days ago.
        assertEquals(day(0), text(R.id.time5_tv));
        assertEquals(day(4), text(R.id.time1_tv));
        assertArrayEquals(new String[] {hhmm}, chart().get(4));  // today's column, from the server
        // Online, a day with no feeds comes back as a single empty string. Offline, the same day
        // is an empty array, as checked further down.
        assertArrayEquals(new String[] {""}, chart().get(3));
        // last_bt moves the window five days back, so the right-hand label becomes five days ago.
        // The await below waits for the server's answer for that span.
        phone.click(R.id.last_bt);  // five days back
        assertEquals(day(5), text(R.id.time5_tv));
        assertTrue(phone.await(() -> chart().get(4)[0].isEmpty()));
        // next_bt moves forward again, and today's feed returns to the last column once the server
        // answers.
        phone.click(R.id.next_bt);
        assertTrue(phone.await(() -> chart().get(4)[0].equals(hhmm)));
        phone.back();

        phone.click(R.id.point_prediction);
        assertTrue(phone.top() instanceof FeedAnalyzeActivity);
        assertTrue(phone.await(() -> text(R.id.t1TextView).equals("1" + phone.app.getString(R.string.times))));
        assertEquals("70" + phone.app.getString(R.string.times), text(R.id.t2TextView));
        assertEquals("Pip", text(R.id.name1TextView));
        assertEquals(phone.app.getString(R.string.day_compare_txt2), text(R.id.compTextView));
        // One feed over seven days averages well under one per day, so 0 is shown.
        assertEquals("0", text(R.id.time1TextView));  // a week's average per day
        phone.back();

        network(false);  // offline: the same from the phone's own records
        phone.click(R.id.urine_statistics_rl);
        // Offline, the column comes from the phone's own database and uses the seconds format
        // instead of the server's hours and minutes.
        assertEquals(FeederUtils.formatDate(FeederUtils.TIME_FORMAT_SECONDS, fed), chart().get(4)[0]);
        assertEquals(0, chart().get(3).length);
        phone.back();
        // Noon is between 06 and 18, so this feed counts as a daytime feed. Six days ago still
        // falls inside the week the analysis covers.
        Feed early = new Feed();  // a feed at noon six days ago is in the week too
        early.setUser_id(account.id);
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, -6);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        early.setTime(noon.getTimeInMillis());
        FeedDatabase.getInstance(phone.app).saveFeed(early);
        phone.click(R.id.point_prediction);
        // The offline count now includes both the feed from the bottle and the one written
        // straight into the database.
        assertEquals("2" + phone.app.getString(R.string.times), text(R.id.t1TextView));
        // Two feeds over seven days still average below one per day, so both averages stay 0.
        assertEquals("0", text(R.id.time1TextView));  // a week's average per day by day and by night, as online
        assertEquals("0", text(R.id.time2TextView));
    }

    @Test
    public void aFeedMadeOfflineReachesTheServerOnceTheNetworkIsBack() throws Exception {
        openFeeder();
        network(false);
        bottle.feed();
        phone.pass(2000);
        assertEquals(1, feeds("0").size());  // stored, not sent
        // The cloud has received nothing yet.
        assertEquals(0, uploaded());
        network(true);
        // Restoring the network sends the pending feed without any user action.
        assertTrue(phone.await(() -> feeds("1").size() == 1));
        // The cloud stores the feed time as formatDateTime of the time in the phone's database.
        assertEquals(FeederUtils.formatDateTime(feeds(null).get(0).getTime()), new JSONArray(account.extra.get("feedTimes")).getString(0));

        // a feed made while an upload is on its way stays pending when only that upload gets through
        CountDownLatch held = new CountDownLatch(1);
        // The current handler is kept so the replacement below can pass the first upload on to it.
        Map<String, StandInCloud.Endpoint> endpoints = ReflectionHelpers.getField(cloud, "endpoints");
        StandInCloud.Endpoint add = endpoints.get("feeder/add_feed_time");
        int[] uploads = {0};
        // The first upload waits until the latch is released; every later upload is refused with
        // code "2". This way one upload stays in flight while another feed is made.
        cloud.on("feeder/add_feed_time", (form, user) -> {
            // The counter starts at 0, so the first call passes this check and increments to 1,
            // and the second call finds 1 and is refused.
            if (uploads[0]++ > 0) throw new StandInCloud.Refused("2", "busy");
            held.await();
            return add.handle(form, user);
        });
        // RequestManager's static task list; its size is used as the number of requests not yet
        // finished.
        List<?> tasks = ReflectionHelpers.getStaticField(RequestManager.class, "tasks");
        // The size before the new feeds, so the checks below can count only the new uploads.
        int idle = tasks.size();
        FeederUtils.saveLongPref(phone.app, "FEED_TIME", 0);  // ten minutes on: the app times feeds by the wall clock
        bottle.feed();
        phone.pass(500);
        assertTrue(phone.await(() -> tasks.size() == idle + 1));
        // The reset is needed again, or the third feed would fall inside the ten minutes after the
        // second and be dropped as the same feed.
        FeederUtils.saveLongPref(phone.app, "FEED_TIME", 0);
        bottle.feed();
        phone.pass(500);
        assertTrue(phone.await(() -> tasks.size() == idle + 2));
        // Releasing the latch lets the held upload reach the original handler.
        held.countDown();
        // Both tasks leave the list once their answers are in, whether accepted or refused.
        assertTrue(phone.await(() -> tasks.size() == idle));  // both done and let go
        // Two sent: the first offline feed and the upload that was held.
        assertTrue(phone.await(() -> feeds("1").size() == 2));
        phone.pass(500);
        // The extra half second shows that the refused feed stays pending rather than being sent
        // late.
        assertEquals(1, feeds("0").size());
    }

    /** Taps the dashboard's scan icon and holds a milk-powder tin's barcode to the camera. */
    private void scan(String barcode) throws Exception {
        // The dashboard's fragment carries the tag "0", the first tab.
        View home = ((com.syravan.feeder.act.MainActivity) phone.top()).getSupportFragmentManager().findFragmentByTag("0").getView();
        home.findViewById(R.id.rightImageView).performClick();
        phone.settle();
        assertTrue(phone.top() instanceof ScanCodeActivity);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) phone.top().findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Robolectric's fake surface never creates itself, so each registered callback is told
        // directly that the surface exists, which lets the scanner start reading frames.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // ZXing draws the EAN-13 code as a 200 by 80 bit matrix, which the camera then shows as a
        // preview frame.
        StandInCamera.showFrame(new EAN13Writer().encode(barcode, BarcodeFormat.EAN_13, 200, 80));
        assertTrue(phone.await(() -> Phone.dialog() != null));
    }

    private String brewTempSet() {
        // The prompt line that ends the dialog shown for a recognised milk powder.
        return phone.app.getString(R.string.set_brewingTemp);
    }

    @Test
    public void aScannedTinAndASearchedBrandSetTheBrewingTemperatureAndAreRecorded() throws Exception {
        // All three names start with "Meadow", so the search for "meadow" later lists all three.
        FeederEndpoints.of(cloud).addMilkPowder("5901234123457", "Meadow Gold", "2", "50");
        FeederEndpoints.of(cloud).addMilkPowder("9780201379624", "Meadow Pure", "3", "55");
        FeederEndpoints.of(cloud).addMilkPowder("5901234123464", "Meadow Soft", "1", "42.5");
        openFeeder();
        feederTab(2);
        phone.click(R.id.urine_point_distribution_rl);  // no records yet
        assertTrue(phone.await(() -> phone.texts().contains(phone.app.getString(R.string.feeder_no_history))));
        phone.back();
        feederTab(0);

        scan("5901234123464");  // a brewing temperature that is not a whole number: the bottle gets 40 °C
        // The first OK confirms sending the temperature to the bottle; the OK after the check
        // dismisses the result dialog.
        ok();
        phone.pass(1500);
        assertEquals(40, bottle.brewTemp);
        ok();
        scan("5901234123457");
        // The dialog lists the brand name, the segment with its unit, and the prompt, each on its
        // own line.
        assertTrue(dialogShows("Meadow Gold\n2" + phone.app.getString(R.string.segment) + "\n" + brewTempSet()));
        ok();
        phone.pass(1500);
        assertEquals(50, bottle.brewTemp);
        assertTrue(dialogShows(phone.app.getString(R.string.set_ok)));
        ok();
        assertTrue(phone.top() instanceof com.syravan.feeder.act.MainActivity);

        scan("4006381333931");  // not in the catalogue: the search opens
        assertTrue(dialogShows(phone.app.getString(R.string.check_fail)));
        // The fail message stays for a while before the search screen opens, hence the three
        // seconds.
        phone.pass(3000);
        assertTrue(phone.top() instanceof MilkSearchActivity);
        EditText search = phone.top().findViewById(R.id.edit_text);
        search.requestFocus();
        // Robolectric does not move focus on its own, so the activity is told the field has it, as
        // a real tap would.
        shadowOf(phone.top()).setCurrentFocus(search);  // the user taps the field
        search.setText("meadow");
        // Enter in the field starts the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView list = phone.top().findViewById(R.id.listView);
        assertTrue(phone.await(() -> list.getAdapter().getCount() == 3));
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);  // Meadow Soft: 40 °C
        ok();
        phone.pass(1500);
        assertEquals(40, bottle.brewTemp);
        // The row view at position 1 is built only to read its labels and tap it.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Meadow Pure", ((android.widget.TextView) row.findViewById(R.id.textView2)).getText().toString());
        // The temperature ends in the degree-Celsius sign, U+2103.
        assertEquals("55\u2103", ((android.widget.TextView) row.findViewById(R.id.textView4)).getText().toString());
        list.performItemClick(row, 1, 1);
        ok();
        phone.pass(1500);
        assertEquals(55, bottle.brewTemp);
        assertTrue(dialogShows(phone.app.getString(R.string.set_ok)));
        ok();

        feederTab(2);
        phone.click(R.id.urine_point_distribution_rl);
        assertTrue(phone.top() instanceof MilkRecordActivity);
        assertTrue(phone.await(() -> phone.top().findViewById(R.id.brand_tv) != null));
        assertEquals("Meadow Pure", text(R.id.brand_tv));  // the latest choice on top
        assertEquals(phone.app.getString(R.string.advice_brewingTemp) + "55\u2103", text(R.id.brew_tv));
        // Four temperatures were set (40, 50, 40, 55), and each one adds a row to the record.
        assertEquals(4, ((ListView) phone.top().findViewById(R.id.listView)).getAdapter().getCount());
    }

    private View feederFragment(int index) {
        // Each tab's fragment is tagged with its index as a string.
        return ((com.syravan.feeder.act.MainActivity) phone.top()).getSupportFragmentManager().findFragmentByTag("" + index).getView();
    }

    private static byte[] png(int color) {
        // A 4 by 4 bitmap filled with one color is encoded as PNG bytes, so any pixel of the
        // decoded launch image can be compared with that color.
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** What the feeder's own splash screen shows behind it, opened from its launcher icon. */
    private Drawable splash() {
        // The feeder is launched by its app label, not from inside the hub.
        android.app.Activity start = phone.launch(phone.app.getString(R.string.feeder_app_name));
        assertTrue(start instanceof SplashActivity);
        return start.findViewById(R.id.bg).getBackground();
    }

    @Test
    public void theBrandThatSoldTheBottleShowsItsNameAndLaunchImageAndRunsItsSignInCampaign() throws Exception {
        FeederEndpoints.of(cloud).addBrand("007", "31", "Little Oak", "Little Oak Bottle", png(0xFF2E7D32),
                "http://brand.example/31/brief", "http://brand.example/31/detail");
        openFeeder();  // the bottle tells its serial number first: on this first link it is bound and its brand fetched
        // The home title changes from the app name to the brand's product name once the brand has
        // been fetched.
        assertTrue(phone.passUntil(5000, () -> ((android.widget.TextView) feederFragment(0).findViewById(R.id.title)).getText().toString()
                .equals("Little Oak Bottle")));
        assertEquals("31", BrandManager.getInstance(phone.app).getBrandId());
        // The launch image arrives separately from the brand id, so it is awaited on its own.
        assertTrue(phone.await(() -> BrandManager.getInstance(phone.app).getLaunchScreen() != null));
        feederTab(3);
        assertTrue(phone.texts().contains("Little Oak"));

        feederFragment(3).findViewById(R.id.rightTextView).performClick();  // "Sign in"
        phone.settle();
        assertTrue(phone.top() instanceof SignInActivity);
        // The brief shows because this brand has a brief URL; a bottle no brand sold gets none.
        assertTrue(phone.await(() -> phone.top().findViewById(R.id.brief_tv).isShown()));
        type(R.id.email_et, "mum@example.com");
        phone.click(R.id.sign_in_btn);
        assertTrue(phone.await(() -> phone.top().findViewById(R.id.result_tv).isShown()));
        assertEquals(phone.app.getString(R.string.comm_sign_in_ok), text(R.id.result_tv));
        // The cloud keeps the email entered for the campaign under the account extra
        // "signInLevel".
        assertEquals("mum@example.com", account.extra.get("signInLevel"));
        phone.click(R.id.result_ok_btn);
        assertTrue(phone.top().findViewById(R.id.brief_tv).isShown());
        phone.click(R.id.detail_tv);
        assertTrue(phone.top() instanceof HtmlActivity);
        // The detail link opens in HtmlActivity, which receives the brand's detail URL as its
        // "url" extra.
        assertEquals("http://brand.example/31/detail", phone.top().getIntent().getStringExtra("url"));
        phone.back();
        // The first back closes the HTML page, the second the sign-in screen.
        phone.back();
        feederFragment(3).findViewById(R.id.rightTextView).performClick();  // opened again: the sign-in is remembered
        phone.settle();
        assertTrue(phone.await(() -> text(R.id.state_tv).equals(phone.app.getString(R.string.comm_signed_in_as, "mum@example.com"))));
        Drawable launch = splash();  // the feeder's own start screen, from its launcher icon
        // Pixel (1, 1) of the 4 by 4 launch image matches the color the brand was given.
        assertEquals(0xFF2E7D32, ((BitmapDrawable) launch).getBitmap().getPixel(1, 1));
    }

    @Test
    public void aBottleNoBrandSoldKeepsTheDefaultLookAndHasNoCampaign() throws Exception {
        // The brand is registered exactly as in the branded test; only the bottle's serial
        // differs.
        FeederEndpoints.of(cloud).addBrand("007", "31", "Little Oak", "Little Oak Bottle", png(0xFF2E7D32), "http://brand.example/31/brief", null);
        serial = "04199917090800001";  // from a distributor no brand has
        openFeeder();
        // The bottle is still bound even though no brand is found for it.
        assertTrue(cloud.calls.contains("feeder/bind_use_info"));
        assertEquals("", BrandManager.getInstance(phone.app).getBrandId());
        assertEquals(phone.app.getString(R.string.feeder_app_name),
                ((android.widget.TextView) feederFragment(0).findViewById(R.id.title)).getText().toString());
        // Without a brand, no launch image is stored.
        assertNull(BrandManager.getInstance(phone.app).getLaunchScreen());
        feederTab(3);
        assertTrue(phone.texts().contains(phone.app.getString(R.string.brand_name)));
        feederFragment(3).findViewById(R.id.rightTextView).performClick();
        phone.settle();
        assertTrue(phone.top() instanceof SignInActivity);
        phone.pass(1000);
        // After a second, the campaign brief is still hidden.
        assertFalse(phone.top().findViewById(R.id.brief_tv).isShown());
    }

    @Test
    public void theDataPagerAndItsThreePagesOpenWhenStarted() {
        signIn();
        // The feeder's main screen is reached from the card without pairing a bottle.
        android.support.v4.app.FragmentActivity host = (android.support.v4.app.FragmentActivity) tapCard(R.id.feeder_layout);
        com.syravan.feeder.fragment.DataFragment1 data = new com.syravan.feeder.fragment.DataFragment1();
        // commitNow attaches the fragment right away, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, data).commitNow();
        android.support.v4.view.ViewPager pager = data.getView().findViewById(R.id.viewpager);
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            phone.settle();
            // The fragment the adapter returns for the page must already have a visible view.
            android.support.v4.app.Fragment shown = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
            // The fragment's class name becomes the failure message, so a failure names the page
            // that did not show.
            assertTrue(shown.getClass().getSimpleName(), shown.getView() != null && shown.getView().isShown());
        }
    }

    private static byte[] rom() {
        byte[] rom = new byte[1234];
        // The fixed seed 7 makes every call return the same 1234 bytes, so a fresh call can be
        // compared byte for byte with what the bottle received.
        new Random(7).nextBytes(rom);
        return rom;
    }

    @Test
    public void aNewerFirmwareIsOfferedDownloadedCheckedAndSentToTheBottle() throws Exception {
        openFeeder();
        // The release notes are split at ';' and shown one per line in the offer dialog.
        FeederEndpoints.of(cloud).publishFirmware(5, 11, "Steadier heating;Longer battery life", rom());
        relink();  // the bottle reports version 5.10
        assertTrue(phone.passUntil(5000, () -> dialogShows("Steadier heating\nLonger battery life")));
        ok();
        assertTrue(phone.await(() -> phone.top() instanceof AutoDfuActivity));
        assertEquals("5560", bottle.received.get(bottle.received.size() - 1));
        assertTrue(phone.passUntil(5000, () -> bottle.firmware != null));
        // The bottle received exactly the published bytes, so the download and the transfer left
        // them unchanged.
        assertArrayEquals(rom(), bottle.firmware);
        assertEquals(phone.app.getString(R.string.feeder_dfu_done), text(R.id.dfu_progress_tv));
        assertTrue(new File(text(R.id.dfu_file_tv)).getName().equals("feeder.zip"));
        // The upgrade screen names the bottle it is writing to by its Bluetooth address.
        assertEquals(bottle.address, text(R.id.dfu_device_tv));
        phone.pass(6000);
        assertFalse(bottle.linked());  // the feeder keeps off the bottle while the upgrade screen is open
        phone.back();
        assertTrue(phone.top() instanceof com.syravan.feeder.act.MainActivity);
        assertTrue(phone.passUntil(30000, () -> bottle.linked()));  // the bottle restarted and links again
    }

    @Test
    public void anUpgradeIsNotRunWhenTheDownloadDoesNotMatchOrTheBatteryIsAtHalf() throws Exception {
        openFeeder();
        String path = FeederEndpoints.of(cloud).publishFirmware(5, 11, "Steadier heating", rom());
        // The stored file no longer matches what was published, so the app's check of the download
        // should fail.
        hub.files.put(path, new byte[] {1, 2, 3});  // the download is broken on the way
        relink();
        assertTrue(phone.passUntil(5000, () -> dialogShows("Steadier heating")));
        ok();
        phone.pass(3000);
        assertFalse(phone.top() instanceof AutoDfuActivity);
        // The bottle got neither the upgrade screen's command nor any firmware.
        assertFalse(bottle.received.contains("5560"));

        // The correct file is put back, so in the second attempt only the battery level stands in
        // the way.
        hub.files.put(path, rom());
        bottle.battery = 50;
        relink();
        assertTrue(phone.passUntil(5000, () -> dialogShows("Steadier heating")));
        ok();
        // The offer is accepted, but the low-battery message comes instead of the upgrade screen.
        assertTrue(phone.passUntil(5000, () -> dialogShows(phone.app.getString(R.string.rom_upgrade_low))));
        assertFalse(phone.top() instanceof AutoDfuActivity);
        assertFalse(bottle.received.contains("5560"));
        assertNull(bottle.firmware);
    }
}
