package com.syravan.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import cn.galridor.common.TipDialogs;
import cn.galridor.stubs.Phone;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What every thermometer test starts from: the stand-in cloud with a signed-in user, the stand-in
 * thermometer in range, and the module's services running on the stand-in phone (bound as the system
 * would bind them), which plays the alarm tones.
 */
public abstract class ThermometerRig {
    static final String MAC = "C0:FF:EE:00:18:09";

    Application app;
    Phone phone;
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
        phone = new Phone(BLEService.class, CloudService.class);
        app.startService(new Intent(app, BLEService.class));
        phone.settle();
        ble = phone.service(BLEService.class);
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

    /** Signs the account in through the account service, as the app's login does. */
    void signIn() {
        phone.signIn(account);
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
