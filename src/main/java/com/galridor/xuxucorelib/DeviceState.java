/*
 * Process-wide static counter that is not saved anywhere, so a new process starts it at 0.
 */
package com.galridor.xuxucorelib;

/**
 * 传感器状态：当前尿布第一次尿湿以来的秒数，换尿布后为 0
 */
public class DeviceState {
	public static int wetSeconds = 0;
}
