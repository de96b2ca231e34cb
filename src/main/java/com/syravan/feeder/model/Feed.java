/*
 * Serializable holder for one feeding: the user id, the time in milliseconds, and an upload flag
 * that starts at 0.
 */
package com.syravan.feeder.model;

import java.io.Serializable;

/**
 * 一次喂食记录（t_feed）
 */
public class Feed implements Serializable {
	private String user_id;
	private long time; // 喂食时间，毫秒
	private int status = 0; // 0 未上传，1 已上传

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
