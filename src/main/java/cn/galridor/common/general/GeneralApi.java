/*
 * Posts signed form requests to the general endpoints and returns the reply text. Each public
 * method fills a new map and passes it to request, which adds the signature fields, posts the
 * encoded body and reads the reply. The static settings are separate from the other API classes
 * and there is no configure method here, so changing credentials means assigning these public
 * fields directly before a call.
 */
package cn.galridor.common.general;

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
 * Client for the general endpoints. It has its own static appId, appName, appSecret and
 * apiVersion, separate from the other API classes, and returns "" on any failure (a timeout
 * after three attempts).
 */
public class GeneralApi {
	/********************************************************************************************************/
	
	/** apiUrl
	 */
	public static String apiUrl ="https://api.vendor.example/public/general/";
	
	/** httpApiUrl
	 */
	public static String httpApiUrl ="http://api.vendor.example/public/general/";
	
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
	public static String apiVersion ="V1.0.0";
	
	/********************************************************************************************************/

	/** 构造
	 */
	public GeneralApi() {}
	
	/** request: POST 带签名参数，param 为 null 时 GET；超时后重试
	 */
	private String request(String url, HashMap<String, String> param) {
		// Every call gets three attempts in total.
		return this.request(url, param, 3);
	}

	/**
	 * Each recursive retry lowers tries by one, so the third timeout falls through and returns "".
	 */
	private String request(String url, HashMap<String, String> param, int tries) {
		String result = "";
		StringBuffer response =new StringBuffer();
		try {
			URL _url = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection)_url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			// Only the connect phase has a 5000 ms limit; reading has no limit set here.
			urlConnection.setConnectTimeout(5000);
			if(param==null){
				urlConnection.setRequestMethod("GET");
			}else{
				// Seconds since the epoch as text, e.g. 98765432 ms gives "98765".
				String timestamp =""+System.currentTimeMillis()/1000;
				param.put("appID", appId);
				param.put("appSign", Signer.sign(appName+appSecret));
				param.put("APIVersion", apiVersion);
				param.put("timeStamp", timestamp);
				param.put("timeSign", Signer.sign("YOUR_TIME_PREFIX"+timestamp+"YOUR_TIME_SUFFIX"));
				StringBuffer bf = new StringBuffer();
				for(String key:param.keySet()){
					String value =param.get(key);
					if(key.equals("accessToken")){
						// accessToken 不直接发送，而是以 accessSign 签名代替
						bf.append("accessSign");
						bf.append("=");
						// Built from the map's userID, so checkAppVersion signs with the given
						// user, while a map without userID would sign the text null.
						bf.append(Signer.sign(param.get("userID")+"Contoso"+timestamp+"YOUR_ACCESS_SALT"+value));
					}else{
						bf.append(key);
						bf.append("=");
						bf.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
					}
					bf.append("&");
				}
				// Removes the last "&", so three fields give "a=1&b=2&c=3".
				bf.delete(bf.length()-1, bf.length());
				Logger.log(appName, "parms:"+url+"?"+bf);
				byte[] data = bf.toString().getBytes();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
				urlConnection.getOutputStream().write(data);
			}
			urlConnection.connect();
			// Error statuses throw here and fall to the generic catch, which gives "".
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
			// Set only after every line is read, so a partial read still returns "".
			result =response.toString();
		} catch (SocketTimeoutException e) {
			// A timeout reruns the whole request with fresh signatures, up to tries attempts in
			// all; the last timeout gives "".
			if (tries > 1) return this.request(url, param, tries - 1);
		}catch (Exception e) {
			// Non-timeout failures are printed once, with no retry.
			e.printStackTrace();
		}
		// After a failure this logs an empty result.
		Logger.log(appName, "result:"+result);
		return result;
	}

	/** app_v_check
	 */
	public String checkAppVersion(String userID, String accessToken, String appClientID, String appPlatformID, String appVer, String appVerName) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("appClientID", appClientID);
		param.put("appPlatformID", appPlatformID);
		param.put("appVer", appVer);
		param.put("appVerName", appVerName);
		// Six caller fields plus the five shared ones make eleven fields in the body.
		return this.request(apiUrl+"app_v_check", param);
	}

	/** get_store_url: 为所在省、市、区服务的商城页面
	 */
	public String getStoreUrl(String province, String city, String district) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("province", province);
		param.put("city", city);
		param.put("district", district);
		// No accessToken is put here, so no accessSign field is sent and userID is never needed;
		// the body has the three location fields plus the five shared ones.
		return this.request(apiUrl+"get_store_url", param);
	}
}
