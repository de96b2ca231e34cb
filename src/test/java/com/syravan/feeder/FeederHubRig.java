package com.syravan.feeder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.galridor.geesuper.HubRig;
import cn.galridor.stubs.Phone;
import cn.galridor.stubs.StandInBottle;
import com.syravan.feeder.act.MainActivity;
import com.syravan.feeder.ble.BleStatusHandler;
import java.time.Duration;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/** The feeder reached as the app reaches it: launcher, hub, the feeder card's pairing, then the card. */
public abstract class FeederHubRig extends HubRig {
    protected StandInBottle bottle;

    /** The bottle state a new process starts with (earlier runs in this JVM leave theirs behind). */
    @Before
    public void newFeederProcess() {
        BleStatusHandler.workStatus = -1;
        BleStatusHandler.bottleType = -1;
        BleStatusHandler.lastTemp = -1;
        ReflectionHelpers.setStaticField(BleStatusHandler.class, "feedNotified", true);
        ReflectionHelpers.setStaticField(BleStatusHandler.class, "brewNotified", true);
    }

    /** Signs in, pairs the switched-on bottle from the card's Bluetooth icon, and opens the feeder from its card. */
    protected MainActivity openFeeder() {
        signIn();
        bottle = StandInBottle.switchOn("C4:7A:11:00:00:01", "Feeder");
        connectScreen(R.id.feeder_layout);
        phone.pass(6500);
        tapListedDevice(phone.app.getString(R.string.connect_success));
        phone.pass(6000);  // the app asks the bottle for its state and settings
        assertTrue(tapCard(R.id.feeder_layout) instanceof MainActivity);
        return (MainActivity) phone.top();
    }

    /** Taps a bottom tab of the feeder's main screen. */
    protected void feederTab(int index) {
        ((ViewGroup) ((ViewGroup) phone.top().findViewById(R.id.bottomBar)).getChildAt(0)).getChildAt(index).performClick();
        phone.settle();
    }

    /** The message of the open dialog, or "" when none is open. */
    protected static String dialogText() {
        if (Phone.dialog() == null) return "";
        TextView msg = Phone.dialog().findViewById(R.id.tv_msg);
        return msg == null ? "" : msg.getText().toString();
    }

    /** Taps the open dialog's OK (first) button. */
    protected void ok() {
        Phone.dialog().findViewById(R.id.tv_ok).performClick();
        phone.settle();
    }

    /** Lets long spans of phone time pass a minute at a time. */
    protected void minutes(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            phone.settle();
        }
    }
}
