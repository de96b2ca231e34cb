package com.syravan.feeder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.syravan.feeder.base.BleParentActivity;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.brand.BrandManager;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.sync.SyncManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the phone's system for a feeder run under Robolectric: a phone with Bluetooth LE on and the
 * app's permissions granted; it opens the screens and starts the services the app asks for, binds
 * BLEService when a screen binds it, finishes what the app finishes, and lets time pass.
 */
public class FeederRun {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public FeederRun() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Opens a screen as the launcher or another app would. */
    public Activity open(Class<? extends Activity> screen) {
        show(new Intent(app, screen));
        settle();
        return top();
    }

    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> c = services.get(type);
        return c == null ? null : (T) c.get();
    }

    /** Lets the given time pass on the phone's clock, in short steps, doing what the app asked on the way. */
    public void pass(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - t)));
            settle();
            sleep(1);
        }
    }

    /** Waits (real time, for threads and the stand-in cloud) until the condition holds. */
    public void await(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            sleep(10);
            settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Passes phone time in one-second steps until the condition holds, at most the given time. */
    public void passUntil(long maxMillis, BooleanSupplier done) {
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 1000) {
            pass(1000);
        }
        assertTrue(done.getAsBoolean());
    }

    public void click(int id) {
        View v = top().findViewById(id);
        assertTrue("no view " + id + " on " + top(), v != null);
        v.performClick();
        settle();
    }

    public String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** The text of the dialog shown last, or "" when it is closed. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        TextView msg = d.findViewById(cn.galridor.common.R.id.tv_msg);
        return msg == null ? "" : msg.getText().toString();
    }

    /** Runs what is due and carries out what the app asked the system for, until nothing is left. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean more = false;
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                start(started);
                more = true;
            }
            Intent stopped;
            while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> c = services.remove(type(stopped));
                if (c != null) c.destroy();
                more = true;
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
                if (c.get().isFinishing()) {
                    boolean wasTop = c.get() == top();
                    screens.remove(c);
                    if (wasTop) c.pause().stop();
                    c.destroy();
                    if (wasTop && top() != null) screens.get(screens.size() - 1).restart().resume();
                    more = true;
                }
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (type(next) != null && Activity.class.isAssignableFrom(type(next))) {
                    show(next);
                    more = true;
                }
            }
            if (!more) return;
        }
    }

    private Class<?> type(Intent intent) {
        if (intent.getComponent() == null) return null;
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void show(Intent intent) {
        Class<? extends Activity> screen = (Class<? extends Activity>) type(intent);
        if (BleParentActivity.class.isAssignableFrom(screen)) {
            BLEService ble = (BLEService) create(BLEService.class, new Intent(app, BLEService.class));
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), ble.onBind(intent));
        }
        if (top() != null) screens.get(screens.size() - 1).pause().stop();
        screens.add(Robolectric.buildActivity(screen, intent).setup());
    }

    @SuppressWarnings("unchecked")
    private Service create(Class<?> type, Intent intent) {
        ServiceController<? extends Service> c = services.get(type);
        if (c == null) {
            c = Robolectric.buildService((Class<? extends Service>) type, intent).create();
            services.put(type, c);
        }
        return c.get();
    }

    private void start(Intent intent) {
        Class<?> type = type(intent);
        if (type == null || !Service.class.isAssignableFrom(type)) return;
        create(type, intent);
        services.get(type).withIntent(intent).startCommand(0, ++startId);
    }

    /** Closes every screen and service, as when the process ends. */
    public void end() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (i == screens.size() - 1) screens.get(i).pause().stop();
            screens.get(i).destroy();
        }
        screens.clear();
        for (ServiceController<? extends Service> c : services.values()) c.destroy();
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // a new process: the module's singletons hold the old one's context
        for (Class<?> c : new Class<?>[] {FeedDatabase.class, BrandManager.class, SyncManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
