/*
 * Serializable account record shared by the modules: id and access token, sub-user id, nickname,
 * and birth year and month kept as strings.
 */
package cn.galridor.model;

import java.io.Serializable;

/**
 * 用户（宝宝）信息；new User() 即未登录（id 为 null）
 */
public class User implements Serializable {

	private String id;
	private String accessToken;
	private String subUserID;
	private String nickName;
	/**
	 * year and month start as "" rather than null, so a freshly built User already reads as
	 * unfilled under getYear's rule. id, token, subUserID and nickname start null.
	 */
	private String year = "";
	private String month = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getSubUserID() {
		return subUserID;
	}

	public void setSubUserID(String subUserID) {
		this.subUserID = subUserID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/** 出生年份；"" 或 "null" 表示资料未填写 */
	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}
}
