/*
 * Tests the BLE service directly, with no screen open: connecting, reading battery and firmware,
 * converting readings to Celsius, alarm timing and reconnecting. connect() must run first in each
 * test, because the readings and the link loss need a live link with indications on. The
 * broadcasts list, filled by the rig's receiver, is checked in order.
 */
package com.syravan.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.syravan.thermometer.model.DataInfo;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Health Thermometer protocol and the alarm rules of the module's BLE service. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest extends ThermometerRig {

    /**
     * Each test starts disconnected, so this runs the connect through the main looper and checks
     * that indications are on before any reading is sent.
     */
    private void connect() {
        ble.connect(MAC, false);
        idle();
        assertTrue(ble.isConnected());
        assertTrue(thermometer.indicating());
    }

    @Test
    public void connectingEnablesIndicationsAndReadsBatteryAndFirmware() {
        connect();
        // Exactly one broadcast follows a connect, so the first reading's broadcast is at index 1
        // below.
        assertEquals("[THERM.ACTION_CONNECT_SUCCESS]", actions().toString());
        assertTrue(SessionManager.isConnected);
        assertEquals(MAC, SessionManager.getStringPreference(app, "DEVICE_ADDRESS"));
        assertEquals(87, ble.getBatteryLevel());
        assertEquals("1.0.3", ble.getFirmwareVersion());
    }

    @Test
    public void readingsInFahrenheitArePassedOnInCelsius() {
        connect();
        // flags bit 0: Fahrenheit; 986 x 10^-1 = 98.6 F
        thermometer.indicate(new byte[]{1, (byte) 0xDA, 0x03, 0x00, (byte) 0xFF});
        idle();
        // 98.6 F becomes (98.6 - 32) x 5 / 9 = 37.0 C.
        assertEquals(37.0f, ble.getTemperature(), 0.01f);
        DataInfo data = (DataInfo) broadcasts.get(1).getSerializableExtra("THERM.EXTRA_DATA");
        assertEquals(37.0f, data.getTemperature(), 0.01f);
    }

    @Test
    public void alarmAtTheLineOnlyAndNotAgainWithinTheInterval() {
        // The alarm line is stored in tenths of a degree Celsius: 380 is 38.0.
        SessionManager.setIntPreference(app, "alarm_thermometer", 380);
        SessionManager.setIntPreference(app, "alarm_frequency", 0);
        connect();
        thermometer.measure(37.9f);
        idle();
        assertFalse(actions().contains("THERM.ACTION_ALARM_TIP"));
        assertFalse(ringing());

        // 38.0 equals the line, so the alarm fires at the line itself and not only above it, while
        // 37.9 stayed silent.
        thermometer.measure(38.0f);
        idle();
        assertEquals("THERM.ACTION_ALARM_TIP", broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals("Temperature 38.0\u2103 has reached the alarm line",
                broadcasts.get(broadcasts.size() - 1).getStringExtra("content"));
        assertTrue(ringing());
        ble.stopAlarm();
        assertFalse(ringing());

        // 30 minutes apart at the first setting
        broadcasts.clear();
        // 29 minutes after the last alarm is still inside the 30-minute interval, so a reading
        // above the line only updates the data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        thermometer.measure(38.6f);
        idle();
        assertEquals("[THERM.ACTION_DATA_UPDATED]", actions().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        thermometer.measure(38.6f);
        idle();
        // The list still holds the minute-29 update, since broadcasts was cleared only once; at 30
        // minutes the alarm fires again.
        assertEquals("[THERM.ACTION_DATA_UPDATED, THERM.ACTION_DATA_UPDATED, THERM.ACTION_ALARM_TIP]", actions().toString());
    }

    @Test
    public void lostLinkReconnectsUnlessPaused() {
        connect();
        thermometer.leave();
        idle();
        assertFalse(ble.isConnected());
        assertFalse(SessionManager.isConnected);
        // While paused, the thermometer comes back and 5 seconds pass with no reconnect; resume()
        // alone brings the link back.
        ble.pause();
        thermometer.comeBack();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(ble.isConnected());
        ble.resume();
        idle();
        assertTrue(ble.isConnected());
        assertEquals("THERM.ACTION_CONNECT_SUCCESS", actions().get(actions().size() - 1));
    }
}
