package com.syravan.feeder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import cn.galridor.geesuper.HubRig;
import cn.galridor.stubs.FeederEndpoints;
import cn.galridor.stubs.Phone;
import cn.galridor.stubs.StandInBottle;
import com.syravan.feeder.dfu.AutoDfuActivity;
import java.io.File;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feeder's data and cloud jobs from the app's start: the hub, the feeder's card, its screens. */
@RunWith(RobolectricTestRunner.class)
public class FeederDataTest extends HubRig {
    private StandInBottle bottle;

    /** Signs in, pairs the bottle from the feeder's card and opens the feeder. */
    private void openFeeder() {
        signIn();
        bottle = StandInBottle.switchOn("C4:7A:11:00:00:01", "Feeder");
        connectScreen(R.id.feeder_layout);
        phone.pass(6500);
        tapListedDevice(phone.app.getString(R.string.connect_success));
        assertTrue(tapCard(R.id.feeder_layout) instanceof com.syravan.feeder.act.MainActivity);
        phone.pass(6000);  // the bottle answers the app's first questions, its serial number last
    }

    /** The bottle is switched off and on: the feeder links again and the bottle reports its version. */
    private void relink() {
        bottle.outOfRange();
        phone.pass(500);
        bottle.backInRange();
        assertTrue(phone.passUntil(30000, () -> bottle.linked()));
    }

    private void feederTab(int index) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) phone.top().findViewById(R.id.bottomBar)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        phone.settle();
    }

    private boolean dialogShows(String text) {
        return Phone.dialog() != null && phone.texts().contains(text);
    }

    /** Taps the dialog's positive button: tv_ok, or btn_2 on a picture dialog. */
    private void ok() {
        View ok = Phone.dialog().findViewById(R.id.tv_ok);
        (ok != null ? ok : Phone.dialog().findViewById(R.id.btn_2)).performClick();
        phone.settle();
    }

    private static byte[] rom() {
        byte[] rom = new byte[1234];
        new Random(7).nextBytes(rom);
        return rom;
    }

    @Test
    public void aNewerFirmwareIsOfferedDownloadedCheckedAndSentToTheBottle() throws Exception {
        openFeeder();
        FeederEndpoints.of(cloud).publishFirmware(5, 11, "Steadier heating;Longer battery life", rom());
        relink();  // the bottle reports version 5.10
        assertTrue(phone.passUntil(5000, () -> dialogShows("Steadier heating\nLonger battery life")));
        ok();
        assertTrue(phone.await(() -> phone.top() instanceof AutoDfuActivity));
        assertEquals("5560", bottle.received.get(bottle.received.size() - 1));
        assertTrue(phone.passUntil(5000, () -> bottle.firmware != null));
        assertArrayEquals(rom(), bottle.firmware);
        assertEquals(phone.app.getString(R.string.feeder_dfu_done), text(R.id.dfu_progress_tv));
        assertTrue(new File(text(R.id.dfu_file_tv)).getName().equals("feeder.zip"));
        assertEquals(bottle.address, text(R.id.dfu_device_tv));
        phone.back();
        assertTrue(phone.top() instanceof com.syravan.feeder.act.MainActivity);
        assertTrue(phone.passUntil(30000, () -> bottle.linked()));  // the bottle restarted and links again
    }

    @Test
    public void anUpgradeIsNotRunWhenTheDownloadDoesNotMatchOrTheBatteryIsAtHalf() throws Exception {
        openFeeder();
        String path = FeederEndpoints.of(cloud).publishFirmware(5, 11, "Steadier heating", rom());
        hub.files.put(path, new byte[] {1, 2, 3});  // the download is broken on the way
        relink();
        assertTrue(phone.passUntil(5000, () -> dialogShows("Steadier heating")));
        ok();
        phone.pass(3000);
        assertFalse(phone.top() instanceof AutoDfuActivity);
        assertFalse(bottle.received.contains("5560"));

        hub.files.put(path, rom());
        bottle.battery = 50;
        relink();
        assertTrue(phone.passUntil(5000, () -> dialogShows("Steadier heating")));
        ok();
        assertTrue(phone.passUntil(5000, () -> dialogShows(phone.app.getString(R.string.rom_upgrade_low))));
        assertFalse(phone.top() instanceof AutoDfuActivity);
        assertFalse(bottle.received.contains("5560"));
        assertNull(bottle.firmware);
    }
}
