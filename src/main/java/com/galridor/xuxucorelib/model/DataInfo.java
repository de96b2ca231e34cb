/*
 * Immutable pair fixed at construction. Values stay in integer tenths, so 371 becomes 37.1 only
 * where a reader divides by 10.
 */
package com.galridor.xuxucorelib.model;

import java.io.Serializable;

/**
 * 一次测量：湿度（0.1%）和温度（0.1℃），如 653 即 65.3
 */
public class DataInfo implements Serializable {
	private final int humidity;
	private final int temperature;

	public DataInfo(int humidity, int temperature) {
		this.humidity = humidity;
		this.temperature = temperature;
	}

	public int getHumidity() {
		return humidity;
	}

	public int getTemperature() {
		return temperature;
	}
}
