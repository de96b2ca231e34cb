package com.syravan.feeder.model;

import java.io.Serializable;

/**
 * Disinfection
 */
public class Disinfection implements Serializable {
	private int id = 0;
	private long start_time = 0; // 开始时间
	private long end_time= 0; // 结束时间
	private String title1;
	private String title2;
	private int status = 0;
	private String user_id;

	/**
	 * @return id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            要设置的 id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return start_time
	 */
	public long getStart_time() {
		return start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	/**
	 * @return title1
	 */
	public String getTitle1() {
		return title1;
	}

	/**
	 * @param title1
	 *            要设置的 title1
	 */
	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	/**
	 * @return title2
	 */
	public String getTitle2() {
		return title2;
	}

	/**
	 * @param title2
	 *            要设置的 title2
	 */
	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	/**
	 * @return status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            要设置的 status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

}
