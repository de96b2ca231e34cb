/*
 * Immutable temperature reading; because it is Serializable, it can travel in Intent extras or a
 * Bundle.
 */
package com.syravan.thermometer.model;

import java.io.Serializable;

/**
 * 一次体温读数: 温度 (℃) 和收到的时间 (毫秒)
 */
public class DataInfo implements Serializable {

	private final float temperature;
	private final long time;

	public DataInfo(float temperature, long time) {
		this.temperature = temperature;
		this.time = time;
	}

	public float getTemperature() {
		return temperature;
	}

	public long getTime() {
		return time;
	}
}
