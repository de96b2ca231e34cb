/*
 * Tests the bottle protocol at three levels: PacketParser's frame building and hex conversion, its
 * routing of incoming frames to StatusListener callbacks, and BleStatusHandler's reactions to
 * those callbacks. Reactions are observed three ways: a local broadcast receiver records each
 * action with its content, stored preferences are read back, and started-service intents are
 * drained from the shadow application to see what the handler asked BLEService to do. The
 * handler's static fields and the FeedDatabase singleton are reset around each test because they
 * would otherwise carry values over from the previous test.
 */
package com.syravan.feeder.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import cn.galridor.model.User;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.db.FeedDatabase;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The packet rules: frames the app writes, what each notification means, and what the app does with it. */
@RunWith(RobolectricTestRunner.class)
public class BleRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast is recorded as its action, followed by a space and the "content"
            // extra when there is one, so assertions compare single strings.
            broadcasts.add(intent.getAction() + (intent.getStringExtra("content") == null ? "" : " " + intent.getStringExtra("content")));
        }
    };
    private BleStatusHandler handler;

    @Before
    public void start() {
        // Four extra actions are added to the status filter so that those broadcasts are recorded
        // too.
        IntentFilter filter = FeederUtils.createStatusFilter();
        for (String a : new String[] {"FEEDER.ACTION_TEMP_ERROR", "FEEDER.ACTION_REACH_FEED", "FEEDER.ACTION_SOC_UPDATED", "FEEDER.ACTION_SN_COMING"}) {
            filter.addAction(a);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        User user = new User();
        user.setId("1000");
        handler = new BleStatusHandler(app, user);
        // workStatus and lastTemp are static and would keep the previous test's values, so both
        // start at -1.
        BleStatusHandler.workStatus = -1;
        BleStatusHandler.lastTemp = -1;
        // feedNotified is private and static, so reflection sets it to true to give every test the
        // same starting value.
        ReflectionHelpers.setStaticField(BleStatusHandler.class, "feedNotified", true);
    }

    @After
    public void stop() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // The cleared singleton makes the next test build a fresh database for its own context.
        ReflectionHelpers.setStaticField(FeedDatabase.class, "instance", null);
    }

    /** Local broadcasts arrive on the next main-loop turn. */
    private List<String> broadcasts() {
        // Runs the pending main-looper tasks so that queued local broadcasts reach the receiver
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return broadcasts;
    }

    private static byte[] frame(int... bytes) {
        byte[] f = new byte[bytes.length];
        // The cast to byte wraps values above 127, so 0xFF is stored as -1.
        for (int i = 0; i < bytes.length; i++) f[i] = (byte) bytes[i];
        return f;
    }

    /** The commands the handler asked BLEService to write, as op + args. */
    private List<String> commands() {
        List<String> out = new ArrayList<>();
        Intent i;
        // Each intent is removed as it is read, so one call drains the queue and a later call sees
        // only newer requests. send_data_to_ble is shown as "command args" (null args print
        // "null"), and any other op is shown by name.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String op = i.getStringExtra("op");
            out.add("send_data_to_ble".equals(op) ? i.getStringExtra("command") + " " + i.getStringExtra("args") : op);
        }
        return out;
    }

    @Test
    public void framesAreFiftyFiveOpAndDataWithoutLengthOrChecksum() {
        // A frame is "55", then the op, then the data. 45 becomes "2d", null data is dropped and
        // "a" is padded to "0a".
        assertEquals("5516", PacketParser.buildFrame("16"));
        assertEquals("5510012d", PacketParser.buildFrame("1001", Integer.toHexString(45)));
        assertEquals("552101", PacketParser.buildFrame("2101", (String) null));
        assertEquals("5508010a", PacketParser.buildFrame("0801", "a"));
        // Each two-digit decimal pair becomes two hex digits: 20 → 14, 24 → 18 and 30 → 1e.
        assertEquals("1418010508001e", PacketParser.decimalPairsToHex("20240105080030"));
        assertArrayEquals(frame(0x55, 0x10, 0x01, 0x2D), PacketParser.hexToBytes("5510012d"));
        assertEquals("55FF0A", PacketParser.bytesToHex(frame(0x55, 0xFF, 0x0A)));
        assertNull(PacketParser.hexToBytes(""));
    }

    @Test
    public void eachNotificationTypeReachesItsOwnCallback() {
        PacketParser parser = new PacketParser();
        // A dynamic proxy records every callback as its method name followed by its arguments, so
        // one list shows both order and values.
        parser.setListener((StatusListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {StatusListener.class}, (proxy, method, args) -> {
                    StringBuilder s = new StringBuilder(method.getName());
                    for (Object a : args) s.append(' ').append(a);
                    heard.add(s.toString());
                    return null;
                }));
        // The data bytes 0x01 0x81 read as 0x0181 = 385, and 0xFFFF passes through as 65535.
        parser.dispatchPacket(frame(0x55, 0x01, 0x02, 0x01, 0x81));
        parser.dispatchPacket(frame(0x55, 0x01, 0x02, 0xFF, 0xFF));
        parser.dispatchPacket(frame(0x55, 0x02, 0x02, 0x05, 0x5A));
        parser.dispatchPacket(frame(0x55, 0x03, 0x01, 0x4B));
        parser.dispatchPacket(frame(0x55, 0x04, 0x07, 0x14, 0x18, 0x01, 0x05, 0x08, 0x1E, 0x00));
        parser.dispatchPacket(frame(0x55, 0x06, 0x0C, 0, 0, 0, 0, 0x41, 0x00, 0x71, 0x70, 0x90, 0x80, 0x00, 0x01));
        parser.dispatchPacket(frame(0x55, 0x07, 0x02, 0x05, 0x0A));
        parser.dispatchPacket(frame(0x55, 0x08, 0x01, 0x01));
        parser.dispatchPacket(frame(0x55, 0x13, 0x01, 0x2D));
        parser.dispatchPacket(frame(0x55, 0x14, 0x01, 0x01));  // logged only
        parser.dispatchPacket(frame(0x55, 0x15, 0x01, 0x01));
        parser.dispatchPacket(frame(0x55, 0x16, 0x01, 0x00));
        parser.dispatchPacket(frame(0x55, 0x17, 0x01, 0x02));
        parser.dispatchPacket(frame(0x55, 0x22, 0x01, 0x03));
        parser.dispatchPacket(frame(0x55, 0x23, 0x01, 0x01));
        parser.dispatchPacket(frame(0x55, 0x24, 0x01, 0x27));
        parser.dispatchPacket(frame(0x55, 0x26, 0x01, 0x02));
        parser.dispatchPacket(frame(0x55, 0x81, 0x01, 0x01));  // types from 0x80 up are not the app's
        assertEquals(List.of("onTemperature 385", "onTemperature 65535", "onAngle 5 90", "onBattery 75",
                "onFeedTime 2024-1-5 8:30:0", "onSerialNumber 04100717090800001", "onRomVersion 5.10",
                "onWarmOpen 1", "onTempSetting 45", "onWarmStatus 1", "onWorkStatus 0", "onAngleAlarm 2",
                "onBatteryFlag 3", "onAdapterFlag 1", "onFeedTemp 39", "onBottleType 2"), heard);
    }

    @Test
    public void settingsAreStoredInTenthsAndOutOfRangeOnesPutBack() {
        // 60 °C is stored as 600 tenths. 90 is out of range, so 450 is stored and the frame "1001
        // 2d" (45) is queued to put the bottle back.
        handler.onTempSetting(60);
        assertEquals(600, FeederUtils.getIntPref(app, "WARM_TEMP_F"));
        handler.onTempSetting(90);
        assertEquals(450, FeederUtils.getIntPref(app, "WARM_TEMP_F"));
        handler.onFeedTemp(40);
        assertEquals(400, FeederUtils.getIntPref(app, "WARM_FEED_TEMP_F"));
        // An angle alarm value of 2 is stored as switch 1.
        handler.onAngleAlarm(2);
        assertEquals(1, FeederUtils.getIntPref(app, "ALARM_ANGEL_SWITCH"));
        // "5.10" is stored as "5.1.0", which passes the 5.0.0 check but not the 10.0.0 one.
        handler.onRomVersion("5.10");
        assertEquals("5.1.0", FeederUtils.getStringPref(app, "ROM_VER"));
        assertTrue(FeederUtils.isRomAtLeast500(app));
        assertFalse(FeederUtils.isRomAtLeast1000(app));
        List<String> sent = commands();
        assertTrue(sent.toString(), sent.contains("1001 2d"));
        assertTrue(sent.toString(), sent.contains("2101 null"));
    }

    @Test
    public void aForeignSerialIsRewrittenAndAnOwnOneKept() {
        // A serial not taken as the app's own leaves SN empty. After seven seconds of looper time,
        // the rewrite (op 50 with the new serial) and ops 51 and 61 have been requested.
        handler.onSerialNumber("03100000000000000");
        assertEquals("", FeederUtils.getStringPref(app, "SN"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(List.of("50 0c000000004100717090800000", "51 null", "61 null"), commands());
        handler.onSerialNumber("04100717090800001");
        assertEquals("04100717090800001", FeederUtils.getStringPref(app, "SN"));
        assertTrue(broadcasts().contains("FEEDER.ACTION_SN_COMING 04100717090800001"));
    }

    @Test
    public void temperaturesAlertOnceWhenReadyAndIgnoreASpikeNearTheSetting() {
        // The error value leaves lastTemp at -1 and only broadcasts the error.
        handler.onTemperature(65535);
        assertEquals(-1, BleStatusHandler.lastTemp);
        assertTrue(broadcasts().contains("FEEDER.ACTION_TEMP_ERROR"));

        BleStatusHandler.workStatus = 1;  // feed mode: 37.0 to 41.0 °C is ready
        // Fifty-nine ready readings raise nothing and the sixtieth raises the alert. The hundred
        // readings after it add no second alert.
        for (int i = 0; i < 59; i++) handler.onTemperature(385);
        assertFalse(broadcasts().contains("FEEDER.ACTION_REACH_FEED"));
        handler.onTemperature(385);
        for (int i = 0; i < 100; i++) handler.onTemperature(390);
        assertEquals(1, broadcasts().stream().filter("FEEDER.ACTION_REACH_FEED"::equals).count());

        FeederUtils.saveIntPref(app, "WARM_TEMP_F", 400);
        // With the setting at 40.0, 43.2 counts as a spike: lastTemp takes the setting, 400,
        // although 432 is still broadcast.
        handler.onTemperature(432);  // within 5.0 °C of the last readings and 3.0 above the setting
        assertEquals(400, BleStatusHandler.lastTemp);
        // 45.0 is 6.0 above the lowest recent reading (39.0), so it is accepted as a real rise.
        handler.onTemperature(450);  // 6.0 °C above the lowest of the last readings is a real rise
        assertEquals(450, BleStatusHandler.lastTemp);
        assertTrue(broadcasts().contains("FEEDER.ACTION_TEMP_COMING 432"));
    }

    @Test
    public void feedsAreOnePerTenMinutesAndBatteryTipsOncePerLevelPerLink() {
        handler.onFeedTime("2024-1-5 8:30:0");
        // Two feeds one minute apart are stored as one record.
        handler.onFeedTime("2024-1-5 8:31:0");
        assertEquals(1, FeedDatabase.getInstance(app).getFeeds(0, System.currentTimeMillis(), "1000", null).size());
        assertTrue(commands().containsAll(List.of("SAVE_FEED", "show_feed_notice")));

        // Repeating level 1 raises no second tip, level 4 raises none, and after reconnecting
        // level 1 is announced again.
        handler.onBatteryFlag(1);
        handler.onBatteryFlag(1);
        handler.onBatteryFlag(2);
        handler.onBatteryFlag(4);
        handler.onConnectionChanged(true);
        handler.onBatteryFlag(1);
        assertEquals(List.of("FEEDER.ACTION_SOC_UPDATED 1", "FEEDER.ACTION_SOC_UPDATED 2", "FEEDER.ACTION_SOC_UPDATED 1"),
                broadcasts().stream().filter(b -> b.startsWith("FEEDER.ACTION_SOC")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void fifteenSecondsWithoutTiltDropsTheLink() {
        handler.onAngle(0, 30);
        // Draining here drops anything queued by the angle reading, so the next check sees only
        // what the timer asked for.
        commands();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(List.of(), commands());
        BleStatusHandler.lastAngleTime -= 15000;  // the bottle has said nothing since (the app reads the wall clock)
        // The next timer check finds 15 seconds without tilt and asks for a disconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("disconnect"), commands());
    }
}
