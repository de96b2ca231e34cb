/*
 * Sends signed form posts to the feeder endpoints and hands back the reply text. Each public
 * method puts its own arguments into a new HashMap and passes it, with a fixed endpoint name
 * appended to apiUrl, to request. request adds five shared credential and time fields, builds the
 * encoded body, posts it and reads the reply line by line. The static fields are shared by every
 * instance and read at send time, so configure changes every request that starts after it returns.
 * httpApiUrl is not read by any method shown here.
 */
package cn.galridor.common.feeder;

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
 * Client for the feeder endpoints. Every public call posts a signed form and returns the raw
 * response text, or an empty string when the call fails (a timeout after three attempts).
 */
public class FeederApi {
	/********************************************************************************************************/
	
	/** apiUrl
	 */
	public static String apiUrl ="https://api.vendor.example/public/feeder/";
	
	/** httpApiUrl
	 */
	public static String httpApiUrl ="http://api.vendor.example/public/feeder/";
	
	/** appID
	 */
	public static String appId ="YOUR_APP_ID";
	
	/** appName:Feeder
	 */
	public static String appName ="Feeder";
	
	/** appSign
	 */
	public static String appSecret ="YOUR_APP_SECRET";
	
	/** APIVersion
	 */
	public static String apiVersion ="V2.0.2";
	
	/********************************************************************************************************/

	/** 构造
	 */
	public FeederApi() {}
	
	/** request: POST 带签名参数，param 为 null 时 GET；超时后重试
	 */
	private String request(String url, HashMap<String, String> param) {
		// Starts with three attempts; the overload below counts down from this value.
		return this.request(url, param, 3);
	}

	/**
	 * tries is the number of attempts left, including this one, so a value of 1 means a timeout
	 * here is final.
	 */
	private String request(String url, HashMap<String, String> param, int tries) {
		// result stays "" unless the whole reply is read, so every exception path returns "".
		String result = "";
		StringBuffer response =new StringBuffer();
		try {
			URL _url = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection)_url.openConnection();
			urlConnection.setDoInput(true);
			// Output must be enabled before getOutputStream can be written on the POST path; the
			// GET path never writes a body.
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			// 5000 ms applies to connecting only and is the only timeout set here, so it is the
			// main source of the SocketTimeoutException handled below.
			urlConnection.setConnectTimeout(5000);
			// A null map means a plain GET with no signature fields at all.
			if(param==null){
				urlConnection.setRequestMethod("GET");
			}else{
				// Whole seconds, e.g. 12345678 ms gives "12345"; within one attempt the same value
				// feeds timeStamp, timeSign and accessSign.
				String timestamp =""+System.currentTimeMillis()/1000;
				// These puts replace any caller value under the same key, and on a retry they
				// overwrite the previous attempt's values in the same map.
				param.put("appID", appId);
				// appSign depends only on appName and appSecret, so it is identical for every call
				// until configure changes them.
				param.put("appSign", Signer.sign(appName+appSecret));
				param.put("APIVersion", apiVersion);
				param.put("timeStamp", timestamp);
				param.put("timeSign", Signer.sign("YOUR_TIME_PREFIX"+timestamp+"YOUR_TIME_SUFFIX"));
				StringBuffer bf = new StringBuffer();
				// HashMap order is unspecified, so the field order in the body can vary between
				// calls; each field is followed by "&".
				for(String key:param.keySet()){
					String value =param.get(key);
					if(key.equals("accessToken")){
						// accessToken 不直接发送，而是以 accessSign 签名代替
						bf.append("accessSign");
						bf.append("=");
						// The token itself never goes into the body, only this signature over
						// userID, a fixed text, the timestamp, a fixed salt and the token; when
						// the map has no userID the concatenation inserts the text null.
						bf.append(Signer.sign(param.get("userID")+"Contoso"+timestamp+"YOUR_ACCESS_SALT"+value));
					}else{
						bf.append(key);
						bf.append("=");
						// String.valueOf turns a null argument into the text "null", so URLEncoder
						// never receives null; e.g. "a b&c" encodes to "a+b%26c".
						bf.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
					}
					bf.append("&");
				}
				// Drops the trailing "&", e.g. "x=1&y=2&" becomes "x=1&y=2"; the buffer is never
				// empty here because five fields were just added.
				bf.delete(bf.length()-1, bf.length());
				// Logs the full encoded body, signatures included, under appName.
				Logger.log(appName, "parms:"+url+"?"+bf);
				byte[] data = bf.toString().getBytes();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The length is the byte count of the body as sent.
				urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
				// getOutputStream opens the connection, so the connect call that follows has no
				// further effect on this path.
				urlConnection.getOutputStream().write(data);
			}
			urlConnection.connect();
			// For an error status HttpURLConnection throws here instead of returning a stream, so
			// such replies end in the generic catch and yield "".
			InputStream inputStream =urlConnection.getInputStream();
			InputStreamReader inputReader =new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferReader =new BufferedReader(inputReader);
			String line ="";
			// readLine strips the line ending and "\r\n" is appended to every line, e.g. a body
			// "{}" becomes "{}\r\n".
			while ((line =bufferReader.readLine()) !=null) {
				response.append(line);
				response.append("\r\n");
			}
			// The streams are closed and the connection is dropped only on this success path.
			bufferReader.close();
			inputReader.close();
			inputStream.close();
			urlConnection.disconnect();
			result =response.toString();
		} catch (SocketTimeoutException e) {
			// The call is retried with the same map, up to tries attempts in all; the last timeout
			// gives "". Each attempt re-signs with a new timestamp.
			if (tries > 1) return this.request(url, param, tries - 1);
		}catch (Exception e) {
			// Any other failure, such as a malformed URL or an error status, is printed and not
			// retried.
			e.printStackTrace();
		}
		// A retried call returns straight from the inner call, so each failed outer attempt skips
		// this log and only the last attempt's result is logged.
		Logger.log(appName, "result:"+result);
		return result;
	}

	/** configure
	 */
	public static void configure(String appId, String appName, String appSecret, String apiVersion){
		// Only these four values change; apiUrl keeps its current value.
		FeederApi.appId = appId;
		FeederApi.appName = appName;
		FeederApi.appSecret = appSecret;
		FeederApi.apiVersion = apiVersion;
	}



	/** 通过条形码获取详细资源信息
	 */
	public String getMpiByBarcode(String barcode, String accessToken) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("accessToken", accessToken);
		param.put("barcode", barcode);
		// No userID is sent here, so accessSign is computed with the text null in its place.
		return this.request(apiUrl+"get_mpi_by_barcode", param);
	}

	/** get_mpr
	 */
	public String getMpr(String userID, String subuserID, String accessToken) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("subuserID", subuserID);
		// Several endpoints repeat this shape of userID, subuserID and token; only the endpoint
		// name and the extra fields differ.
		return this.request(apiUrl+"get_mpr", param);
	}

	/** 添加配方的温度设置
	 */
	public String addTempSetting(String userID, String subuserID, String accessToken, String brewTemp, String feedTemp) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("subuserID", subuserID);
		param.put("brewTemp", brewTemp);
		param.put("feedTemp", feedTemp);
		// brewTemp and feedTemp are passed as strings and URL-encoded as they are; no range is
		// checked here.
		return this.request(apiUrl+"add_temp_setting", param);
	}

	/** add_mpr_by_mpi
	 */
	public String addMprByMpi(String userID, String subuserID, String accessToken, String brand, String brewTemp, String segment) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("subuserID", subuserID);
		param.put("brand", brand);
		param.put("brewTemp", brewTemp);
		param.put("segment", segment);
		return this.request(apiUrl+"add_mpr_by_mpi", param);
	}

	/** 根据配方品牌获取配方资源信息
	*/
	public String getMpiByBrand(String brand, String accessToken) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("accessToken", accessToken);
		param.put("brand", brand);
		// Like getMpiByBarcode, this has no userID, so its accessSign is also built with the text
		// null.
		return this.request(apiUrl+"get_mpi_by_brand", param);
	}

	/** get_client_customize_info
	*/
	public String getClientCustomizeInfo(String userID, String accessToken, String brandID) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("brandID", brandID);
		return this.request(apiUrl+"get_client_customize_info", param);
	}

	/** 设置定时喂奶时间
	*/
	public String addFeedTime(String userID, String subuserID, String accessToken, String data) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("subuserID", subuserID);
		// data goes out as one encoded field, whatever structure the caller put into the string.
		param.put("data", data);
		return this.request(apiUrl+"add_feed_time", param);
	}

	/** 获取定时喂奶时间设置
	*/
	public String getFeedTime(String userID, String subuserID, String accessToken, String startDate, String endDate) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("subuserID", subuserID);
		param.put("startDate", startDate);
		// startDate and endDate are passed through unchanged; their format is left to the caller.
		param.put("endDate", endDate);
		return this.request(apiUrl+"get_feed_time", param);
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
		// Same endpoint name and fields as JuicerApi.bindUseInfo, but posted under this class's
		// apiUrl and credentials.
		return this.request(apiUrl+"bind_use_info", param);
	}

	/** get_dc_resource
	*/
	public String getDcResource(String userID, String accessToken, String brandID) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("brandID", brandID);
		return this.request(apiUrl+"get_dc_resource", param);
	}

	/** 使用条形码添加配方
	*/
	public String addMprByBarcode(String userID, String subuserID, String accessToken, String barcode) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("subuserID", subuserID);
		param.put("barcode", barcode);
		return this.request(apiUrl+"add_mpr_by_barcode", param);
	}

	/** 检查固件版本信息
	 */
	public String checkFirmwareVersion(String userID, String accessToken, String hardwareVer, String firmwareVer) {
		HashMap<String, String> param =new HashMap<String, String>();
		param.put("userID", userID);
		param.put("accessToken", accessToken);
		param.put("hardwareVer", hardwareVer);
		param.put("firmwareVer", firmwareVer);
		// The endpoint name firmware_v_check does not follow the method name.
		return this.request(apiUrl+"firmware_v_check", param);
	}

}
