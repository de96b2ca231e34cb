/*
 * Client for the temperature, cold-compress and medicine-box record endpoints. Each public method
 * packs its arguments into a HashMap and passes it to sendRequest, which signs, form-encodes and
 * posts them and returns the reply body as a string. A request that hits a socket timeout is
 * retried, up to three attempts in all. setConfig replaces the static app identity, key and
 * version, so every instance signs with the values set last. Failures never throw to the caller;
 * they come back as an empty string.
 */
package cn.galridor.common.smarttemp;

import android.util.Log;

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

public class SmartTempApi {

    public static String httpsBaseUrl = "https://api.medibox.example/public/smarttemp/";
    public static String httpBaseUrl = "http://api.medibox.example/public/smarttemp/";

    public static String appId = "YOUR_APP_ID";
    public static String appName = "SmartTemp";
    public static String appKey = "YOUR_APP_KEY";
    public static String apiVersion = "V2.0.0";

    /**
     * Entry point for the public methods; it allows three attempts on timeouts.
     */
    private String sendRequest(String url, HashMap<String, String> parms) {
        return sendRequest(url, parms, 3);
    }

    /**
     * tries counts the attempts left, including this one. Only SocketTimeoutException causes a
     * retry; other exceptions are printed and give an empty string. With the default of 3: a
     * timeout retries with 2, another retries with 1, and a third finds tries > 1 false and
     * returns an empty string.
     */
    private String sendRequest(String url, HashMap<String, String> parms, int tries) {
        String responseString = "";//状态码 失败
        HttpURLConnection connection;
        StringBuffer result = new StringBuffer();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(5000);
            if (null == parms) {
                connection.setRequestMethod("GET");
            } else {
                // Each attempt builds a fresh timestamp, and the puts below overwrite the last
                // attempt's fields in the same map, so the signatures match the new time.
                String timeStamp = "" + System.currentTimeMillis() / 1000;
                parms.put("appID", appId);
                parms.put("appSign", Signer.sign(appName + appKey));
                parms.put("APIVersion", apiVersion);
                parms.put("timeStamp", timeStamp);
                parms.put("timeSign", Signer.sign("YOUR_TIME_SIGN_PREFIX" + timeStamp + "YOUR_TIME_SIGN_SUFFIX"));

                StringBuffer buffer = new StringBuffer();
                for (String key : parms.keySet()) {
                    // For plain fields, String.valueOf sends a null value as the four letters of
                    // the word null instead of failing. The token alone is signed raw, without URL
                    // encoding.
                    String value = parms.get(key);
                    if (key.equals("accessToken")) {
                        // Only the key is logged; the token value is masked.
                        Log.d("lx", key + ":***");
                        // The accessToken entry stays in the map, so a retry signs it again with
                        // the new timestamp, while the body carries only accessSign.
                        String sign = Signer.sign(parms.get("userID") + "Medibox" + timeStamp + "YOUR_ACCESS_SIGN_SALT" + value);
                        buffer.append("accessSign");
                        buffer.append("=");
                        buffer.append(sign);
                    } else {
                        buffer.append(key);
                        buffer.append("=");
                        buffer.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                    }
                    buffer.append("&");
                }
                // At least five fields are always present, so only the trailing ampersand is
                // removed.
                buffer.delete(buffer.length() - 1, buffer.length());
                Logger.print(appName, "parms:" + url + "?" + buffer);
                byte[] mydata = buffer.toString().getBytes();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length is the byte count of the platform-default encoding, which matches the
                // bytes written next.
                connection.setRequestProperty("Content-Length", String.valueOf(mydata.length));
                connection.getOutputStream().write(mydata);
            }

            connection.connect();
            InputStream inputStream = connection.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");//To handle Chinese characters
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
                result.append("\r\n");
            }
            bufferedReader.close();
            reader.close();
            inputStream.close();
            connection.disconnect();

            // This is set only after the whole body is read, so a failure partway through the read
            // leaves the result empty rather than partial.
            responseString = result.toString();
        } catch (SocketTimeoutException e) {
            // The retried call logs its own result, so returning here skips the log line below.
            if (tries > 1) return sendRequest(url, parms, tries - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.print(appName, "result:" + responseString);
        return responseString;
    }


    /**
     * Rewrites the static identity and version that every later request of every instance uses; no
     * value is checked.
     */
    public static void setConfig(String id, String name, String key, String version) {
        appId = id;
        appName = name;
        appKey = key;
        apiVersion = version;
    }

    /**
     * 获取设备的体温数据
     *
     * @param userID      注册ID
     * @param subuserID   子用户ID
     * @param accessToken 用户接入令牌
     * @param year        年
     * @param month       月
     * @param day         日
     */
    public String getTemp(String userID, String subuserID, String accessToken, String year, String month, String day) {
        // The date parts are sent as given, without any check of their format.
        HashMap<String, String> parms = new HashMap<>();
        parms.put("userID", userID);
        parms.put("accessToken", accessToken);
        parms.put("subuserID", subuserID);
        parms.put("year", year);
        parms.put("month", month);
        parms.put("day", day);
        // Each endpoint name is appended to the HTTPS base URL; none of these methods uses the
        // HTTP base.
        return sendRequest(httpsBaseUrl + "get_temp", parms);
    }

    /**
     * 获取冰敷机的使用记录
     *
     * @param userID      注册ID
     * @param subuserID   子用户ID
     * @param accessToken 用户接入令牌
     * @param year        年
     * @param month       月
     * @param day         日
     * @param orderBy     排序方式
     */
    public String getColdCompressRecord(String userID, String subuserID, String accessToken, String year, String month, String day, String orderBy) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("userID", userID);
        parms.put("accessToken", accessToken);
        parms.put("subuserID", subuserID);
        parms.put("year", year);
        parms.put("month", month);
        parms.put("day", day);
        // The sort order is sent under the lower-case field name orderby.
        parms.put("orderby", orderBy);
        return sendRequest(httpsBaseUrl + "get_cold_compress_record", parms);
    }

    /**
     * 添加体温数据
     *
     * @param userID      注册ID
     * @param subuserID   子用户ID
     * @param accessToken 用户接入令牌
     * @param data        体温数据
     */
    public String addTemp(String userID, String subuserID, String accessToken, String data) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("userID", userID);
        parms.put("accessToken", accessToken);
        parms.put("subuserID", subuserID);
        // data is URL-encoded like any other plain field and otherwise sent as given.
        parms.put("data", data);
        return sendRequest(httpsBaseUrl + "add_temp", parms);
    }

    /**
     * 向平台发送APP版本和设备固件版本信息
     *
     * @param userID          注册ID
     * @param subuserID       子用户ID
     * @param accessToken     用户接入令牌
     * @param identifier      未使用，始终发送空字符串
     * @param appVersion      APP版本号
     * @param firmwareVersion 固件版本号
     */
    public String bindUseInfo(String userID, String subuserID, String accessToken, String identifier, String appVersion, String firmwareVersion) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("userID", userID);
        parms.put("accessToken", accessToken);
        parms.put("subuserID", subuserID);
        parms.put("identifier", "");
        parms.put("appVersion", appVersion);
        parms.put("firmwareVersion", firmwareVersion);
        return sendRequest(httpsBaseUrl + "bind_use_info", parms);
    }

    /**
     * 获取药箱的使用记录
     *
     * @param userID      注册ID
     * @param subuserID   子用户ID
     * @param accessToken 用户接入令牌
     * @param year        年
     * @param month       月
     * @param day         日
     * @param orderBy     排序方式
     */
    public String getTakeMedicineRecord(String userID, String subuserID, String accessToken, String year, String month, String day, String orderBy) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("userID", userID);
        parms.put("accessToken", accessToken);
        parms.put("subuserID", subuserID);
        parms.put("year", year);
        parms.put("month", month);
        parms.put("day", day);
        parms.put("orderby", orderBy);
        return sendRequest(httpsBaseUrl + "get_take_madicine_record", parms);
    }

    /**
     * 获取所有有体温数据的日期
     *
     * @param userID      注册ID
     * @param subuserID   子用户ID
     * @param accessToken 用户接入令牌
     * @param orderBy     排序方式
     */
    public String getTempRecordDate(String userID, String subuserID, String accessToken, String orderBy) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("userID", userID);
        parms.put("accessToken", accessToken);
        parms.put("subuserID", subuserID);
        parms.put("orderby", orderBy);
        return sendRequest(httpsBaseUrl + "get_temp_record_date", parms);
    }

    /**
     * 添加冰敷记录
     *
     * @param data 冰敷记录数据
     */
    public String addColdCompressRecord(String userID, String subuserID, String accessToken, String data) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("userID", userID);
        parms.put("accessToken", accessToken);
        parms.put("subuserID", subuserID);
        parms.put("data", data);
        return sendRequest(httpsBaseUrl + "add_cold_compress_record", parms);
    }

    /**
     * 添加服药记录
     *
     * @param data 服药记录数据
     */
    public String addTakeMedicineRecord(String userID, String subuserID, String accessToken, String data) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("userID", userID);
        parms.put("accessToken", accessToken);
        parms.put("subuserID", subuserID);
        parms.put("data", data);
        return sendRequest(httpsBaseUrl + "add_take_madicine_record", parms);
    }


}
