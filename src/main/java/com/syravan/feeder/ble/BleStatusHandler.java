/*
 * Turns decoded device callbacks into app state, notifications, broadcasts, preferences and
 * service requests. Callbacks arrive through StatusListener from PacketParser.dispatchPacket; most
 * of them update public static fields that other code reads, pass the value to BleObservable
 * listeners and often to a broadcast and a preference. Commands go back to the device by starting
 * BLEService with op send_data_to_ble, and cloud work is requested by starting CloudService with
 * an op extra. A main-looper Handler runs a three-step command chain and an angle watchdog that
 * asks BLEService to disconnect once angle packets stop for 15 seconds.
 */
package com.syravan.feeder.ble;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.galridor.model.User;

import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.service.CloudService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BleStatusHandler implements StatusListener{

    private User user;
    private Context context;
    private List<Integer> tempHistory;
    /**
     * Latest temperature after smoothing; -1 means no reading since start or since the last
     * disconnect.
     */
    public static int lastTemp = -1;
    public static int battery, angle;
    public static boolean connected;
    /**
     * Milliseconds without an angle packet before the watchdog asks for a disconnect.
     */
    private final int disconnectTimeout = 15 * 1000;
    private final int historySize = 100;

    /**
     * Device states shared statically; -1 means not yet reported. onTemperature picks its feed or
     * brew check from workStatus.
     */
    public static int warmStatus = -1;
    public static int workStatus = -1;
    public static int angleAlarmStatus = -1;
    public static int bottleType = -1;
    /**
     * Time of the last angle packet in ms; 0 means none yet, and the watchdog does nothing while
     * it is 0.
     */
    public static long lastAngleTime = 0;

    /**
     * Messages 0, 1 and 2 form a chain started by onSerialNumber: each sends one command, and 0
     * and 1 queue the next step one second later, so commands 50, 51 and 61 go out in that order.
     * Message 100 is the angle watchdog.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                sendCommand("50", "0c000000004100717090800000");
                handler.sendEmptyMessageDelayed(1, 1000);
            } else if (msg.what == 1) {
                sendCommand("51", null);
                handler.sendEmptyMessageDelayed(2, 1000);
            } else if (msg.what == 2) {
                sendCommand("61", null);
            } else if (msg.what == 100) {
                // Measured from the latest angle, so angle packets that arrive after scheduling
                // keep the link; the watchdog is then armed again for the rest of the timeout
                // from that angle.
                long diff = System.currentTimeMillis() - lastAngleTime;
                // Example: an angle at t=0 arms the check for t=15000; another angle at t=10000
                // makes diff 5000, so it is re-armed for 10000 ms and disconnects at t=25000
                // unless more angles arrive.
                if (lastAngleTime != 0 && diff >= disconnectTimeout) {
                    Intent intent = new Intent(context, BLEService.class);
                    intent.putExtra("op", "disconnect");
                    context.startService(intent);
                } else if (lastAngleTime != 0) {
                    handler.sendEmptyMessageDelayed(100, disconnectTimeout - diff);
                }
            }
        }
    };

    /**
     * Before ten readings have been seen, readings pass through unchanged. After that the window
     * keeps the last nine, the new one included. A reading more than 50 above the window minimum
     * is returned as is; otherwise a reading 30 or more above the set point current is replaced by
     * current, capped at max. Example: current 450, max 510, window min 460, temp 490: 490-460=30
     * is not over 50 and 490-450=40 is at least 30, so 450 is returned.
     */
    private int smoothTemp(int temp, int current, int max) {
        int lowestTemp;
        tempHistory.add(temp);
        if (tempHistory.size() < 10) {
            return temp;
        }
        // Drops the oldest entry, so the list holds nine readings between calls.
        tempHistory.remove(0);
        // The distance between new temperature and lowest temperature
        // in history records is too large
        lowestTemp = Collections.min(tempHistory);
        if (temp - lowestTemp > 50) {
            return temp;
        }
        if (temp - current >= 30) {
            if (current > max) {
                current = max;
            }
            temp = current;
        }
        return temp;
    }

    public BleStatusHandler(Context ctx, User u) {
        context = ctx;
        user = u;
        tempHistory = new ArrayList<>();
    }

    /**
     * arg may be null, as for commands 51, 61 and 2101; it is then put as a null extra.
     */
    private void sendCommand(String command, String arg) {
        Intent intent = new Intent(context, BLEService.class);
        intent.putExtra("op", "send_data_to_ble");
        intent.putExtra("command", command);
        intent.putExtra("args", arg);
        context.startService(intent);
    }

    /**
     * Runs of consecutive in-range and out-of-range readings for the feed and brew checks; an
     * in-range reading clears the miss count and an out-of-range one clears the hit count.
     */
    private int feedHitCount = 0;
    private int feedMissCount = 0;
    private int brewHitCount = 0;
    private int brewMissCount = 0;
    /**
     * Static, so the armed state is shared by every handler instance; starting true lets the first
     * qualifying run notify.
     */
    private static boolean feedNotified = true;
    private static boolean brewNotified = true;

    @Override
    public void onTemperature(int temp) {
        // A reading of 65535 is reported as an error and returns early, leaving lastTemp, the
        // counters and listeners unchanged.
        if (temp == 65535) {
            BLEService.showNotification(context, context.getResources().getString(R.string.error));
            FeederUtils.broadcastAction(context, "FEEDER.ACTION_TEMP_ERROR");
            return;
        }

        // Feed mode: 60 consecutive readings in 370..410 post one notification, and another can
        // only follow after 600 consecutive readings outside that range re-arm feedNotified.
        if (BleStatusHandler.workStatus == 1) {
            if ((temp >= 370) && (temp <= 410)) {
                feedHitCount++;
                feedMissCount = 0;
            } else {
                feedHitCount = 0;
                feedMissCount++;
            }

            if (feedMissCount >= 600) {
                feedNotified = true;
            }

            if ((feedNotified) && (feedHitCount >= 60)) {
                feedHitCount = 0;
                feedNotified = false;
                BLEService.showNotification(context, context.getResources().getString(R.string.reach_feed_status));
                FeederUtils.broadcastAction(context, "FEEDER.ACTION_REACH_FEED");
            }

        } else if (BleStatusHandler.workStatus == 0) {
            // Brew window follows the stored set point, e.g. WARM_TEMP_F 450 gives 430..480; the
            // same 60-hit and 600-miss rules apply.
            int warm_temp_f = FeederUtils.getIntPref(context, "WARM_TEMP_F");
            if ((temp >= warm_temp_f - 20) && (temp <= warm_temp_f + 30)) {
                brewHitCount++;
                brewMissCount = 0;
            } else {
                brewHitCount = 0;
                brewMissCount++;
            }

            if (brewMissCount >= 600) {
                brewNotified = true;
            }

            if ((brewNotified) && (brewHitCount >= 60)) {
                brewHitCount = 0;
                brewNotified = false;
                BLEService.showNotification(context, context.getResources().getString(R.string.reach_brew_status));
                FeederUtils.broadcastAction(context, "FEEDER.ACTION_REACH_BREW");
            }
        }

        lastTemp = temp;

        // Adjust the temperature data
        int current = FeederUtils.getIntPref(context, "WARM_TEMP_F");
        // 51*10 is the cap on the same ×10 scale onTempSetting uses for WARM_TEMP_F. Only lastTemp
        // holds the smoothed value; listeners and the broadcast below get the raw reading.
        lastTemp = smoothTemp(temp, current, 51 * 10);

        BleObservable.instance.notifyListeners("TEMPERATURE", temp);
        FeederUtils.broadcastString(context, "FEEDER.ACTION_TEMP_COMING", temp + "");
    }

    /**
     * Only y is stored and forwarded. The watchdog is armed only when no check is queued, because
     * a queued check measures from lastAngleTime and re-arms itself.
     */
    @Override
    public void onAngle(int x, int y) {
        angle = y;
        lastAngleTime = System.currentTimeMillis();
        if (!handler.hasMessages(100)) {
            handler.sendEmptyMessageDelayed(100, disconnectTimeout);
        }
        BleObservable.instance.notifyListeners("ANGLE", y);
        FeederUtils.broadcastString(context, "FEEDER.ACTION_ANGLE_COMING", y + "");
    }

    /**
     * The record is stamped with the phone's clock, not the parsed time. A packet within 600000 ms
     * (ten minutes) of the stored FEED_TIME is dropped; FEED_TIME is saved before the database
     * write so the window holds for the next packet. Then CloudService is asked to upload and
     * BLEService to show the notice.
     */
    @Override
    public void onFeedTime(String time) {
        long now = System.currentTimeMillis();
        if (now - FeederUtils.getLongPref(context, "FEED_TIME") < 600000L) {
            return;
        }
        Feed feed = new Feed();

        // user must be non-null here.
        feed.setUser_id(user.getId());
        feed.setTime(now);
        FeederUtils.broadcastString(context, "FEEDER.ACTION_FEED_COMING", FeederUtils.formatDate(FeederUtils.TIME_FORMAT, now));
        FeederUtils.saveLongPref(context, "FEED_TIME", now);

        FeedDatabase.getInstance(context).saveFeed(feed);

        Intent i = new Intent(context, CloudService.class);
        i.putExtra("op", "SAVE_FEED");
        context.startService(i);

        Intent showFeed = new Intent(context, BLEService.class);
        showFeed.putExtra("op", "show_feed_notice");
        context.startService(showFeed);
    }

    /**
     * On connect the low-battery flags and the adapter notice are cleared so they can fire again,
     * and angle starts at 0; on disconnect battery, lastTemp and warmStatus return to their
     * no-data values. adapterStableCount is cleared either way.
     */
    public void onConnectionChanged(boolean connectionStatus) {
        adapterStableCount = 0;
        if (connectionStatus) {
            for (int i = 0; i < socFlags.length; i++) {
                socFlags[i] = false;
            }
            adapterNotified = false;
            angle = 0;
        } else {
            battery = 0;
            lastTemp = -1;
            warmStatus = -1;
        }
        BleObservable.instance.notifyListeners("CONNECTED_STATUS", connectionStatus);
    }

    @Override
    public void onBattery(int battery) {
        BleStatusHandler.battery = battery;
        BleObservable.instance.notifyListeners("BATTERY", battery);
    }

    @Override
    public void onRomVersion(String version) {
        String verReplaceDot= version.replaceAll("\\.", "");
        FeederUtils.broadcastString(context, "FEEDER.ACTION_ROM_VER_COMING", verReplaceDot);
        BleObservable.instance.notifyListeners("ROM_VER", verReplaceDot);
        // Rebuilds a three-part version from the parser's "major.minor" form by putting a dot
        // after the first digit of minor: "1.23" gives index 1, so "1.2" + "." + "3" = "1.2.3".
        // The substring bounds need at least two characters after the first dot.
        int index = version.indexOf(".");
        int indexTwo = index + 2;
        int indexThree = index + 3;
        String standardVersion = version.substring(0,indexTwo)+"."+version.substring(indexTwo,indexThree);
        FeederUtils.saveStringPref(context,"ROM_VER",standardVersion);
        // The same Intent is started twice: first with op BIND_USER_INFO, then with op replaced by
        // CHECK_ROM_VER and the raw version added as PARM.
        Intent intent = new Intent(context, CloudService.class);
        intent.putExtra("op", "BIND_USER_INFO");
        context.startService(intent);
        intent.putExtra("op", "CHECK_ROM_VER");
        intent.putExtra("PARM", version);
        context.startService(intent);
    }

    @Override
    public void onWarmOpen(int warmOpen) {
        BleObservable.instance.notifyListeners("WARM_OPEN",warmOpen);
        FeederUtils.saveIntPref(context,"WARM_TEMP_SWITCH" , warmOpen);
    }

    @Override
    public void onSerialNumber(String sn) {
        // Serials not starting with 041 in any case are not published; the command chain at
        // handler message 0 runs 4 seconds later instead.
        if (!sn.toLowerCase().startsWith("041")) {
            handler.sendEmptyMessageDelayed(0, 4000);
            return;
        }
        BleObservable.instance.notifyListeners("SN", sn);
        FeederUtils.broadcastString(context, "FEEDER.ACTION_SN_COMING", sn);
        FeederUtils.saveStringPref(context,"SN" , sn);
    }

    @Override
    public void onTempSetting(int tempF) {
        // Settings outside 37..80 become 45 and are written back as hex, e.g. command 1001 with
        // "2d". The value is then stored and published ×10 (45 → 450), the scale onTemperature
        // compares against.
        if (tempF > 80 || tempF < 37) {
            tempF = 45;
            sendCommand("1001", Integer.toHexString(tempF));
        }
        BleObservable.instance.notifyListeners("TEMP_F", tempF * 10);
        FeederUtils.broadcastAction(context, "FEEDER.ACTION_TEMP_F_COMING");
        FeederUtils.saveIntPref(context, "WARM_TEMP_F", tempF * 10);
        Intent i = new Intent(context, CloudService.class);
        i.putExtra("op", "UPLOAD_TEMP_SETTING");
        context.startService(i);
    }

    @Override
    public void onFeedTemp(int feed_temp) {
        // Stored ×10 like WARM_TEMP_F, e.g. 40 → 400.
        FeederUtils.saveIntPref(context,"WARM_FEED_TEMP_F" , feed_temp * 10);
        Intent i = new Intent(context, CloudService.class);
        i.putExtra("op", "UPLOAD_TEMP_SETTING");
        context.startService(i);
    }

    @Override
    public void onWarmStatus(int warm_status) {
        BleStatusHandler.warmStatus = warm_status;
        FeederUtils.broadcastString(context, "FEEDER.ACTION_WARM_STATUS", warm_status + "");
        BleObservable.instance.notifyListeners("WARM_STATUS", warm_status);
    }

    @Override
    public void onBottleType(int type) {
        BleStatusHandler.bottleType = type;
        BleObservable.instance.notifyListeners("BOTTLE_TYPE", type);
        FeederUtils.broadcastString(context, "FEEDER.ACTION_BOTTLE_TYPE", type + "");
        FeederUtils.saveIntPref(context, "BOTTLE_TYPE", type);
    }

    @Override
    public void onWorkStatus(int work_status) {
        BleStatusHandler.workStatus = work_status;
        BleObservable.instance.notifyListeners("WORK_STATUS", work_status);
        FeederUtils.broadcastString(context, "FEEDER.ACTION_WORK_STATUS", work_status + "");
        FeederUtils.saveIntPref(context, "WORK_STATUS", work_status);
    }

    @Override
    public void onAngleAlarm(int status) {
        // The raw status is kept in the static field; any value above 1 also sends command 2101
        // and is published and saved as 1, e.g. 2 leaves angleAlarmStatus at 2 but publishes 1.
        BleStatusHandler.angleAlarmStatus = status;
        if(status > 1) {
            sendCommand("2101", null);
            status = 1;
        }
        BleObservable.instance.notifyListeners("ANGLE_STATUS", status);
        FeederUtils.saveIntPref(context, "ALARM_ANGEL_SWITCH", status);
    }

    /**
     * One flag per low-battery level 1..3 at index level-1; cleared on connect, so each level
     * broadcasts at most once per connection.
     */
    private boolean[] socFlags = {false, false, false};

    @Override
    public void onBatteryFlag(int level) {
        // Levels other than 1, 2 or 3 are ignored.
        if ((level == 1) || (level == 2) || (level == 3)) {
            if (!socFlags[level - 1]) {
                FeederUtils.broadcastString(context, "FEEDER.ACTION_SOC_UPDATED", level + "");
                socFlags[level - 1] = true;
            }
        }
    }

    /**
     * Debounce state: length of the current run of accepted statuses and whether the first notice
     * of the run has gone out.
     */
    private int adapterStableCount = 0;
    private boolean adapterNotified = false;

    /**
     * When isRomAtLeast1000 is false only status 1 is accepted, otherwise 1 or 2. The first
     * accepted status in a run broadcasts; at 30 in a row a second broadcast goes out and
     * adapterNotified clears, so a long run broadcasts twice. Any other status ends the run.
     * Example: 1 repeated broadcasts on call 1 (count 0) and call 30 (count 30), then nothing
     * until another status arrives.
     */
    @Override
    public void onAdapterFlag(int status) {
        if (FeederUtils.isRomAtLeast1000(context) == false) {
            if (status == 1) {
                if ((adapterStableCount == 0) && (!adapterNotified)) {
                    FeederUtils.broadcastString(context, "FEEDER.ACTION_DEVICE_ADAPTER_UPDATED", status + "");
                    adapterNotified = true;
                }
                adapterStableCount++;
            } else {
                adapterStableCount = 0;
                adapterNotified = false;
            }

            if ((adapterStableCount >= 30) && (adapterNotified)) {
                FeederUtils.broadcastString(context, "FEEDER.ACTION_DEVICE_ADAPTER_UPDATED", status + "");
                adapterNotified = false;
            }
        } else {
            if (status == 1) {
                if ((adapterStableCount == 0) && (!adapterNotified)) {
                    FeederUtils.broadcastString(context, "FEEDER.ACTION_DEVICE_ADAPTER_UPDATED", status + "");
                    adapterNotified = true;
                }
                adapterStableCount++;
            } else if (status == 2) {
                if ((adapterStableCount == 0) && (!adapterNotified)) {
                    FeederUtils.broadcastString(context, "FEEDER.ACTION_DEVICE_ADAPTER_UPDATED", status + "");
                    adapterNotified = true;
                }
                adapterStableCount++;
            } else {
                adapterStableCount = 0;
                adapterNotified = false;
            }

            if ((adapterStableCount >= 30) && (adapterNotified)) {
                FeederUtils.broadcastString(context, "FEEDER.ACTION_DEVICE_ADAPTER_UPDATED", status + "");
                adapterNotified = false;
            }
        }

    }
}
