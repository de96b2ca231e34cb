package com.veltedor.diapersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;
import cn.galridor.common.BaseApplication;
import cn.galridor.common.user.UserManager;
import cn.galridor.model.User;
import cn.galridor.stubs.StandInCloud;
import cn.galridor.stubs.StandInDiaperSensor;
import com.veltedor.diapersapp.act.MainBroadcastReceiver;
import com.veltedor.diapersapp.act.setting.ConnectActivity;
import com.veltedor.diapersapp.ble.BLEService;
import com.veltedor.diapersapp.skin.SkinManager;
import com.galridor.xuxucorelib.DeviceState;
import com.galridor.xuxucorelib.db.DiaperRecordDao;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The diaper sensor's jobs, run against the stand-in sensor and cloud. */
@RunWith(RobolectricTestRunner.class)
public class DiaperSensorTest {
    private Application app;
    private StandInCloud cloud;
    private StandInDiaperSensor sensor;
    private BLEService service;

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void start() throws Exception {
        // singletons outlive the Application Robolectric makes for each test
        clear(MainBroadcastReceiver.class, "instance");
        clear(LocalBroadcastManager.class, "mInstance");
        clear(DiaperRecordDao.class, "instance");
        clear(SkinManager.class, "instance");
        BLEService.batteryLevel = BLEService.humidity = BLEService.temperature = 0;
        BLEService.changeTipShown = BLEService.isTesting = false;
        DeviceState.wetSeconds = 0;
        app = RuntimeEnvironment.getApplication();
        cloud = StandInCloud.start();
        signIn();
        service = Robolectric.setupService(BLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.onBind(null));
        sensor = new StandInDiaperSensor("C0:FF:EE:00:00:01", "Xuxukou");
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private void signIn() throws Exception {
        cloud.addAccount("mum@example.com", "secret1").year = "2025";
        final Object[] result = new Object[2];
        UserManager.getInstance().login("1", "mum@example.com", "secret1", (status, data) -> {
            result[0] = status;
            result[1] = data;
        });
        for (int i = 0; i < 300 && result[0] == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("1", result[0]);
        BaseApplication.getInstance().setCurrentUser((User) result[1]);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
    }

    @Test
    public void connectASensor() {
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        idle();
        sensor.advertise();
        ListView list = connect.findViewById(R.id.mdeviceList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Xuxukou", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        row.findViewById(R.id.ivImg).performClick();
        idle();
        assertTrue(sensor.isConnected());
        assertTrue(service.isConnected());
        assertEquals("Sensor connected", text(ShadowDialog.getLatestDialog()));
        assertEquals("XU0001A2500000001", AppUtils.getStringValue(app, "SN"));
        assertEquals("233", AppUtils.getStringValue(app, "ROM_VER"));
        assertEquals(80, BLEService.batteryLevel);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idle();
        assertTrue(connect.isFinishing());
    }
}
