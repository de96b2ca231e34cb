package com.veltedor.diapersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;
import cn.galridor.geesuper.HubRig;
import cn.galridor.stubs.Phone;
import cn.galridor.stubs.StandInDiaperSensor;
import com.veltedor.diapersapp.act.MainActivity;
import java.time.Duration;

/** The diaper module as a user reaches it: signed in on the hub, the sensor paired from its card, the card tapped. */
public abstract class DiaperHubRig extends HubRig {
    protected StandInDiaperSensor sensor;

    protected MainActivity openModule() {
        signIn();
        sensor = new StandInDiaperSensor("C0:FF:EE:00:00:01", "Xuxukou");
        connectScreen(cn.galridor.geesuper.R.id.xuxukou_layout);
        sensor.advertise();
        phone.settle();
        tapListedDevice(phone.app.getString(R.string.connect_success));
        Activity module = tapCard(cn.galridor.geesuper.R.id.xuxukou_layout);
        assertTrue(module instanceof MainActivity);
        return (MainActivity) module;
    }

    /** Signed in, the module opened from its card before any sensor is paired, then the sensor connected from the home screen's prompt. */
    protected MainActivity openModuleThenConnect() {
        signIn();
        sensor = new StandInDiaperSensor("C0:FF:EE:00:00:01", "Xuxukou");
        MainActivity module = (MainActivity) tapCard(cn.galridor.geesuper.R.id.xuxukou_layout);
        assertEquals(phone.app.getString(R.string.boot_tip), ((TextView) Phone.dialog().findViewById(R.id.tv_msg)).getText().toString());
        Phone.dialog().findViewById(R.id.tv_ok).performClick();
        phone.settle();
        sensor.advertise();
        phone.settle();
        tapListedDevice(phone.app.getString(R.string.connect_success));
        assertSame(module, phone.top());
        return module;
    }

    /** Taps one of the module's bottom tabs (0 home, 1 extras, 2 data, 3 settings); Robolectric's tab host keeps no tab views to tap. */
    protected void moduleTab(int index) {
        ((FragmentTabHost) phone.top().findViewById(android.R.id.tabhost)).setCurrentTab(index);
        phone.settle();
    }

    /** Taps a view of the top screen; returns the screen on top after it. */
    protected Activity open(int id) {
        phone.click(id);
        return phone.top();
    }

    /** Lets time pass on the phone's clock at once (sensor and app timers run on the way). */
    protected void later(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        phone.settle();
    }

    protected String shown(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }
}
