/*
 * Checks the rules the diaper screen and its service apply to sensor readings, starting from
 * DiaperRun's signed-in setup and moving the main looper's clock forward instead of waiting in
 * real time. Each test opens the main screen connected, feeds readings through setReadings, lets
 * queued work run with idle or wait, then reads the counts kept in CoreSettings and the texts on
 * screen. Together the tests cover when a reading starts a new wet episode, how minutes wet and
 * their comfort texts grow, which scanned devices the connect list keeps, and that today's count
 * and the screen's look follow the signed-in user and the cloud.
 */
package com.veltedor.diapersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import cn.galridor.stubs.DiaperEndpoints;
import cn.galridor.stubs.StandInDiaperSensor;
import com.galridor.xuxucorelib.CoreSettings;
import com.galridor.xuxucorelib.DeviceState;
import com.galridor.xuxucorelib.db.DiaperRecordDao;
import com.veltedor.diapersapp.act.MainActivity;
import com.veltedor.diapersapp.act.setting.ConnectActivity;
import com.veltedor.diapersapp.ble.BLEService;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the diaper jobs rest on: wet counting, minutes and colours, scan filter, owner, look. */
@RunWith(RobolectricTestRunner.class)
public class DiaperRulesTest extends DiaperRun {

    @Test
    public void eachDryToWetIsOnePeeAndATestReadingIsNone() throws Exception {
        MainActivity main = openConnected();
        // With the testing flag set, a reading is still shown (800 appears as 80.0%) but no pee is
        // counted.
        BLEService.isTesting = true;
        sensor.setReadings(800, 350);
        idle();
        assertEquals("80.0%", text(main, R.id.leftcicleView));
        assertEquals(0, CoreSettings.getInt(app, "pee_index"));
        BLEService.isTesting = false;
        // A dry reading after the flag is cleared sets a dry baseline, so the next wet reading is
        // a change from dry to wet.
        sensor.setReadings(200, 350);
        idle();

        sensor.setReadings(601, 360);
        idle();
        // Five minutes here plus five at the second wait make the 10 minutes checked at the end.
        wait(Duration.ofMinutes(5));
        sensor.setReadings(650, 361);
        idle();
        assertEquals("staying wet is the same pee", 1, CoreSettings.getInt(app, "pee_index"));
        // 600 counts as dry while 601 counted as wet, so this drop ends the first pee and the rise
        // to 620 starts the second.
        sensor.setReadings(600, 361);
        idle();
        wait(Duration.ofMinutes(5));
        sensor.setReadings(620, 362);
        idle();
        assertEquals(2, CoreSettings.getInt(app, "pee_index"));
        assertEquals("2", text(main, R.id.xuxunum_num));
        assertEquals("Today: 2 times wet", text(main, R.id.xuxunum_tv));
        assertEquals("minutes run from the first pee", "10", text(main, R.id.time));
    }

    @Test
    public void minutesWetAndTheirColourBands() throws Exception {
        MainActivity main = openConnected();
        sensor.setReadings(700, 360);
        idle();
        wait(Duration.ofSeconds(30));
        // Each wait is followed by the same reading again so the service handles a fresh sample at
        // the new clock time.
        sensor.setReadings(700, 360);
        idle();
        assertEquals("under a minute shows 1", "1", text(main, R.id.time));
        int dialogs = ShadowDialog.getShownDialogs().size();
        // 30 s plus 3570 s is exactly 3600 s, 60 minutes wet; the later waits bring it to 90 and
        // then 121 minutes.
        wait(Duration.ofSeconds(3570));
        sensor.setReadings(700, 360);
        idle();
        assertEquals("60", text(main, R.id.time));
        assertEquals("", text(main, R.id.cicleView));
        assertEquals("no prompt at 60 minutes", dialogs, ShadowDialog.getShownDialogs().size());
        wait(Duration.ofMinutes(30));
        sensor.setReadings(700, 360);
        idle();
        assertEquals("Baby feels uncomfortable", text(main, R.id.cicleView));
        wait(Duration.ofMinutes(31));
        sensor.setReadings(700, 360);
        idle();
        assertEquals("120+", text(main, R.id.time));
        assertEquals("Baby is unhappy", text(main, R.id.cicleView));
    }

    @Test
    public void onlySensorsAreListedAndOneThatDoesNotAnswerIsTold() throws Exception {
        signIn();
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        idle();
        // A second device with another name and a different advertising payload, sent to every
        // registered scan callback; the list must leave it out.
        StandInDiaperSensor other = new StandInDiaperSensor("C0:FF:EE:00:00:02", "Thermo") {
            @Override
            public void advertise() {
                for (android.bluetooth.BluetoothAdapter.LeScanCallback scan : shadowOf(
                        android.bluetooth.BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
                    scan.onLeScan(device, rssi, new byte[] {2, 0x01, 0x06, 3, 0x03, 0x09, 0x18});
                }
            }
        };
        other.advertise();
        // Even at a weak -95 the sensor is listed, with the bluetooth04 icon checked below.
        sensor.rssi = -95;
        sensor.advertise();
        ListView list = connect.findViewById(R.id.mdeviceList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.bluetooth04, shadowOf(((android.widget.ImageView) row.findViewById(R.id.imageView10))
                .getDrawable()).getCreatedFromResId());

        sensor.inRange = false;
        row.findViewById(R.id.ivImg).performClick();
        // Six seconds after the tap the scan prompt is back, and by 15 seconds the failure dialog
        // is up and the service is not linked.
        wait(Duration.ofSeconds(6));
        assertEquals("Tap a device to connect", text(connect, R.id.is_scanning));
        wait(Duration.ofSeconds(9));
        assertEquals("Connection failed, make sure the device is on and nearby", lastDialogText());
        assertFalse(phone.service(BLEService.class).isConnected());
    }

    @Test
    public void todaysCountIsTheSignedInUsersAndTheLookComesFromTheCloud() throws Exception {
        DiaperEndpoints.addResource("001", "{\"title\":\"Bean's diaper\",\"mode\":\"0\",\"color\":\"#FF336699\"}");
        long now = System.currentTimeMillis();
        // A pee recorded now under another user name must not count in the signed-in user's total.
        DiaperRecordDao.getInstance(app).addRecord(now, DiaperRecordDao.TYPE_PEE, "someone else");
        MainActivity main = openConnected();
        assertEquals("Today: 0 times wet", text(main, R.id.xuxunum_tv));
        // The title may not be in place after one idle, so this polls in real time, up to 300
        // rounds of 10 ms, about 3 seconds, before the final check.
        for (int i = 0; i < 300 && !text(main, R.id.title).equals("Bean's diaper"); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Bean's diaper", text(main, R.id.title));
        View tabs = main.findViewById(android.R.id.tabhost);
        // The tab host's background takes its colour from the resource JSON, #FF336699 read as
        // 0xFF336699.
        assertEquals(0xFF336699, ((ColorDrawable) tabs.getBackground()).getColor());
    }
}
