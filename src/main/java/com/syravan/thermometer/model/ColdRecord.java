/*
 * Plain mutable holder for one care record; RecordDao fills time and name through the constructor
 * and babyId through its setter.
 */
package com.syravan.thermometer.model;

/**
 * 一条护理记录: 时间 (毫秒), 名称 (降温方式或药名) 和宝宝 id
 */
public class ColdRecord {

	private long time;
	private String name;
	private String babyId;

	/**
	 * Leaves time at 0 and both strings null.
	 */
	public ColdRecord() {
	}

	public ColdRecord(long time, String name) {
		this.time = time;
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBabyId() {
		return babyId;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}
}
