/*
 * Plain record with an id, owning user, title, time in milliseconds and a status. id and status
 * have setters but no getters here.
 */
package cn.galridor.fruitcup.model;

/**
 * 一条果汁记录：品种 title，时间 time (毫秒)，所属用户 userId
 */
public class AlarmInfo {
	private int id;
	private String userId;
	private String title;
	private long time;
	private int status;

	public AlarmInfo() {
	}

	/**
	 * Leaves id and status at 0 and userId null until their setters run.
	 */
	public AlarmInfo(long time, String title) {
		this.time = time;
		this.title = title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
