/*
 * Posts signed form requests to the juicer endpoints. Public methods put their arguments into a
 * new map and pass it to request, which adds the app id, version and time fields and replaces the
 * token with a signature before posting the body. The static settings belong to this class alone.
 * The two-argument request is protected, so a subclass can reach other endpoints through the same
 * signing and retry path.
 */
package cn.galridor.common.juicer;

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
 * Client for the juicer endpoints. Each call returns the response text, with "\r\n" after every
 * line, or "" when an exception occurs (a timeout after three attempts).
 */
public class JuicerApi {
	/********************************************************************************************************/
	
	/** apiUrl
	 */
	public static String apiUrl ="https://api.vendor.example/public/juicer/";
	
	/** httpApiUrl
	 */
	public static String httpApiUrl ="http://api.vendor.example/public/juicer/";
	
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
	public JuicerApi() {}
	
	/** request: POST 带签名参数，param 为 null 时 GET；超时后重试
	 */
	protected String request(String url, HashMap<String, String> param) {
		// Gives any caller, including a subclass, three attempts.
		return this.request(url, param, 3);
	}

	/**
	 * Only this class can pick the number of attempts; each timeout calls back here with one
	 * fewer.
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
			// Timeouts while connecting raise SocketTimeoutException after 5000 ms and lead to a
			// retry.
			urlConnection.setConnectTimeout(5000);
			if(param==null){
				urlConnection.setRequestMethod("GET");
			}else{
				// Computed once per attempt, so each retry signs with a later time.
				String timestamp =""+System.currentTimeMillis()/1000;
				param.put("appID", appId);
				param.put("appSign", Signer.sign(appName+appSecret));
				param.put("APIVersion", apiVersion);
				param.put("timeStamp", timestamp);
				param.put("timeSign", Signer.sign("YOUR_TIME_PREFIX"+timestamp+"YOUR_TIME_SUFFIX"));
				StringBuffer bf = new StringBuffer();
				// Iterates the caller's map after the five shared fields are added, so those are
				// encoded too.
				for(String key:param.keySet()){
					String value =param.get(key);
					if(key.equals("accessToken")){
						// accessToken 不直接发送，而是以 accessSign 签名代替
						bf.append("accessSign");
						bf.append("=");
						// The same fixed text and salt are used as in the other API classes, so
						// the access signature does not depend on this class's appName.
						bf.append(Signer.sign(param.get("userID")+"Contoso"+timestamp+"YOUR_ACCESS_SALT"+value));
					}else{
						bf.append(key);
						bf.append("=");
						bf.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
					}
					bf.append("&");
				}
				// Safe to cut one character because the loop always ran at least five times,
				// leaving a trailing "&".
				bf.delete(bf.length()-1, bf.length());
				Logger.log(appName, "parms:"+url+"?"+bf);
				byte[] data = bf.toString().getBytes();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
				// Writes the body and opens the connection in one step; nothing is sent if an
				// earlier line throws.
				urlConnection.getOutputStream().write(data);
			}
			urlConnection.connect();
			// An error status makes this throw, giving "" with no retry.
			InputStream inputStream =urlConnection.getInputStream();
			InputStreamReader inputReader =new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferReader =new BufferedReader(inputReader);
			String line ="";
			// Each line ends with "\r\n" in the result, whatever ending the server used.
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
			// The same map is resent with a new timestamp, up to tries attempts in all; the last
			// timeout gives "".
			if (tries > 1) return this.request(url, param, tries - 1);
		}catch (Exception e) {
			// Printed and not retried; only SocketTimeoutException triggers another attempt.
			e.printStackTrace();
		}
		Logger.log(appName, "result:"+result);
		return result;
	}

	/** 获取榨汁机菜单
	 */
	public String getJuiceMenu(String userID, String accessToken) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		// Sends only the user and token fields beside the shared ones; there is no subuserID.
		return this.request(apiUrl+"get_juice_menu", param);
	}

	/** add_juice_record
	 */
	public String addJuiceRecord(String userID, String subuserID, String accessToken, String data) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("subuserID", subuserID);
		// data is sent as a single URL-encoded field.
		param.put("data", data);
		return this.request(apiUrl+"add_juice_record", param);
	}

	/** bind_use_info
	*/
	public String bindUseInfo(String userID, String subuserID, String accessToken, String identifier, String appVersion, String firmwareVersion) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("subuserID", subuserID);
		param.put("identifier", identifier);
		param.put("appVersion", appVersion);
		param.put("firmwareVersion", firmwareVersion);
		return this.request(apiUrl+"bind_use_info", param);
	}

	/** get_juice_record
	*/
	public String getJuiceRecord(String userID, String subuserID, String accessToken, String year, String month, String day, String orderby) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("subuserID", subuserID);
		param.put("year", year);
		param.put("month", month);
		param.put("day", day);
		param.put("orderby", orderby);
		// year, month, day and orderby are sent as separate strings with no checks; a null one is
		// sent as the text "null".
		return this.request(apiUrl+"get_juice_record", param);
	}
}
