/*
 * Runs the hub's jobs from the launcher: splash timing, sign-in and a restart that keeps the
 * session, a refused password and a new account's baby profile, tabs and rotation, the shop and
 * products pages, the Me tab, updates and pushes. Tests begin with signIn or phone.launch and read
 * the screen through phone.top and Phone.dialog. acceptTheUpdate publishes a release, signs in and
 * accepts the offer, returning the path where the package is saved. push delivers a message and
 * returns the url of any page it opened. tapOk presses a dialog button, takes the opened page's
 * url and goes back. phone.pass, await and passUntil give asynchronous work time to finish.
 */
package cn.galridor.geesuper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.galridor.common.util.FileUtils;
import cn.galridor.common.view.ListItem;
import cn.galridor.stubs.Phone;
import cn.galridor.stubs.StandInLocation;
import cn.galridor.stubs.StandInPushProvider;
import cn.galridor.common.base.HtmlActivity;
import android.webkit.WebView;
import cn.galridor.common.BaseApplication;
import cn.galridor.geesuper.act.MainActivity;
import cn.galridor.geesuper.act.SplashActivity;
import cn.galridor.geesuper.act.user.LoginActivity;
import cn.galridor.geesuper.act.user.UserInfoActivity;
import cn.galridor.geesuper.fragment.EquipmentFragment;
import cn.galridor.geesuper.fragment.ProductFragment;
import cn.galridor.geesuper.fragment.ShoppingFragment;
import cn.galridor.geesuper.fragment.UserFragment;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The hub's jobs, each from the app's icon, against the stand-in cloud, devices and phone. */
@RunWith(RobolectricTestRunner.class)
public class HubJobsTest extends HubRig {

    @Test
    public void startsSignedOutOnTheLoginScreen() {
        assertTrue(phone.launch() instanceof SplashActivity);
        // The splash is still up at 900 ms and gone by 1100 ms, so it hands over to login between
        // the two.
        phone.pass(900);
        assertTrue(phone.top() instanceof SplashActivity);
        phone.pass(200);
        assertTrue(phone.top() instanceof LoginActivity);
    }

    @Test
    public void logsInToTheHubAndStartsThereNextTime() {
        MainActivity main = signIn();
        assertEquals(account.id, ((BaseApplication) phone.app).getCurrentUser().getId());
        assertTrue(phone.texts().containsAll(List.of("Devices", "Shop", "Products", "Me")));
        // Signing in must not leave the password stored under USER_PWD.
        assertNull(cn.galridor.common.util.PrefsUtils.getInstance(phone.app).getString("USER_PWD", null));
        // the modules' own logins would have set up the user: the feeder's and the juice cup's reminders
        assertEquals(3, com.syravan.feeder.db.FeedDatabase.getInstance(phone.app).getFeedItems(account.id).size());
        assertEquals(4, cn.galridor.fruitcup.database.FruitcupDatabase.getInstance(phone.app).listFeedItems(account.id).size());
        // Ending the phone, clearing the singletons and calling onCreate again acts as a cold
        // start. The saved session then skips login and lands on MainActivity within 1100 ms.
        phone.end();
        newProcess();
        phone.app.onCreate();
        phone.launch();
        phone.pass(1100);
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void aWrongPasswordIsRefusedAndANewAccountFillsInItsBabyFirst() {
        // An empty birth year makes the account look new, so a correct password later leads to
        // UserInfoActivity instead of the hub.
        account.year = "";
        phone.launch();
        phone.pass(1100);
        type(cn.galridor.common.R.id.account_et, account.account);
        type(cn.galridor.common.R.id.password_et, "wrong");
        phone.click(cn.galridor.common.R.id.login_btn);
        // The null check comes first because the error dialog appears only after the login request
        // answers.
        assertTrue(phone.await(() -> Phone.dialog() != null && dialogText(cn.galridor.common.R.id.tv_msg).equals("Wrong account or password")));
        assertTrue(phone.top() instanceof LoginActivity);

        type(cn.galridor.common.R.id.password_et, account.password);
        phone.click(cn.galridor.common.R.id.login_btn);
        assertTrue(phone.await(() -> phone.top() instanceof UserInfoActivity));
        assertEquals("Tell us about your baby first", dialogText(cn.galridor.common.R.id.tv_msg));
        type(cn.galridor.common.R.id.nickname_et, "Pip");
        phone.click(cn.galridor.common.R.id.save_btn);
        assertTrue(phone.await(() -> phone.top() instanceof MainActivity));
        assertEquals("Pip", account.nickName);
        // Saving the profile also fills in the account's birth year, which was emptied above.
        assertFalse(account.year.isEmpty());
    }

    @Test
    public void tabsSwitchKeepTheirPagesAndBackTwiceLeaves() {
        signIn();
        // tab looks a fragment up by the tag of its index. The assertSame checks below show that
        // tabs keep their fragments and only change which one is visible.
        Fragment equipment = tab(0);
        assertTrue(equipment instanceof EquipmentFragment && equipment.isVisible());
        Fragment shop = tab(1);
        assertTrue(shop instanceof ShoppingFragment && shop.isVisible());
        assertFalse(equipment.isVisible());
        assertTrue(tab(2) instanceof ProductFragment);
        Fragment me = tab(3);
        assertTrue(me instanceof UserFragment && me.isVisible());
        assertTrue(phone.texts().containsAll(List.of("Me", "Baby info", "Account info", "Log out")));
        assertSame(equipment, tab(0));
        assertTrue(equipment.isVisible());
        assertFalse(me.isVisible());
        assertSame(shop, tab(1));
        assertTrue(shop.isVisible());

        // The first back press only shows the exit toast and keeps MainActivity; the second leaves
        // no activity on top.
        phone.back();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof MainActivity);
        phone.back();
        assertNull(phone.top());
    }

    @Test
    public void turningThePhoneKeepsOnePageOfTheTabAndOneOfEachCard() {
        signIn();
        phone.rotate();
        // After rotation the fragment manager holds a single fragment and the feeder slot a single
        // card, so recreation does not add a second copy.
        assertEquals(1, ((MainActivity) phone.top()).getSupportFragmentManager().getFragments().size());
        assertEquals(1, ((ViewGroup) phone.top().findViewById(R.id.feeder_layout)).getChildCount());
    }

    /**
     * Reads the url last loaded into the tab's webView.
     */
    private static String page(Fragment tab) {
        return shadowOf((WebView) tab.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void shopPageIsTheStoreServingTheUsersPlace() {
        // The only store is for Hangzhou with an empty district, and the phone's place is the Xihu
        // district of that city.
        hub.addStore("Zhejiang", "Hangzhou", "", "https://shop.example/hangzhou.html");
        StandInLocation.place("Zhejiang", "Hangzhou", "Xihu");
        signIn();
        Fragment shop = tab(1);
        // Until the location is fixed, the shop tab shows the default mall page.
        assertEquals("https://api.shop.example/Documents/Common/Web/shopProduct/app-mall.html", page(shop));
        StandInLocation.fix();
        // Once the location is fixed, no Xihu store exists, so the city's store page loads and is
        // saved under GALRIDOR_STOREURL.
        assertTrue(phone.await(() -> "https://shop.example/hangzhou.html".equals(page(shop))));
        assertEquals("https://shop.example/hangzhou.html", GalridorSupport.getPreference(phone.app, "GALRIDOR_STOREURL"));
    }

    @Test
    public void productsPage() {
        signIn();
        assertEquals("https://api.shop.example/Documents/Common/Web/shopProduct/app-product.html", page(tab(2)));
        assertTrue(phone.texts().contains("Products"));
    }

    @Test
    public void meTabOpensBabyInfoWhosePhotoItShowsAccountInfoAndLogsOut() {
        signIn();
        tab(3);
        ListItem baby = phone.top().findViewById(R.id.baby_info);
        // The baby's photo circle stays hidden until a photo has been set.
        assertEquals(View.GONE, baby.findViewById(cn.galridor.common.R.id.comm_item_icon1_circle).getVisibility());
        phone.click(R.id.baby_info);
        assertTrue(phone.top() instanceof com.syravan.feeder.act.BabyInfoActivity);
        phone.click(cn.galridor.common.R.id.avatar_iv);
        // The first answer picks an image by content uri, and the second returns a 40 by 40 bitmap
        // in the "data" extra. The item looked up before leaving the hub then shows its photo
        // circle.
        phone.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        phone.answer(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        phone.top().finish();
        phone.settle();
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals(View.VISIBLE, baby.findViewById(cn.galridor.common.R.id.comm_item_icon1_circle).getVisibility());

        phone.click(R.id.account_info);
        assertTrue(phone.top() instanceof com.syravan.feeder.act.AccountInfoActivity);
        assertEquals("mum@example.com", text(cn.galridor.common.R.id.account_tv));
        phone.back();

        phone.click(R.id.logout_tv);
        // Confirming the logout dialog returns to LoginActivity with no current user id.
        assertEquals("Log out of this account?", ((TextView) Phone.dialog().findViewById(cn.galridor.common.R.id.tv_msg)).getText().toString());
        Phone.dialog().findViewById(cn.galridor.common.R.id.tv_ok).performClick();
        phone.settle();
        assertTrue(phone.top() instanceof LoginActivity);
        assertNull(((BaseApplication) phone.app).getCurrentUser().getId());
        // each module signed out too: the thermometer forgets its user
        assertEquals("", com.syravan.thermometer.SessionManager.getStringPreference(phone.app, "USER_ID"));
    }

    /**
     * Callers make sure a dialog is showing first, since this reads straight from Phone.dialog().
     */
    private static String dialogText(int id) {
        return ((TextView) Phone.dialog().findViewById(id)).getText().toString();
    }

    /**
     * Signs in with a newer release published and accepts the hub's offer; the download host serves
     * the given bytes (null: it has none). Returns where the app saves the package.
     */
    private File acceptTheUpdate(byte[] published, byte[] served) throws Exception {
        // Publishes version code 16, named 1.1.8, whose log entries are split by ';' and shown one
        // per line in the offer. compute replaces the bytes served at the package's path; when
        // served is null, Map.compute removes the entry, so the host has no file.
        String url = hub.publish("1", "3", 16, "1.1.8", "Faster pairing;Juice cup reminders", published);
        hub.files.compute(new URL(url).getPath(), (path, was) -> served);
        signIn();
        // The offer has not appeared at 1900 ms and must appear after 2100 ms.
        phone.pass(1900);
        assertNull(Phone.dialog());
        phone.pass(200);
        assertTrue(phone.await(() -> Phone.dialog() != null));
        assertEquals("New version 1.1.8", dialogText(cn.galridor.common.R.id.tv_title));
        assertEquals("Faster pairing\nJuice cup reminders", dialogText(cn.galridor.common.R.id.tv_msg));
        // btn_2 accepts the offer, and a dialog with a progressBar shows the download has started.
        Phone.dialog().findViewById(cn.galridor.common.R.id.btn_2).performClick();
        assertTrue(phone.await(() -> Phone.dialog() != null && Phone.dialog().findViewById(cn.galridor.common.R.id.progressBar) != null));
        return new File(FileUtils.getDirPath(phone.app, "Galridor"), "app.apk");
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        byte[] apk = new byte[200_000];
        // A fixed seed of 7 gives the same 200,000 package bytes on every run.
        new Random(7).nextBytes(apk);
        File saved = acceptTheUpdate(apk, apk);
        // The install is handed out as an ACTION_VIEW intent with the package-archive type. The
        // saved file holds exactly the published bytes, and the progress dialog is closed.
        assertTrue(phone.passUntil(20_000, () -> !phone.handedOut.isEmpty()));
        Intent install = phone.handedOut.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertNull(Phone.dialog());
    }

    @Test
    public void aDownloadWhoseMd5DiffersIsNotInstalled() throws Exception {
        byte[] apk = "the 1.1.8 package".getBytes("UTF-8");
        // The served bytes differ only in the case of the last letter, so they have the same
        // length but an MD5 that does not match the published one.
        byte[] damaged = "the 1.1.8 packagE".getBytes("UTF-8");
        File saved = acceptTheUpdate(apk, damaged);
        // Waiting until the file reaches full length shows the download completed. The two extra
        // seconds show the package is still never handed out.
        assertTrue(phone.passUntil(20_000, () -> saved.length() == apk.length));
        phone.pass(2000);
        assertTrue(phone.handedOut.isEmpty());
    }

    @Test
    public void aDownloadThatFailsClosesItsProgress() throws Exception {
        acceptTheUpdate("the 1.1.8 package".getBytes("UTF-8"), null);
        // With nothing at the path, the progress dialog closes within five seconds and no install
        // intent is handed out.
        assertTrue(phone.passUntil(5_000, () -> Phone.dialog() == null));
        assertTrue(phone.handedOut.isEmpty());
    }

    @Test
    public void theFeederScreenOffersTheSameUpdate() throws Exception {
        byte[] apk = "the 1.1.8 package".getBytes("UTF-8");
        hub.publish("1", "3", 16, "1.1.8", "Faster pairing", apk);
        signIn();
        phone.pass(2000);
        assertTrue(phone.await(() -> Phone.dialog() != null));
        // btn_1 turns down the offer on the hub, so the feeder module can offer the same release
        // again.
        Phone.dialog().findViewById(cn.galridor.common.R.id.btn_1).performClick();
        View feederCard = ((ViewGroup) phone.top().findViewById(R.id.feeder_layout)).getChildAt(0);
        feederCard.performClick();
        phone.settle();
        assertTrue(phone.top() instanceof com.syravan.feeder.act.MainActivity);
        assertTrue(phone.await(() -> Phone.dialog() != null && dialogText(cn.galridor.common.R.id.tv_title).equals("New version 1.1.8")));
        Phone.dialog().findViewById(cn.galridor.common.R.id.btn_2).performClick();
        assertTrue(phone.passUntil(20_000, () -> !phone.handedOut.isEmpty()));
        assertEquals("application/vnd.android.package-archive", phone.handedOut.get(0).getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(FileUtils.getDirPath(phone.app, "Galridor"), "app.apk").toPath()));
    }

    /** A push arrives; returns the page it opened, if it opened one. */
    private String push(String type, String text, String url, String dig, String det) {
        StandInPushProvider.deliver(type, text, url, dig, det);
        // 200 ms after delivery, a page is returned only if an HtmlActivity is on top, and its url
        // is taken from the "url" extra.
        phone.pass(200);
        return phone.top() instanceof HtmlActivity ? phone.top().getIntent().getStringExtra("url") : null;
    }

    private String tapOk(int id) {
        Phone.dialog().findViewById(id).performClick();
        phone.settle();
        String url = phone.top().getIntent().getStringExtra("url");
        // Going back after reading the url leaves the hub on top for the next push.
        phone.back();
        return url;
    }

    @Test
    public void theDeviceTokenReachesTheAccountAndEachPushTypeIsShown() {
        MainActivity main = signIn();
        StandInPushProvider.issueToken("token-42");
        // The issued token ends up on the account under "deviceToken".
        assertTrue(phone.await(() -> "token-42".equals(account.extra.get("deviceToken"))));

        // Type 1 shows its text in a dialog and opens no page.
        assertNull(push("1", "Time for a feed", null, null, null));
        assertEquals("Time for a feed", dialogText(cn.galridor.common.R.id.tv_msg));
        Phone.dialog().findViewById(cn.galridor.common.R.id.tv_ok).performClick();

        // Type 2 opens its url directly as a page.
        assertEquals("https://news.example/weaning.html", push("2", null, "https://news.example/weaning.html", null, null));
        phone.back();

        // Type 3 loads its first url into the dialog's webview, and btn_1 opens its second url.
        assertNull(push("3", null, null, "https://news.example/brief.html", "https://news.example/detail.html"));
        assertEquals("https://news.example/brief.html",
                shadowOf((WebView) Phone.dialog().findViewById(cn.galridor.common.R.id.webview)).getLastLoadedUrl());
        assertEquals("https://news.example/detail.html", tapOk(cn.galridor.common.R.id.btn_1));

        // Type 4 shows its text, and tv_ok opens its detail url.
        assertNull(push("4", "New recipes", null, null, "https://news.example/recipes.html"));
        assertEquals("New recipes", dialogText(cn.galridor.common.R.id.tv_msg));
        assertEquals("https://news.example/recipes.html", tapOk(cn.galridor.common.R.id.tv_ok));

        // Type 5 shows nothing, and the same MainActivity stays on top.
        assertNull(push("5", "silent", null, null, null));
        assertNull(Phone.dialog());
        assertSame(main, phone.top());
    }
}
