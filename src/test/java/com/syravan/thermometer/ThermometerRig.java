package com.syravan.thermometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import cn.galridor.common.BaseApplication;
import cn.galridor.common.TipDialogs;
import cn.galridor.common.user.UserManager;
import cn.galridor.model.User;
import cn.galridor.stubs.StandInCloud;
import cn.galridor.stubs.StandInThermometer;
import com.syravan.thermometer.act.MainBroadcastReceiver;
import com.syravan.thermometer.ble.BLEService;
import com.syravan.thermometer.service.CloudService;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What every thermometer test starts from: the stand-in cloud with a signed-in user, the stand-in
 * thermometer in range, the module's services running (bound as the system would bind them), and
 * the phone able to play the alarm tones.
 */
public abstract class ThermometerRig {
    static final String MAC = "C0:FF:EE:00:18:09";

    Application app;
    StandInCloud cloud;
    StandInCloud.Account account;
    StandInThermometer thermometer;
    BLEService ble;
    final List<MediaPlayer> players = new ArrayList<>();
    /** what the module broadcast, in order */
    final List<Intent> broadcasts = new ArrayList<>();

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void startRig() throws Exception {
        // process-wide singletons outlive a test's application
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        setStatic(MainBroadcastReceiver.class, "instance", null);
        SessionManager.isConnected = false;
        app = RuntimeEnvironment.getApplication();
        cloud = StandInCloud.start();
        account = cloud.addAccount("mum@example.com", "secret1");
        account.year = "2024";
        thermometer = new StandInThermometer(MAC, "Thermometer");
        ble = Robolectric.buildService(BLEService.class).create().startCommand(0, 1).get();
        bind(BLEService.class, ble.onBind(null));
        bind(CloudService.class, Robolectric.buildService(CloudService.class).create().get().onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, SessionManager.makeGattUpdateIntentFilter());
    }

    @After
    public void stopRig() {
        cloud.stop();
    }

    private void bind(Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), binder);
    }

    /** Signs the account in through the account service, as the app's login does. */
    void signIn() throws Exception {
        final Object[] result = new Object[2];
        UserManager.getInstance().login("1", account.account, account.password, (status, data) -> {
            result[0] = status;
            result[1] = data;
        });
        for (int i = 0; i < 300 && result[0] == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("1", result[0]);
        BaseApplication.getInstance().setCurrentUser((User) result[1]);
        TipDialogs.saveUserId(app, account.id);
    }

    /** The actions the module broadcast, in order. */
    List<String> actions() {
        List<String> list = new ArrayList<>();
        for (Intent intent : broadcasts) {
            list.add(intent.getAction());
        }
        return list;
    }

    /** Whether an alarm tone is sounding. */
    boolean ringing() {
        for (MediaPlayer player : players) {
            if (player.isPlaying()) {
                return true;
            }
        }
        return false;
    }
}
