/*
 * Each method builds its own parameter map and passes the full URL and map to JuicerApi's request.
 * The response text is returned unchanged, with no parsing here. Every call sends userID and
 * accessToken, and the rest vary by endpoint. The URL is built at call time from apiUrl plus the
 * endpoint name. request is invoked on this, so a subclass overriding it changes every call here.
 * HashMap accepts null values, so a null argument is stored as a null value under its key.
 */
package cn.galridor.common.http;

import cn.galridor.common.juicer.JuicerApi;

import java.util.HashMap;

/**
 * Client for the diaper data endpoints, signed and sent as the juicer's are (the same app ID, secret
 * and API version; JuicerApi's request). The path of each call is its method name in lower case
 * with underscores.
 */
public class ApiClient extends JuicerApi {
	/********************************************************************************************************/
	
	/** apiUrl
	 */
	public static String apiUrl ="https://api.vendor.example/public/diaper/";
	
	/********************************************************************************************************/

	/** 构造
	 */
	public ApiClient() {}

	/** get_resource: 获取资源配置
	 */
	public String getResource(String userID, String accessToken, String keyText) {
		// apiUrl is read on each call, so assigning the public static field redirects all later
		// requests; it ends with "/", so the endpoint name is appended directly.
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("keyText", keyText);
		return this.request(apiUrl+"get_resource", param);
	}

	/** update_resource: 更新资源
	 */
	public String updateResource(String userID, String accessToken, String type, String keyText) {
		// Same fields as getResource plus type.
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("type", type);
		param.put("keyText", keyText);
		return this.request(apiUrl+"update_resource", param);
	}

	/** query_brand: 查询品牌
	 */
	public String queryBrand(String userID, String subuserID, String accessToken, String name, String type, String mark) {
		// The only call here sending name and mark; subuserID travels alongside userID.
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("subuserID", subuserID);
		param.put("accessToken", accessToken);
		param.put("name", name);
		param.put("type", type);
		param.put("mark", mark);
		return this.request(apiUrl+"query_brand", param);
	}

	/** submit_value: 提交数值
	 */
	public String submitValue(String userID, String accessToken, String type, String key) {
		// The submitted value goes under the key "key", with type beside it.
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("type", type);
		param.put("key", key);
		return this.request(apiUrl+"submit_value", param);
	}

	/** get_count: 获取次数
	 */
	public String getCount(String userID, String accessToken, String time) {
		// time is sent exactly as given, with no formatting applied here.
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("time", time);
		return this.request(apiUrl+"get_count", param);
	}

	/** get_pee_alarm: 获取尿湿提醒
	 */
	public String getPeeAlarm(String userID, String accessToken, String time) {
		// Same parameter set as getCount, sent to a different endpoint.
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("time", time);
		return this.request(apiUrl+"get_pee_alarm", param);
	}

	/** get_data_list: 获取数据列表
	 */
	public String getDataList(String userID, String accessToken, String type) {
		// type is the only filter beyond the user fields.
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("type", type);
		return this.request(apiUrl+"get_data_list", param);
	}

	/** fetch_detail: 设备详情
	 */
	public String fetchDetail(String userID, String subuserID, String accessToken, String devCode) {
		// The device goes under "devCode", while the pee-alarm calls below use "deviceCode" for
		// the same kind of value.
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("subuserID", subuserID);
		param.put("accessToken", accessToken);
		param.put("devCode", devCode);
		return this.request(apiUrl+"fetch_detail", param);
	}

	/** fetch_profile: 宝宝资料
	 */
	public String fetchProfile(String userID, String subuserID, String accessToken, String profileID) {
		// The map holds both "subuserID" and "subUserID". HashMap keys are case-sensitive, so the
		// caller's subuserID and profileID are sent as two separate parameters.
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("subuserID", subuserID);
		param.put("accessToken", accessToken);
		param.put("subUserID", profileID);
		return this.request(apiUrl+"fetch_profile", param);
	}

	/** fetch_status: 设备状态
	 */
	public String fetchStatus(String userID, String subuserID, String accessToken, String devCode) {
		// Same parameters and keys as fetchDetail.
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("subuserID", subuserID);
		param.put("accessToken", accessToken);
		param.put("devCode", devCode);
		return this.request(apiUrl+"fetch_status", param);
	}

	/** get_pee_alarm_time: 尿湿时间
	 */
	public String getPeeAlarmTime(String userID, String subuserID, String accessToken, String type, String deviceCode) {
		// getPeeAlarmTime, getPeeAlarmTimes, getPeeAlarmForecast and getReplaceDiaperTimes build
		// identical maps of five fields; only the endpoint name differs.
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("subuserID", subuserID);
		param.put("accessToken", accessToken);
		param.put("type", type);
		param.put("deviceCode", deviceCode);
		return this.request(apiUrl+"get_pee_alarm_time", param);
	}

	/** get_pee_alarm_times: 尿湿次数
	 */
	public String getPeeAlarmTimes(String userID, String subuserID, String accessToken, String type, String deviceCode) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("subuserID", subuserID);
		param.put("accessToken", accessToken);
		param.put("type", type);
		param.put("deviceCode", deviceCode);
		return this.request(apiUrl+"get_pee_alarm_times", param);
	}

	/** get_pee_alarm_forecast: 尿湿预测
	 */
	public String getPeeAlarmForecast(String userID, String subuserID, String accessToken, String type, String deviceCode) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("subuserID", subuserID);
		param.put("accessToken", accessToken);
		param.put("type", type);
		param.put("deviceCode", deviceCode);
		return this.request(apiUrl+"get_pee_alarm_forecast", param);
	}

	/** get_replace_diaper_times: 换尿布次数
	 */
	public String getReplaceDiaperTimes(String userID, String subuserID, String accessToken, String type, String deviceCode) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("subuserID", subuserID);
		param.put("accessToken", accessToken);
		param.put("type", type);
		param.put("deviceCode", deviceCode);
		return this.request(apiUrl+"get_replace_diaper_times", param);
	}

	/** get_monthly_statistics: 每月每天的尿湿次数
	 */
	public String getMonthlyStatistics(String userID, String accessToken, String year, String month) {
		// year and month are passed as text in whatever form the caller gives.
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("year", year);
		param.put("month", month);
		return this.request(apiUrl+"get_monthly_statistics", param);
	}

	/** check_code: 验证次数码
	 */
	public String checkCode(String userID, String accessToken, String code) {
		// code is the only field beyond the user's id and token.
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("code", code);
		return this.request(apiUrl+"check_code", param);
	}
}
