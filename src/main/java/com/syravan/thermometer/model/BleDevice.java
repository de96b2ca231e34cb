package com.syravan.thermometer.model;

/**
 * 连接页面列出的一台体温计
 */
public class BleDevice {

	private String bleName;
	private String bleMacAddr;
	private int rssi;
	/** 行末显示的状态文字, 例如"连接"或"已连接" */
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
