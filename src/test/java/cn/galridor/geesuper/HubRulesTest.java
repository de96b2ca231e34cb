/*
 * Calls the hub's loaders directly, with no screens: ApkUpdateLoader for updates, StoreUrlLoader
 * for stores, and GalridorSupport for preferences. start registers an account and puts its id and
 * token on UserManager.currentUser before any loader call. update and store put the callback's
 * result and data into a two-slot array. await keeps idling the main looper until the result slot
 * is filled. Answers seen: "1" with data for a match, "2" for none, and "" once the cloud is
 * stopped.
 */
package cn.galridor.geesuper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import cn.galridor.common.general.ApkUpdateLoader;
import cn.galridor.common.model.ApkInfo;
import cn.galridor.common.user.UserManager;
import cn.galridor.stubs.HubEndpoints;
import cn.galridor.stubs.StandInCloud;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the hub's jobs rest on: which update the service offers, which store serves a place, the hub's preferences. */
@RunWith(RobolectricTestRunner.class)
public class HubRulesTest {
    private StandInCloud cloud;
    private HubEndpoints hub;

    @Before
    public void start() throws Exception {
        cloud = StandInCloud.start();
        hub = HubEndpoints.of(cloud);
        // signed in, as on the main screen that asks
        StandInCloud.Account account = cloud.addAccount("mum@example.com", "secret1");
        account.token = "token1";
        UserManager.currentUser.setId(account.id);
        UserManager.currentUser.setAccessToken(account.token);
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /** Waits for a loader's answer on the main thread: {result, data}. */
    private static Object[] await(Object[] answer) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds, each idling the main looper so callbacks
        // posted there run. If nothing arrives, the array is returned unfilled and the caller's
        // assertions fail.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    private static Object[] update(String code, String name) throws Exception {
        Object[] answer = new Object[2];
        // The result goes in slot 0, which await checks, so a callback whose result is null looks
        // like no answer.
        ApkUpdateLoader.getInstance().fetchApkUpdate("1", "3", code, name, (result, data) -> {
            answer[0] = result;
            answer[1] = data;
        });
        return await(answer);
    }

    private static Object[] store(String province, String city, String district) throws Exception {
        Object[] answer = new Object[2];
        StoreUrlLoader.getInstance().fetchStoreUrl(province, city, district, (result, data) -> {
            answer[0] = result;
            answer[1] = data;
        });
        return await(answer);
    }

    @Test
    public void updateIsTheNewestReleaseOfThisAppAboveTheRunningVersion() throws Exception {
        byte[] apk = "package 1.2.0".getBytes("UTF-8");
        // Three releases: codes 16 and 17 of app "1"/"3", and code 30 of app "1"/"4".
        hub.publish("1", "3", 16, "1.1.8", "a", "older".getBytes("UTF-8"));
        String url = hub.publish("1", "3", 17, "1.2.0", "faster sync;new cards", apk);
        hub.publish("1", "4", 30, "9.0.0", "another app", "other".getBytes("UTF-8"));

        // At code 15, version 1.1.7, the answer is 1.2.0: the newest release of this app, not the
        // older 16 and not the other app's 30.
        Object[] answer = update("15", "1.1.7");
        assertEquals("1", answer[0]);
        ApkInfo info = (ApkInfo) answer[1];
        assertEquals("1.2.0", info.getAppVerName());
        assertEquals("faster sync;new cards", info.getAppLog());
        assertEquals(url, info.getApkPath());
        // The expected MD5 is lowercase hex. Using BigInteger(1, ...) keeps it positive, and %032x
        // pads it with leading zeros to 32 digits.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))), info.getApkMd5());
        try (InputStream in = new URL(info.getApkPath()).openStream()) {
            assertArrayEquals(apk, in.readAllBytes());
        }

        // At code 17 nothing is newer, giving "2". With the cloud stopped, the result is "".
        assertEquals("2", update("17", "1.2.0")[0]);
        cloud.stop();
        assertEquals("", update("15", "1.1.7")[0]);
    }

    @Test
    public void storeIsTheDistrictsElseTheCitysElseNone() throws Exception {
        hub.addStore("Zhejiang", "Hangzhou", "Xihu", "https://shop.example/xihu.html");
        hub.addStore("Zhejiang", "Hangzhou", "", "https://shop.example/hangzhou.html");

        // An exact district store wins. Binjiang has none, so Hangzhou's city store is returned.
        // Suzhou has no store at all, giving "2".
        assertEquals("https://shop.example/xihu.html", store("Zhejiang", "Hangzhou", "Xihu")[1]);
        assertEquals("https://shop.example/hangzhou.html", store("Zhejiang", "Hangzhou", "Binjiang")[1]);
        Object[] none = store("Jiangsu", "Suzhou", "Gusu");
        assertEquals("2", none[0]);
        cloud.stop();
        assertEquals("", store("Zhejiang", "Hangzhou", "Xihu")[0]);
    }

    @Test
    public void preferenceIsEmptyUntilSaved() {
        // A preference never saved reads as "" rather than null.
        assertEquals("", GalridorSupport.getPreference(RuntimeEnvironment.getApplication(), "GALRIDOR_STOREURL"));
        GalridorSupport.savePreference(RuntimeEnvironment.getApplication(), "GALRIDOR_STOREURL", "https://shop.example/a.html");
        assertEquals("https://shop.example/a.html", GalridorSupport.getPreference(RuntimeEnvironment.getApplication(), "GALRIDOR_STOREURL"));
    }
}
