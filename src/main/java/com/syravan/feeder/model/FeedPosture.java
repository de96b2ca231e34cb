/*
 * Serializable holder for one posture record that carries only its time in milliseconds.
 */
package com.syravan.feeder.model;

import java.io.Serializable;

/**
 * 一次喂食姿势记录（t_angle）
 */
public class FeedPosture implements Serializable {
	private long time; // 记录时间，毫秒

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
