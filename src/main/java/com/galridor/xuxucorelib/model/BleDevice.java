/*
 * Plain mutable holder for one device entry with no checks. Name, address and status stay null and
 * rssi stays 0 until their setters run, so list code has to allow for unset fields.
 */
package com.galridor.xuxucorelib.model;

/**
 * 扫描到或已连接的设备：名称、MAC 地址、信号强度和列表上显示的状态（奶瓶、体温计和传感器共用）
 */
public class BleDevice {
	private String bleName;
	private String bleMacAddr;
	private int rssi;
	private String status;

	public String getBleName() {
		return bleName;
	}

	public void setBleName(String bleName) {
		this.bleName = bleName;
	}

	public String getBleMacAddr() {
		return bleMacAddr;
	}

	public void setBleMacAddr(String bleMacAddr) {
		this.bleMacAddr = bleMacAddr;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
