package cn.galridor.geesuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.push.PushRegistrar;
import cn.galridor.geesuper.act.MainActivity;
import cn.galridor.geesuper.act.PushBroadCastReceiver;
import cn.galridor.stubs.HubEndpoints;
import cn.galridor.stubs.Phone;
import cn.galridor.stubs.StandInCamera;
import cn.galridor.stubs.StandInCloud;
import cn.galridor.stubs.StandInLocation;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * What every hub run starts from: the stand-in cloud with an account made for the run (baby's
 * profile filled in), and a phone with the app installed, which creates the services the equipment
 * cards bind at their first bind. Each run is a new process: the app's singletons start empty.
 */
@Config(shadows = {StandInLocation.class, StandInCamera.class})
public abstract class HubRig {
    protected StandInCloud cloud;
    protected HubEndpoints hub;
    protected StandInCloud.Account account;
    protected Phone phone;

    @Before
    public void startRig() throws Exception {
        newProcess();
        cloud = StandInCloud.start();
        hub = HubEndpoints.of(cloud);
        account = cloud.addAccount("mum@example.com", "secret1");
        account.nickName = "Pip";
        account.year = "2024";
        account.month = "5";
        phone = new Phone(com.syravan.feeder.ble.BLEService.class, com.syravan.thermometer.ble.BLEService.class,
                com.veltedor.diapersapp.ble.BLEService.class, com.syravan.thermometer.service.CloudService.class);
    }

    @After
    public void stopRig() {
        phone.end();
        cloud.stop();
        newProcess();
    }

    /** The singletons a process starts without (and leaves behind for the next test's process). */
    static void newProcess() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(PushRegistrar.class, "callback", null);
        ReflectionHelpers.setStaticField(PushRegistrar.class, "token", null);
        for (Class<?> c : new Class<?>[] {PushBroadCastReceiver.class, UserDao.class, com.syravan.feeder.act.PushBroadCastReceiver.class,
                com.syravan.feeder.act.MainBroadcastReceiver.class, com.syravan.feeder.db.FeedDatabase.class,
                com.syravan.feeder.brand.BrandManager.class, com.syravan.feeder.sync.SyncManager.class,
                com.syravan.thermometer.act.MainBroadcastReceiver.class, com.syravan.thermometer.db.DbManager.class,
                com.veltedor.diapersapp.act.MainBroadcastReceiver.class, com.galridor.xuxucorelib.db.DiaperRecordDao.class,
                com.veltedor.diapersapp.skin.SkinManager.class, cn.galridor.fruitcup.database.FruitcupDatabase.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        com.syravan.thermometer.SessionManager.isConnected = false;
        com.veltedor.diapersapp.ble.BLEService.batteryLevel = com.veltedor.diapersapp.ble.BLEService.humidity
                = com.veltedor.diapersapp.ble.BLEService.temperature = 0;
        com.galridor.xuxucorelib.DeviceState.wetSeconds = 0;
        com.veltedor.diapersapp.AppUtils.connected = false;
    }

    protected void type(int id, String text) {
        ((EditText) phone.top().findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    /** From the app's icon to the hub: the splash, then the login screen with the run's account. */
    protected MainActivity signIn() {
        phone.launch();
        phone.pass(1500);
        type(cn.galridor.common.R.id.account_et, account.account);
        type(cn.galridor.common.R.id.password_et, account.password);
        phone.click(cn.galridor.common.R.id.login_btn);
        assertTrue(phone.await(() -> phone.top() instanceof MainActivity));
        return (MainActivity) phone.top();
    }

    /** Taps a bottom tab; returns the fragment it shows. */
    protected Fragment tab(int index) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) phone.top().findViewById(R.id.bottomBar)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        phone.settle();
        return ((MainActivity) phone.top()).getSupportFragmentManager().findFragmentByTag("" + index);
    }

    /** The card in a slot of the equipment tab. */
    protected View card(int slot) {
        return ((ViewGroup) phone.top().findViewById(slot)).getChildAt(0);
    }

    protected String cardText(int slot, int id) {
        return ((TextView) card(slot).findViewById(id)).getText().toString();
    }

    protected int picture(int slot, int id) {
        return shadowOf(((ImageView) card(slot).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a card's Bluetooth (or scan) icon: its connect screen opens. */
    protected Activity connectScreen(int slot) {
        card(slot).findViewById(R.id.iv_ble).performClick();
        phone.settle();
        return phone.top();
    }

    /** Taps a listed device's connect button, then OK on the result, back to the hub. */
    protected void tapListedDevice(String connected) {
        ListView list = phone.top().findViewById(R.id.mdeviceList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ivImg).performClick();
        assertTrue(phone.passUntil(11_000, () -> Phone.dialog() != null
                && connected.equals(((TextView) Phone.dialog().findViewById(R.id.tv_msg)).getText().toString())));
        Phone.dialog().findViewById(R.id.tv_ok).performClick();
        phone.settle();
    }

    protected Activity tapCard(int slot) {
        card(slot).performClick();
        phone.settle();
        return phone.top();
    }
}
