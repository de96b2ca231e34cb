package cn.galridor.common.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import cn.galridor.common.BaseApplication;
import cn.galridor.common.R;
import cn.galridor.common.TipDialogs;
import cn.galridor.common.base.HtmlActivity;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.util.FileUtils;
import cn.galridor.common.util.ImageUtils;
import cn.galridor.common.util.PrefsUtils;
import cn.galridor.geesuper.act.AccountInfoActivity;
import cn.galridor.geesuper.act.user.ForgetPwdActivity;
import cn.galridor.geesuper.act.user.RegistActivity;
import cn.galridor.model.User;
import cn.galridor.stubs.StandInCloud;
import java.io.File;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens against the stand-in cloud. Register, reset password and account info run
 * through the hub's own subclasses; login, first-run profile, me page, baby info and check-in run
 * through the small subclasses below, which do what the modules' subclasses do (their modules are
 * not in the build yet).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /** Logs in as the modules' LoginActivity do: save the user and the credentials, then the next screen. */
    public static class Login extends BaseLoginActivity {
        @Override
        public void onLogin(final String type, String account, String password) {
            UserManager.getInstance().login(type, account, password, (status, data) -> {
                if (status.equals("1")) {
                    User user = (User) data;
                    UserDao.getInstance(this).saveUser(user);
                    TipDialogs.saveUserId(this, user.getId());
                    BaseApplication.getInstance().setCurrentUser(UserDao.getInstance(this).getUser(user.getId()));
                    PrefsUtils.getInstance(this).putString("LOGIN_TYPE", type);
                    PrefsUtils.getInstance(this).putString("USER_NAME", usernameInput.getText().toString().trim());
                    PrefsUtils.getInstance(this).putString("USER_PWD", passwordInput.getText().toString().trim());
                    startActivity(new Intent(this, user.getYear().equals("") ? UserInfo.class : BabyView.class));
                    finish();
                } else {
                    errorMessage = getString(status.equals("") ? R.string.login_fail : R.string.account_error);
                    TipDialogs.showTip(this, 0, errorMessage);
                }
                loadingDialog.dismiss();
            });
        }

        @Override
        public void onRegisterClick() {
            startActivity(new Intent(this, RegistActivity.class));
        }

        @Override
        public void openForgetPassword() {
            startActivity(new Intent(this, ForgetPwdActivity.class));
        }
    }

    public static class UserInfo extends BaseUserInfoActivity {
        @Override
        public void onUserInfoSaved() {
            super.onUserInfoSaved();
            startActivity(new Intent(this, BabyView.class));
            finish();
        }
    }

    public static class BabyView extends BaseBabyViewActivity {
        @Override
        public void onBabyInfoClick() {
            super.onBabyInfoClick();
            startActivity(new Intent(this, BabyInfo.class));
        }

        @Override
        public void onAccountInfoClick() {
            super.onAccountInfoClick();
            startActivity(new Intent(this, AccountInfoActivity.class));
        }

        @Override
        public void onLogoutClick() {
            super.onLogoutClick();
            startActivity(new Intent(this, Login.class));
            activityManager.finishActivities();
        }
    }

    public static class BabyInfo extends BaseBabyInfoActivity {
    }

    /** Answers sign-in and the user's record on the next main-loop turn, as SyncManager does. */
    public static class SignIn extends BaseSignInActivity {
        String signedIn;
        int registered;

        @Override
        protected void onSignedIn(String email) {
            super.onSignedIn(email);
            signedIn = email;
            handler.post(() -> {
                loadingDialog.dismiss();
                showSyncResult(!email.equals(""));
                if (!email.equals("")) handleUserData(level(email));
            });
        }

        @Override
        protected void onRegistered() {
            super.onRegistered();
            registered++;
            handler.post(() -> loadingDialog.dismiss());
        }

        @Override
        protected void onViewReset() {
            super.onViewReset();
            showLinks("https://campaign.example/brief", "https://campaign.example/detail");
        }

        static JSONObject level(String email) {
            try {
                return new JSONObject().put("level", email);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private StandInCloud cloud;
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        cloud = StandInCloud.start();
        for (Class<?> c : new Class<?>[] {Login.class, UserInfo.class, BabyView.class, BabyInfo.class, SignIn.class}) {
            ActivityInfo info = new ActivityInfo();
            info.name = c.getName();
            info.packageName = app.getPackageName();
            shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        }
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
    }

    /** Types the account and password and taps login; the loading dialog shows until the answer. */
    private static Dialog logIn(Login login, String account, String password) throws InterruptedException {
        type(login, R.id.account_et, account);
        type(login, R.id.password_et, password);
        login.findViewById(R.id.login_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> !loading.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private String string(int id) {
        return app.getString(id);
    }

    @Test
    public void registerLogInAndFillInTheFirstRunProfile() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.register_tv).performClick();
        RegistActivity regist = next(login, RegistActivity.class);
        type(regist, R.id.account_et, "dad@example.com");
        type(regist, R.id.password_et, "bottle9");
        regist.findViewById(R.id.regist_btn).performClick();
        await(regist::isFinishing);
        assertEquals(string(R.string.comm_registered), ShadowToast.getTextOfLatestToast());

        logIn(login, "dad@example.com", "bottle9");
        StandInCloud.Account account = cloud.accounts.get("dad@example.com");
        assertEquals(account.id, UserManager.currentUser.getId());
        assertEquals(account.token, UserDao.getInstance(app).getUser(account.id).getAccessToken());
        assertEquals(account.id, PrefsUtils.getInstance(app).getString(TipDialogs.USER_ID, ""));
        assertEquals("dad@example.com", PrefsUtils.getInstance(app).getString("USER_NAME", ""));
        assertEquals("1", PrefsUtils.getInstance(app).getString("LOGIN_TYPE", ""));

        UserInfo info = next(login, UserInfo.class);
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        type(info, R.id.nickname_et, "Pip");
        ((NumberPicker) info.findViewById(R.id.year_picker)).setValue(year);
        ((NumberPicker) info.findViewById(R.id.month_picker)).setValue(4);
        info.findViewById(R.id.save_btn).performClick();
        await(info::isFinishing);
        assertEquals("Pip", account.nickName);
        assertEquals(year + "/4", account.year + "/" + account.month);
        assertEquals("" + year, UserDao.getInstance(app).getUser(account.id).getYear());
        assertEquals("Pip", app.getCurrentUser().getNickName());
        assertEquals(BabyView.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithTheNewOne() throws Exception {
        cloud.addAccount("mum@example.com", "old-one").year = "2024";
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forget_tv).performClick();
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        type(forget, R.id.account_et, "mum@example.com");
        type(forget, R.id.password_et, "new-one");
        forget.findViewById(R.id.reset_btn).performClick();
        await(forget::isFinishing);
        assertEquals(string(R.string.comm_password_reset), ShadowToast.getTextOfLatestToast());

        logIn(login, "mum@example.com", "new-one");
        assertTrue(login.isFinishing());
        assertEquals(BabyView.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusalsAndNoNetworkShowTheirOwnMessages() throws Exception {
        cloud.addAccount("mum@example.com", "secret1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(string(R.string.account_error), text(logIn(login, "mum@example.com", "wrong")));
        assertFalse(login.isFinishing());
        assertNull(UserManager.currentUser.getId());

        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.account_et, "mum@example.com");
        type(regist, R.id.password_et, "another");
        regist.findViewById(R.id.regist_btn).performClick();
        await(() -> text(ShadowDialog.getLatestDialog()).equals(string(R.string.comm_account_exists)));
        assertFalse(regist.isFinishing());
        assertEquals("secret1", cloud.accounts.get("mum@example.com").password);

        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.account_et, "nobody@example.com");
        type(forget, R.id.password_et, "x");
        forget.findViewById(R.id.reset_btn).performClick();
        await(() -> text(ShadowDialog.getLatestDialog()).equals(string(R.string.comm_no_account)));
        assertFalse(forget.isFinishing());

        cloud.stop();
        assertEquals(string(R.string.login_fail), text(logIn(login, "mum@example.com", "secret1")));
        regist.findViewById(R.id.regist_btn).performClick();
        await(() -> text(ShadowDialog.getLatestDialog()).equals(string(R.string.comm_network_fail)));
    }

    @Test
    public void meScreenEditsBabyInfoAndAvatarShowsTheAccountAndLogsOut() throws Exception {
        StandInCloud.Account account = cloud.addAccount("gran@example.com", "knit");
        account.nickName = "Bean";
        account.year = "2024";
        account.month = "11";
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        logIn(login, "gran@example.com", "knit");
        BabyView me = next(login, BabyView.class);

        me.findViewById(R.id.baby_info).performClick();
        BabyInfo baby = next(me, BabyInfo.class);
        assertEquals("Bean", ((EditText) baby.findViewById(R.id.nickname_et)).getText().toString());
        assertEquals(11, ((NumberPicker) baby.findViewById(R.id.month_picker)).getValue());
        baby.findViewById(R.id.avatar_iv).performClick();
        Intent pick = shadowOf(baby).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(baby).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(baby).getNextStartedActivityForResult().intent;
        assertEquals("content://media/external/images/1", crop.getData().toString());
        shadowOf(baby).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        File avatar = new File(FileUtils.getDirPath(app, "Galridor"), "head_portrait_" + account.id);
        assertTrue(avatar.exists());
        assertNotNull(ImageUtils.loadDrawable(app, "Galridor", "head_portrait_" + account.id));
        baby.findViewById(R.id.remove_photo_tv).performClick();
        assertFalse(avatar.exists());

        type(baby, R.id.nickname_et, "Beanie");
        ((NumberPicker) baby.findViewById(R.id.month_picker)).setValue(12);
        baby.findViewById(R.id.save_btn).performClick();
        await(baby::isFinishing);
        assertEquals("Beanie/2024/12", account.nickName + "/" + account.year + "/" + account.month);
        assertEquals("Beanie", UserDao.getInstance(app).getUser(account.id).getNickName());

        me.findViewById(R.id.account_info).performClick();
        AccountInfoActivity info = next(me, AccountInfoActivity.class);
        assertEquals("gran@example.com", ((TextView) info.findViewById(R.id.account_tv)).getText().toString());

        me.findViewById(R.id.logout_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(app.getCurrentUser().getId());
        assertNull(UserManager.currentUser.getId());
        assertEquals("", PrefsUtils.getInstance(app).getString(TipDialogs.USER_ID, "x"));
        assertEquals(Login.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        assertTrue(me.isFinishing());
    }

    @Test
    public void checkInWaitsForItsConfigSignsInWithAnEmailAndResets() throws Exception {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        View form = signIn.findViewById(R.id.form_ll);
        type(signIn, R.id.email_et, "dad@example.com");
        signIn.findViewById(R.id.sign_in_btn).performClick();
        assertNull(signIn.signedIn);

        signIn.configLoaded = true;
        signIn.onConfigLoaded();
        assertEquals(1, signIn.registered);
        signIn.showLinks("https://campaign.example/brief", "https://campaign.example/detail");
        signIn.findViewById(R.id.sign_in_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> form.getVisibility() == View.GONE);
        assertEquals("dad@example.com", signIn.signedIn);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.comm_sign_in_ok), ((TextView) signIn.findViewById(R.id.result_tv)).getText().toString());
        assertEquals(app.getString(R.string.comm_signed_in_as, "dad@example.com"), ((TextView) signIn.findViewById(R.id.state_tv)).getText().toString());

        signIn.findViewById(R.id.result_ok_btn).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        signIn.findViewById(R.id.detail_tv).performClick();
        Intent page = shadowOf(signIn).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://campaign.example/detail", page.getStringExtra("url"));

        type(signIn, R.id.email_et, "");
        signIn.findViewById(R.id.sign_in_btn).performClick();
        await(() -> form.getVisibility() == View.GONE);
        assertEquals(string(R.string.comm_sign_in_fail), ((TextView) signIn.findViewById(R.id.result_tv)).getText().toString());
    }
}
