package cn.galridor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.galridor.common.BaseApplication;
import cn.galridor.common.user.UserManager;
import cn.galridor.model.User;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the phone's system under Robolectric, which records what the app asks of the system
 * without doing it: a phone with Bluetooth LE and location on, the app's permissions granted and sounds that
 * play (a quarter second each), whose launcher
 * opens the manifest's first MAIN/LAUNCHER activity, or the one whose icon bears a given label; it opens the screens the app starts (handing results
 * back to the screen that asked for one; what no screen of the app takes is handed out to other
 * apps, which answer when the run says), starts and stops the services it asks for, creates a
 * service the app binds at its first bind (through {@link StandInServiceStarts}), finishes what the
 * app finishes, turns (the top screen recreated) and lets time pass.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** request code each open screen was started with by the one under it, or null */
    private final List<Integer> requests = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Class<? extends Service>> bindable;
    /** what the app handed to other apps (intents none of its screens takes), in order */
    public final List<Intent> handedOut = new ArrayList<>();
    private final List<Object[]> waitingForAnswer = new ArrayList<>();
    private int startId;
    /** the phone the app runs on now, which takes its binds */
    private static Phone current;

    /** bindable: the services the app's screens bind */
    @SafeVarargs
    public Phone(Class<? extends Service>... bindable) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        this.bindable = List.of(bindable);
        current = this;
    }

    /**
     * The phone's alarm clock: the earliest alarm the app set goes off, as when its time comes (the
     * phone's wall clock is the real one, so the run says when that is).
     */
    public void nextAlarmGoesOff() {
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle();
    }

    /** The phone has just started: its alarms are gone, and the system tells the app's receivers that listen for it. */
    public void boot() {
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(alarm.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
    }

    /** Signs the account in through the app's account service, as its login screens do. */
    public void signIn(StandInCloud.Account account) {
        Object[] result = new Object[2];
        UserManager.getInstance().login("1", account.account, account.password, (status, data) -> {
            result[0] = status;
            result[1] = data;
        });
        if (!await(() -> result[0] != null) || !"1".equals(result[0])) throw new AssertionError("sign-in answered " + result[0]);
        BaseApplication.getInstance().setCurrentUser((User) result[1]);
    }

    /** Taps the app's first icon: opens the manifest's first launcher activity (the hub's splash). */
    public Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(launcher, null);
        settle();
        return top();
    }

    /** Taps the app's icon that bears the given label: opens the MAIN/LAUNCHER activity it stands for. */
    public Activity launch(String label) {
        PackageManager pm = app.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : pm.queryIntentActivities(main, 0)) {
            if (label.equals(entry.loadLabel(pm).toString())) {
                show(new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name), null);
                settle();
                return top();
            }
        }
        throw new AssertionError("no launcher icon labelled " + label);
    }

    /** Opens a screen as another app would. */
    public Activity open(Class<? extends Activity> screen) {
        show(new Intent(app, screen), null);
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

    /** Lets the given time pass on the phone's clock in short steps, doing what the app asked on the way. */
    public void pass(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - t)));
            settle();
            sleep(1);
        }
    }

    /** Waits (real time, for the app's threads and the stand-ins) until the condition holds; false if it never does. */
    public boolean await(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            sleep(10);
            settle();
        }
        return done.getAsBoolean();
    }

    /** Lets phone time pass a second at a time until the condition holds, at most the given time; false if it never does. */
    public boolean passUntil(long maxMillis, BooleanSupplier done) {
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 1000) {
            pass(1000);
        }
        return done.getAsBoolean();
    }

    public void click(int id) {
        View v = top().findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " on " + top());
        v.performClick();
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /** The phone is turned: the top screen is recreated with its saved state, as on a configuration change. */
    public void rotate() {
        screens.get(screens.size() - 1).recreate();
        settle();
    }

    /** The dialog shown last, or null when it is closed. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Every text shown on the top screen, then on the open dialog, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (top() != null) collect(top().getWindow().getDecorView(), texts);
        if (dialog() != null) collect(dialog().getWindow().getDecorView(), texts);
        return texts;
    }

    /** What a text view shows: its text, or its hint while it is empty. */
    static CharSequence shownText(TextView view) {
        if (view.getText().length() > 0 || view.getHint() == null) return view.getText();
        return view.getHint();
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && shownText((TextView) view).length() > 0) {
            texts.add(shownText((TextView) view).toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Runs what is due and carries out what the app asked of the system, until nothing is left. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean more = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (StandInServiceStarts.binds.remove(intent)) continue;
                Class<?> type = type(intent);
                if (type != null && Service.class.isAssignableFrom(type)) {
                    create(type, intent).withIntent(intent).startCommand(0, ++startId);
                }
                more = true;
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> c = services.remove(type(intent));
                if (c != null) c.destroy();
                more = true;
            }
            for (int i = screens.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = screens.get(i);
                if (!c.get().isFinishing()) continue;
                boolean wasTop = i == screens.size() - 1;
                Integer request = requests.remove(i);
                screens.remove(i);
                if (wasTop) c.pause();
                if (wasTop && top() != null) {
                    ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
                    below.restart();
                    if (request != null) {
                        ShadowActivity finished = shadowOf(c.get());
                        shadowOf(below.get()).callOnActivityResult(request, finished.getResultCode(), finished.getResultIntent());
                    }
                    below.resume();
                }
                if (wasTop) c.stop();
                c.destroy();
                more = true;
            }
            Activity caller = top();
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                Integer request = null;
                ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(intent)) {
                    request = shadowOf(caller).getNextStartedActivityForResult().requestCode;
                }
                if (type(intent) != null && Activity.class.isAssignableFrom(type(intent))) {
                    show(intent, request);
                } else {
                    handedOut.add(intent);
                    if (request != null) waitingForAnswer.add(new Object[] {screens.get(screens.size() - 1), request});
                }
                more = true;
            }
            if (!more) return;
        }
    }

    /** The other app the app asked last for a result answers it, as the user finishes there. */
    public void answer(int resultCode, Intent data) {
        Object[] waiting = waitingForAnswer.remove(waitingForAnswer.size() - 1);
        ActivityController<?> caller = (ActivityController<?>) waiting[0];
        caller.pause();
        shadowOf(caller.get()).callOnActivityResult((Integer) waiting[1], resultCode, data);
        caller.resume();
        settle();
    }

    private static Class<?> type(Intent intent) {
        if (intent.getComponent() == null) return null;
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void show(Intent intent, Integer request) {
        Class<? extends Activity> screen = (Class<? extends Activity>) type(intent);
        if (top() != null) screens.get(screens.size() - 1).pause().stop();
        screens.add(Robolectric.buildActivity(screen, intent).setup());
        requests.add(request);
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> create(Class<?> type, Intent intent) {
        ServiceController<? extends Service> c = services.get(type);
        if (c == null) {
            c = Robolectric.buildService((Class<? extends Service>) type, intent).create();
            services.put(type, c);
        }
        return c;
    }

    /** The app binds a service: a bindable one not running yet is created, and the bind reaches it. */
    static void binding(Intent intent) {
        Phone phone = current;
        if (phone != null && phone.app == RuntimeEnvironment.getApplication() && phone.bindable.contains(type(intent))) {
            Service service = phone.create(type(intent), intent).get();
            shadowOf(phone.app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
    }

    /** Closes every screen and service, as when the process ends. */
    public void end() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (i == screens.size() - 1) screens.get(i).pause().stop();
            screens.get(i).destroy();
        }
        screens.clear();
        requests.clear();
        for (ServiceController<? extends Service> c : services.values()) c.destroy();
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
