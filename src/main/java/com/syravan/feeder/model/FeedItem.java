/*
 * Serializable record of one scheduled feeding alarm: its time of day, repeat interval, seven-day
 * mask, on/off flag, sound and vibrate settings and owning user id, held in plain fields behind
 * getters and setters that check nothing. Scheduling code in this program reads alarm_time, used,
 * id, title and sound to set or cancel the matching system alarm.
 */
package com.syravan.feeder.model;

import java.io.Serializable;

public class FeedItem implements Serializable {
	/**
	 * Seven characters, one per day; the default leaves every day off, and the setter stores any
	 * string given without checking its length.
	 */
	private String alarm_days = "0000000";	// 1 开启，0 关闭 7天。
	private String alarm_again; // 间隔
	/**
	 * The scheduler splits this on ':' and parses the first two parts as hour and minute, so a
	 * value like "7:30" is required or parsing throws.
	 */
	private String alarm_time; // 首次闹钟时间
	/**
	 * The scheduler builds its alarm request code by putting "3" before this id, e.g. id 12 gives
	 * 312.
	 */
	private int id;
	private String title; // 时间段名
	/**
	 * Only the value 1 makes the scheduler set an alarm for this item.
	 */
	private int used; // 0：未开启，1：已开启
	private int sound;
	private String user_id;

	private String title2;
	private int status = 0;
	private int type = 0;
	private int vibrate;

	public String getAlarm_again() {
		return alarm_again;
	}

	public String getAlarm_days() {
		return alarm_days;
	}

	public String getAlarm_time() {
		return alarm_time;
	}

	public int getId() {
		return id;
	}

	public int getSound() {
		return sound;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getTitle2() {
		return title2;
	}

	public int getType() {
		return type;
	}

	public int getUsed() {
		return used;
	}

	public String getUser_id() {
		return user_id;
	}

	public int getVibrate() {
		return vibrate;
	}

	public void setAlarm_again(String alarm_again) {
		this.alarm_again = alarm_again;
	}

	public void setAlarm_days(String alarm_days) {
		this.alarm_days = alarm_days;
	}

	public void setAlarm_time(String alarm_time) {
		this.alarm_time = alarm_time;
	}

	public void setID(int id) {
		this.id = id;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}

}
