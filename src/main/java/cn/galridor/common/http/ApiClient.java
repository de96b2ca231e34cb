package cn.galridor.common.http;

import cn.galridor.common.util.Logger;
import cn.galridor.common.util.Signer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Client for the diaper data endpoints. Each call returns the response text, with "\r\n" after every
 * line, or "" when a non-timeout exception occurs. The path of each call is its method name in
 * lower case with underscores.
 */
public class ApiClient {
	/********************************************************************************************************/
	
	/** apiUrl
	 */
	public static String apiUrl ="https://api.vendor.example/public/diaper/";
	
	/** appID
	 */
	public static String appId ="YOUR_APP_ID";
	
	/** appName
	 */
	public static String appName ="Contoso";
	
	/** appSign
	 */
	public static String appSecret ="YOUR_APP_SECRET";
	
	/** APIVersion
	 */
	public static String apiVersion ="V2.0.0";
	
	/********************************************************************************************************/

	/** 构造
	 */
	public ApiClient() {}
	
	/** request: POST 带签名参数，param 为 null 时 GET；超时后重试
	 */
	private String request(String url, HashMap<String, String> param) {
		// This stays "" unless the full body was read, which covers HTTP error statuses as well.
		String result = "";
		StringBuffer response =new StringBuffer();
		try {
			URL _url = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection)_url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			// Only connecting is limited, to 5000 ms. That timeout goes to the retry branch.
			urlConnection.setConnectTimeout(5000);
			if(param==null){
				urlConnection.setRequestMethod("GET");
			}else{
				// Milliseconds divided by 1000: 1700000000123 becomes "1700000000". One value
				// signs the whole request.
				String timestamp =""+System.currentTimeMillis()/1000;
				// The caller's map gains these keys. Because they are overwritten on a retry, they
				// are never sent twice.
				param.put("appID", appId);
				param.put("appSign", Signer.sign(appName+appSecret));
				param.put("APIVersion", apiVersion);
				param.put("timeStamp", timestamp);
				param.put("timeSign", Signer.sign("YOUR_TIME_PREFIX"+timestamp+"YOUR_TIME_SUFFIX"));
				StringBuffer bf = new StringBuffer();
				for(String key:param.keySet()){
					String value =param.get(key);
					// accessSign replaces accessToken and depends on the userID in this map, so
					// userID and accessToken must belong to the same user.
					if(key.equals("accessToken")){
						// accessToken 不直接发送，而是以 accessSign 签名代替
						bf.append("accessSign");
						bf.append("=");
						bf.append(Signer.sign(param.get("userID")+"Contoso"+timestamp+"YOUR_ACCESS_SALT"+value));
					}else{
						bf.append(key);
						bf.append("=");
						bf.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
					}
					bf.append("&");
				}
				// This trims the trailing "&" left by the loop. The map always holds the auth
				// keys, so the buffer is not empty.
				bf.delete(bf.length()-1, bf.length());
				Logger.log(appName, "parms:"+url+"?"+bf);
				byte[] data = bf.toString().getBytes();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
				urlConnection.getOutputStream().write(data);
			}
			urlConnection.connect();
			InputStream inputStream =urlConnection.getInputStream();
			InputStreamReader inputReader =new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferReader =new BufferedReader(inputReader);
			String line ="";
			while ((line =bufferReader.readLine()) !=null) {
				response.append(line);
				response.append("\r\n");
			}
			bufferReader.close();
			inputReader.close();
			inputStream.close();
			urlConnection.disconnect();
			result =response.toString();
		} catch (SocketTimeoutException e) {
			// The same map is resent with a new timestamp, repeating until an attempt does not
			// time out.
			return this.request(url, param);
		}catch (Exception e) {
			e.printStackTrace();
		}
		Logger.log(appName, "result:"+result);
		return result;
	}

	/** get_resource: 获取资源配置
	 */
	public String getResource(String userID, String accessToken, String keyText) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("keyText", keyText);
		return this.request(apiUrl+"get_resource", param);
	}

	/** update_resource: 更新资源
	 */
	public String updateResource(String userID, String accessToken, String type, String keyText) {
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
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("time", time);
		return this.request(apiUrl+"get_count", param);
	}

	/** get_pee_alarm: 获取尿湿提醒
	 */
	public String getPeeAlarm(String userID, String accessToken, String time) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("time", time);
		return this.request(apiUrl+"get_pee_alarm", param);
	}

	/** get_data_list: 获取数据列表
	 */
	public String getDataList(String userID, String accessToken, String type) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("type", type);
		return this.request(apiUrl+"get_data_list", param);
	}

	/** fetch_detail: 设备详情
	 */
	public String fetchDetail(String userID, String subuserID, String accessToken, String devCode) {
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
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("code", code);
		return this.request(apiUrl+"check_code", param);
	}
}
