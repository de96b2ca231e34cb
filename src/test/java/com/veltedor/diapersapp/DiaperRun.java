package com.veltedor.diapersapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import cn.galridor.common.util.PrefsUtils;
import cn.galridor.stubs.Phone;
import cn.galridor.stubs.StandInCloud;
import cn.galridor.stubs.StandInDiaperSensor;
import com.galridor.xuxucorelib.DeviceState;
import com.galridor.xuxucorelib.db.DiaperRecordDao;
import com.veltedor.diapersapp.act.MainActivity;
import com.veltedor.diapersapp.act.MainBroadcastReceiver;
import com.veltedor.diapersapp.ble.BLEService;
import com.veltedor.diapersapp.skin.SkinManager;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What every diaper test starts from: a signed-in account on the stand-in cloud, the app's
 * BLEService bound on the stand-in phone as the system would bind it, and a stand-in sensor in range.
 */
public abstract class DiaperRun {
    protected Application app;
    protected Phone phone;
    protected StandInCloud cloud;
    protected StandInCloud.Account account;
    protected StandInDiaperSensor sensor;
    protected ActivityController<MainActivity> mainController;

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void startRun() throws Exception {
        // singletons outlive the Application Robolectric makes for each test
        clear(MainBroadcastReceiver.class, "instance");
        clear(LocalBroadcastManager.class, "mInstance");
        clear(DiaperRecordDao.class, "instance");
        clear(SkinManager.class, "instance");
        BLEService.batteryLevel = BLEService.humidity = BLEService.temperature = 0;
        BLEService.changeTipShown = BLEService.isTesting = false;
        DeviceState.wetSeconds = 0;
        AppUtils.connected = false;
        AppConfig.configured = true;
        app = RuntimeEnvironment.getApplication();
        cloud = StandInCloud.start();
        account = cloud.addAccount("mum@example.com", "secret1");
        account.year = "2025";
        phone = new Phone(BLEService.class);
        sensor = new StandInDiaperSensor("C0:FF:EE:00:00:01", "Xuxukou");
    }

    @After
    public void stopRun() {
        phone.end();
        DiaperRecordDao.getInstance(app).close();
        cloud.stop();
    }

    protected void signIn() {
        phone.signIn(account);
    }

    /** The diaper module's main screen, started as the hub's card starts it. */
    protected MainActivity openMain() {
        mainController = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        idle();
        return mainController.get();
    }

    /** Signed in, with a sensor paired earlier: the main screen comes up and the service links the sensor. */
    protected MainActivity openConnected() throws Exception {
        signIn();
        PrefsUtils.getInstance(app).putString("XUXUKOU_ADDR", sensor.address);
        MainActivity main = openMain();
        runService();
        assertEquals("Connected", text(main, R.id.connect_state_tv));
        return main;
    }

    /** The service as the system runs it after MainActivity's startService: it reconnects a paired sensor. */
    protected void runService() {
        phone.settle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String lastDialogText() {
        return text(lastDialog().getWindow().getDecorView(), R.id.tv_msg);
    }
}
