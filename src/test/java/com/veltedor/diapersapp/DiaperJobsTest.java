/*
 * Exercises each job of the diaper module, from logging in, connecting a sensor, live readings and
 * wet prompts to diaper changes, low battery, a lost link and leaving with back. It builds the
 * module's activities directly with Robolectric and drives the sensor and cloud that DiaperRun
 * sets up. Tests read dialogs through lastDialog and lastDialogText and let time pass with wait;
 * most start from openConnected, or from signIn and then openMain. Several checks count
 * ShadowDialog's shown dialogs to prove that a prompt comes only once.
 */
package com.veltedor.diapersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.galridor.common.BaseApplication;
import cn.galridor.common.util.PrefsUtils;
import com.veltedor.diapersapp.act.MainActivity;
import com.veltedor.diapersapp.act.setting.ConnectActivity;
import com.veltedor.diapersapp.act.user.LoginActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each job of the diaper sensor, from the module's main screen, on the stand-in sensor and cloud. */
@RunWith(RobolectricTestRunner.class)
public class DiaperJobsTest extends DiaperRun {

    /**
     * Every dialog shown so far in the test, dismissed ones included.
     */
    private static int shownDialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void logInOpensTheMainScreenAndAWrongPasswordIsTold() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_et)).setText("mum@example.com");
        ((EditText) login.findViewById(R.id.password_et)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        // Polls up to 300 times 10 ms, idling the main looper each turn, until the reply's dialog
        // appears.
        for (int i = 0; i < 300 && !lastDialogText().equals("Wrong account or password"); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Wrong account or password", lastDialogText());

        ((EditText) login.findViewById(R.id.password_et)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        // A successful login finishes the login screen and starts MainActivity.
        for (int i = 0; i < 300 && !login.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(account.id, BaseApplication.getInstance().getCurrentUser().getId());
        // The user name is kept in preferences, and no password is stored.
        assertEquals("mum@example.com", PrefsUtils.getInstance(app).getString("USER_NAME", ""));
        assertNull(PrefsUtils.getInstance(app).getString("USER_PWD", null));
    }

    @Test
    public void connectASensorFromTheHomeScreen() throws Exception {
        signIn();
        MainActivity main = openMain();
        assertEquals("Not connected", text(main, R.id.connect_state_tv));
        // With no paired sensor, the home screen offers to connect, and OK starts ConnectActivity.
        assertEquals("No sensor is connected. Connect one now?", lastDialogText());
        lastDialog().findViewById(R.id.tv_ok).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), intent.getComponent().getClassName());

        // The started intent is built into an activity by hand, because Robolectric only records
        // it.
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
        idle();
        assertEquals("Scanning…", text(connect, R.id.is_scanning));
        sensor.advertise();
        ListView list = connect.findViewById(R.id.mdeviceList);
        // The first adapter row is the advertised sensor, and tapping its image connects to it.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Xuxukou", text(row, R.id.device_name));
        row.findViewById(R.id.ivImg).performClick();
        idle();

        assertTrue(sensor.isConnected());
        assertEquals("Device connected", lastDialogText());
        Dialog success = lastDialog();
        success.findViewById(R.id.tv_ok).performClick();
        idle();
        assertTrue(connect.isFinishing());
        assertEquals("Connected", text(main, R.id.connect_state_tv));
        // The connected sensor's address is saved for later links.
        assertEquals(sensor.address, PrefsUtils.getInstance(app).getString("XUXUKOU_ADDR", ""));
        // read from the sensor on connecting
        assertEquals("XU0001A2500000001", AppUtils.getStringValue(app, "SN"));
        assertEquals("233", AppUtils.getStringValue(app, "ROM_VER"));
        // the home screen offers wearing tips on the first connection
        Dialog tips = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().indexOf(success) - 1);
        assertEquals("Connected. Would you like tips on wearing the sensor?",
                text(tips.getWindow().getDecorView(), R.id.tv_msg));
    }

    @Test
    public void humidityTemperatureAndMinutesWetShowLiveAndAWetDiaperIsCountedAndPrompted() throws Exception {
        MainActivity main = openConnected();
        // Readings are in tenths, so 452 shows as 45.2% and 362 as 36.2℃; that is still dry, so
        // the count stays at 0.
        sensor.setReadings(452, 362);
        idle();
        assertEquals("45.2%", text(main, R.id.leftcicleView));
        assertEquals("36.2℃", text(main, R.id.rightcicleView));
        assertEquals("0", text(main, R.id.time));
        assertEquals("Today: 0 times wet", text(main, R.id.xuxunum_tv));

        // 65.3% crosses into wet: the prompt, the day's count of 1 and a hidden xuxu button all
        // follow.
        sensor.setReadings(653, 365);
        idle();
        assertEquals("65.3%", text(main, R.id.leftcicleView));
        assertEquals("Baby has just wet the diaper.", lastDialogText());
        assertEquals("Today: 1 times wet", text(main, R.id.xuxunum_tv));
        assertEquals("1", text(main, R.id.xuxunum_num));
        assertEquals(View.GONE, main.findViewById(R.id.xuxu_btn).getVisibility());

        wait(Duration.ofMinutes(30));
        sensor.setReadings(640, 366);
        idle();
        // Minutes wet count from the wet reading, and at 30 minutes there is no comfort status
        // yet.
        assertEquals("30", text(main, R.id.time));
        assertEquals("", text(main, R.id.cicleView));
        // Baseline for checking that only one change prompt appears from here on.
        int dialogs = shownDialogs();

        wait(Duration.ofMinutes(31));
        sensor.setReadings(641, 366);
        idle();
        // At 61 minutes the status turns orange and the change prompt appears.
        assertEquals("61", text(main, R.id.time));
        assertEquals("Baby feels uncomfortable", text(main, R.id.cicleView));
        assertEquals(R.drawable.orange_water, shadowOf(main.findViewById(R.id.cicleView).getBackground()).getCreatedFromResId());
        assertEquals("The diaper has been wet for over an hour. Please change it.", lastDialogText());
        assertEquals(dialogs + 1, shownDialogs());

        wait(Duration.ofMinutes(30));
        sensor.setReadings(642, 366);
        idle();
        // At 91 minutes the status turns red, and no further prompt is shown.
        assertEquals("91", text(main, R.id.time));
        assertEquals("Baby is unhappy", text(main, R.id.cicleView));
        assertEquals(R.drawable.red_water, shadowOf(main.findViewById(R.id.cicleView).getBackground()).getCreatedFromResId());
        assertEquals("the change prompt comes once", dialogs + 1, shownDialogs());
    }

    @Test
    public void aDiaperChangeIsRecordedAndTold() throws Exception {
        MainActivity main = openConnected();
        sensor.setReadings(653, 365);
        idle();
        wait(Duration.ofMinutes(70));
        sensor.setReadings(650, 365);
        idle();
        assertEquals("The diaper has been wet for over an hour. Please change it.", lastDialogText());

        // A change reports 35 to the rate field, clears the status and shows the button again.
        sensor.changeDiaper(35);
        idle();
        Dialog told = lastDialog();
        assertEquals("Diaper changed.", lastDialogText());
        assertEquals("35", text(main, R.id.redpig_rate_tv));
        assertEquals("", text(main, R.id.cicleView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.xuxu_btn).getVisibility());
        // 31.0% is dry again, so the wet minutes reset to 0.
        sensor.setReadings(310, 360);
        idle();
        assertEquals("0", text(main, R.id.time));
        wait(Duration.ofSeconds(30));
        // The change dialog closes by itself within 30 seconds.
        assertFalse(told.isShowing());

        // the fresh diaper is counted and prompted on its own, and its change is told too
        sensor.setReadings(700, 366);
        idle();
        wait(Duration.ofMinutes(62));
        sensor.setReadings(690, 366);
        idle();
        // The second wet raises the day's count to 2.
        assertEquals("Today: 2 times wet", text(main, R.id.xuxunum_tv));
        assertEquals("The diaper has been wet for over an hour. Please change it.", lastDialogText());
        sensor.changeDiaper(10);
        idle();
        assertEquals("Diaper changed.", lastDialogText());
        // The second change shows a new dialog rather than the first one again.
        assertNotSame(told, lastDialog());
        assertEquals("10", text(main, R.id.redpig_rate_tv));

        // a new home screen told of the link and a change as its window attaches, before its service binding is delivered,
        // shows the rate once bound
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).create().start().resume();
        next.get().getWindow().getDecorView().post(() -> {
            // Synchronous sends deliver both broadcasts inside the posted runnable, the connection
            // first and the change after it.
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("XUXUKOU.ACTION_CONNECT_SUCCESS"));
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("XUXUKOU.ACTION_CHANGE_DIAPER"));
        });
        next.visible();
        assertEquals("10", text(next.get(), R.id.redpig_rate_tv));
    }

    @Test
    public void lowBatteryAndALostLinkAreTold() throws Exception {
        MainActivity main = openConnected();
        // A battery level of 15 triggers the prompt to charge the sensor.
        sensor.setBattery(15);
        idle();
        assertEquals("The sensor battery is low. Please charge it.", lastDialogText());

        // anti-lost off: the home screen shows the link is gone, and reconnects once back in range
        sensor.goAway();
        idle();
        assertEquals("Not connected", text(main, R.id.connect_state_tv));
        // With anti-lost off, no out-of-range popup is shown.
        assertEquals(null, shadowOf(app).getLatestPopupWindow());
        sensor.inRange = true;
        // Ten seconds back in range are enough for the reconnect.
        wait(Duration.ofSeconds(10));
        assertEquals("Connected", text(main, R.id.connect_state_tv));

        // anti-lost on, as the extras tab's anti-lost switch stores it (that page pulses an
        // animation Robolectric cannot let time pass over)
        app.getSharedPreferences("xuxukou_config.pref", 0).edit().putInt("lostchecked", 1).commit();
        sensor.goAway();
        idle();
        // With anti-lost on, losing the sensor shows an out-of-range popup, which closes once the
        // link returns.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("The sensor is out of range!", ((TextView) popup.getContentView()).getText().toString());
        sensor.inRange = true;
        wait(Duration.ofSeconds(10));
        assertTrue(sensor.isConnected());
        assertFalse(popup.isShowing());
    }

    @Test
    public void backLeavesAsTheConfiguredModeSays() throws Exception {
        signIn();
        MainActivity hosted = openMain();
        // In the default configured mode, back finishes the screen at once without asking.
        hosted.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(hosted.isFinishing());

        // In standalone mode back asks first: cancel keeps the screen and OK finishes it.
        AppConfig.configured = false;
        MainActivity standalone = openMain();
        standalone.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Leave the diaper sensor?", lastDialogText());
        lastDialog().findViewById(R.id.tv_cancle).performClick();
        assertFalse(standalone.isFinishing());
        standalone.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lastDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(standalone.isFinishing());
    }
}
