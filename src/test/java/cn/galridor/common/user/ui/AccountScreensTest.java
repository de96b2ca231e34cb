/*
 * Drives the hub app's account screens through HubRig, whose phone launches the app, clicks,
 * types, answers activity results and waits on conditions, with cloud as the server and account as
 * a registered account. Each test follows real screen changes and checks the top activity, the
 * message in the latest dialog or toast, and what the server or UserDao holds afterwards.
 * awaitMessage dismisses the dialog it matched so the next step starts with none open.
 */
package cn.galridor.common.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.NumberPicker;
import android.widget.TextView;
import cn.galridor.common.R;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.util.FileUtils;
import cn.galridor.geesuper.HubRig;
import cn.galridor.geesuper.act.MainActivity;
import cn.galridor.geesuper.act.user.ForgetPwdActivity;
import cn.galridor.geesuper.act.user.LoginActivity;
import cn.galridor.geesuper.act.user.RegistActivity;
import cn.galridor.stubs.FeederEndpoints;
import cn.galridor.stubs.Phone;
import cn.galridor.stubs.StandInCloud;
import com.syravan.feeder.act.BabyInfoActivity;
import com.syravan.feeder.act.SignInActivity;
import com.syravan.feeder.brand.BrandManager;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules of the shared account screens (cn.galridor.common.user.ui.Base*Activity) that no other
 * test takes, through the app's own subclasses against the stand-in cloud, from the app's icon:
 * the hub's login, register and forgotten-password screens, the baby info the hub's "me" tab opens
 * (the feeder's), and the feeder's sign-in campaign (started as the feeder's brand tab starts it).
 * Registering, the first-run profile, the modules' "me" pages, account info, logout and a
 * campaign sign-in that succeeds are in ThermometerScreensTest, DiaperScreensTest, HubJobsTest and
 * FeederDataTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends HubRig {

    private String string(int id) {
        return phone.app.getString(id);
    }

    /**
     * Null when no dialog is open or it has no tv_msg view, so a wait can poll before any dialog
     * appears.
     */
    private static String message() {
        Dialog dialog = Phone.dialog();
        TextView msg = dialog == null ? null : dialog.findViewById(R.id.tv_msg);
        return msg == null ? null : msg.getText().toString();
    }

    private void awaitMessage(int id) {
        // The current message is the failure text, showing what appeared instead.
        assertTrue(message(), phone.await(() -> string(id).equals(message())));
        Phone.dialog().dismiss();
    }

    /** From the app's icon to the hub's login screen. */
    private void openLogin() {
        phone.launch();
        // Lets 1500 ms pass on the launch path before expecting the login screen on top.
        phone.pass(1500);
        assertTrue(phone.top() instanceof LoginActivity);
    }

    private void logIn(String password) {
        type(R.id.account_et, account.account);
        type(R.id.password_et, password);
        phone.click(R.id.login_btn);
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithTheNewOne() {
        openLogin();
        phone.click(R.id.forget_tv);
        assertTrue(phone.top() instanceof ForgetPwdActivity);
        type(R.id.account_et, account.account);
        type(R.id.password_et, "new-one");
        phone.click(R.id.reset_btn);
        // A successful reset returns to the login screen by itself.
        assertTrue(phone.await(() -> phone.top() instanceof LoginActivity));
        // The reset is confirmed by a toast rather than by a dialog.
        assertEquals(string(R.string.comm_password_reset), ShadowToast.getTextOfLatestToast());

        logIn("new-one");
        assertTrue(phone.await(() -> phone.top() instanceof MainActivity));
        // Logging in with the new password reaches MainActivity and makes the account the current
        // user.
        assertEquals(account.id, UserManager.currentUser.getId());
    }

    @Test
    public void refusalsAndNoNetworkShowTheirOwnMessages() throws Exception {
        openLogin();
        logIn("wrong");
        awaitMessage(R.string.account_error);
        assertTrue(phone.top() instanceof LoginActivity);
        // A refused login leaves no user id set.
        assertNull(UserManager.currentUser.getId());

        phone.click(R.id.register_tv);
        assertTrue(phone.top() instanceof RegistActivity);
        type(R.id.account_et, account.account);
        type(R.id.password_et, "another");
        phone.click(R.id.regist_btn);
        awaitMessage(R.string.comm_account_exists);
        assertTrue(phone.top() instanceof RegistActivity);
        // The refused registration left the existing password on the server unchanged.
        assertEquals("secret1", cloud.accounts.get(account.account).password);
        phone.back();

        phone.click(R.id.forget_tv);
        type(R.id.account_et, "nobody@example.com");
        type(R.id.password_et, "x");
        phone.click(R.id.reset_btn);
        awaitMessage(R.string.comm_no_account);
        assertTrue(phone.top() instanceof ForgetPwdActivity);
        phone.back();

        // With the server down, login and registration show different messages: login_fail and
        // comm_network_fail.
        cloud.stop();
        logIn(account.password);
        awaitMessage(R.string.login_fail);
        phone.click(R.id.register_tv);
        type(R.id.account_et, "dad@example.com");
        type(R.id.password_et, "bottle9");
        phone.click(R.id.regist_btn);
        awaitMessage(R.string.comm_network_fail);
    }

    @Test
    public void babyInfoFromTheMeTabEditsTheBabyAndSavesAndRemovesThePhoto() {
        signIn();
        tab(3);
        phone.click(R.id.baby_info);
        assertTrue(phone.top() instanceof BabyInfoActivity);
        assertEquals("Pip", text(R.id.nickname_et));
        NumberPicker month = phone.top().findViewById(R.id.month_picker);
        // The screen opens with the nickname and month the account already holds.
        assertEquals(5, month.getValue());

        phone.click(R.id.avatar_iv);
        // Two results are answered in turn, a picked image URI and then a 40 by 40 bitmap in the
        // data extra; the avatar is then saved as head_portrait_ plus the account id in the
        // Galridor folder.
        phone.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        phone.answer(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        File avatar = new File(FileUtils.getDirPath(phone.app, "Galridor"), "head_portrait_" + account.id);
        assertTrue(avatar.exists());
        phone.click(R.id.remove_photo_tv);
        assertFalse(avatar.exists());

        type(R.id.nickname_et, "Beanie");
        // The picker value is set directly, as a scroll by the user would leave it.
        month.setValue(12);
        phone.click(R.id.save_btn);
        assertTrue(phone.await(() -> phone.top() instanceof MainActivity));
        // Saving writes the new nickname and month to the server account while the year stays
        // 2024.
        assertEquals("Beanie/2024/12", account.nickName + "/" + account.year + "/" + account.month);
        assertEquals("Beanie", UserDao.getInstance(phone.app).getUser(account.id).getNickName());
    }

    @Test
    public void theSignInCampaignWaitsForItsConfigAndTellsARefusedSignIn() throws Exception {
        FeederEndpoints.of(cloud).addBrand("007", "31", "Little Oak", "Little Oak Bottle", new byte[0],
                "http://brand.example/31/brief", "http://brand.example/31/detail");
        MainActivity main = signIn();
        // what the feeder's cloud service does once a bottle of the brand is bound (FeederDataTest)
        BrandManager brand = BrandManager.getInstance(phone.app);
        brand.setDeviceCode("04100717090800001");
        brand.checkResourceUpdate("31");
        // Waits until the brand resources report the campaign as on, "1".
        assertTrue(phone.await(() -> brand.getSignInAct().equals("1")));
        CountDownLatch configAnswered = new CountDownLatch(1);
        // The config answer blocks on the latch for up to 10 s, so the test can press sign in
        // before the config is in.
        cloud.on("feeder/get_client_signin_act_info", (form, user) -> {
            configAnswered.await(10, TimeUnit.SECONDS);
            return new JSONObject().put("briefURL", "http://brand.example/31/brief").put("detailURL", "http://brand.example/31/detail");
        });

        // the feeder's brand tab opens it (FeederDataTest): started here as the tab would
        main.startActivity(new Intent(main, SignInActivity.class));
        // Lets the started activity come up before checking which screen is on top.
        phone.settle();
        assertTrue(phone.top() instanceof SignInActivity);
        type(R.id.email_et, account.account);
        phone.click(R.id.sign_in_btn);
        assertNull("no sign-in before the campaign's config is in", Phone.dialog());
        configAnswered.countDown();
        assertTrue(phone.await(() -> phone.top().findViewById(R.id.brief_tv).isShown() && Phone.dialog() == null));
        // That early press never reached the server.
        assertFalse(cloud.calls.contains("feeder/set_user_signin_act_info"));

        cloud.on("feeder/set_user_signin_act_info", (form, user) -> {
            // Refused with status 2, the screen must show comm_sign_in_fail and store no level on
            // the account.
            throw new StandInCloud.Refused("2", "campaign over");
        });
        phone.click(R.id.sign_in_btn);
        assertTrue(phone.await(() -> phone.top().findViewById(R.id.result_tv).isShown()));
        assertEquals(string(R.string.comm_sign_in_fail), text(R.id.result_tv));
        assertFalse(account.extra.containsKey("signInLevel"));
    }
}
