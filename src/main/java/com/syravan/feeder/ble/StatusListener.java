/*
 * Receives one callback per decoded packet type from PacketParser.dispatchPacket, with fields
 * already parsed into ints or strings; BleStatusHandler implements it.
 */
package com.syravan.feeder.ble;

public interface StatusListener {

    void onTemperature(int temperature);

    void onAngle(int x, int y);

    void onFeedTime(String time);

    void onBattery(int battery);

    void onRomVersion(String version);

    void onWarmOpen(int status);

    void onSerialNumber(String sn);

    void onTempSetting(int tempF);

    void onFeedTemp(int feed_temp);

    void onWarmStatus(int warm_status);

    void onBottleType(int type);

    void onWorkStatus(int status);

    void onAngleAlarm(int status);

    void onBatteryFlag(int level);

    void onAdapterFlag(int status);

}
