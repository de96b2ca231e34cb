/*
 * Sends signed, form-encoded POST requests to three sign-in activity endpoints and returns each
 * reply body as one string. Each public method fills a HashMap with its fields and passes it to
 * sendRequest. sendRequest adds the shared app fields, a timestamp in seconds and signatures, and
 * puts a signature in place of any access token. It then logs the query, posts it with an 8-second
 * connect timeout and joins the reply lines. The base URLs, credentials, API version and paths are
 * static, so changing one affects every later request.
 */
package cn.galridor.common.api;

import cn.galridor.common.util.Logger;
import cn.galridor.common.util.Signer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class FeederApi {

    public static String httpsBaseUrl = "https://api.medibox.example/public/feeder/";
    public static String httpBaseUrl = "http://api.medibox.example/public/feeder/";

    public static String appId = "YOUR_APP_ID";
    public static String appName = "Feeder";
    public static String appKey = "YOUR_APP_KEY";
    public static String apiVersion = "V2.0.2";

    public static String clientSignInActPath = "get_client_signin_act_info";
    public static String setUserSignInActPath = "set_user_signin_act_info";
    public static String getUserSignInActPath = "get_user_signin_act_info";

    /**
     * Returns the body with every line ended by CRLF. It returns an empty string if any step
     * throws, because responseString is set only after the whole body is read. A null map sends a
     * GET with no body. Otherwise the caller's map is changed in place.
     */
    private String sendRequest(String url, HashMap<String, String> parms) {
        String responseString = "";
        HttpURLConnection connection;
        StringBuffer result = new StringBuffer();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(8000);
            if (null == parms) {
                connection.setRequestMethod("GET");
            } else {
                // The value is in seconds, and the same value feeds timeStamp, timeSign and the
                // access signature so they agree.
                long timeStamp = System.currentTimeMillis() / 1000;
                parms.put("appID", appId);
                parms.put("appSign", Signer.sign(appName + appKey));
                parms.put("APIVersion", apiVersion);
                parms.put("timeStamp", timeStamp + "");
                parms.put("timeSign", Signer.sign("YOUR_TIME_SIGN_PREFIX" + timeStamp + "YOUR_TIME_SIGN_SUFFIX"));

                StringBuffer buffer = new StringBuffer();
                // HashMap gives no key order, so the order of fields in the body can differ
                // between calls.
                for (String key : parms.keySet()) {
                    String value = URLEncoder.encode(parms.get(key), "utf-8");
                    if (key.equals("accessToken")) {
                        // The token is URL-encoded before it is signed, and only accessSign goes
                        // into the body in its place.
                        String sign = Signer.sign(parms.get("userID") + "Medibox" + timeStamp + "YOUR_ACCESS_SIGN_SALT" + value);
                        buffer.append("accessSign");
                        buffer.append("=");
                        buffer.append(sign);
                    } else {
                        buffer.append(key);
                        buffer.append("=");
                        buffer.append(value);
                    }
                    buffer.append("&");
                }
                // The map always holds at least the five fields added above, so the buffer is
                // never empty and this drops only the trailing ampersand.
                buffer.delete(buffer.length() - 1, buffer.length());
                Logger.print(appName, "parms:\n" + url + "?" + buffer);
                byte[] mydata = buffer.toString().getBytes();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(mydata);
            }

            InputStream inputStream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
                result.append("\r\n");
            }
            bufferedReader.close();
            responseString = result.toString();

            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return responseString;
        }
        Logger.print(appName, "result:" + responseString);
        return responseString;
    }

    public String getClientSignInActInfo(String clientID, String brandID) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("clientID", clientID);
        parms.put("brandID", brandID);
        // sendRequest overwrites appID with the same static value, so this entry has no separate
        // effect.
        parms.put("appID", appId);
        return sendRequest(httpsBaseUrl + clientSignInActPath, parms);
    }

    public String setUserSignInActInfo(String userID, String accessToken, String status) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("userID", userID);
        parms.put("accessToken", accessToken);
        // The status argument is sent under the field name level.
        parms.put("level", status);
        return sendRequest(httpsBaseUrl + setUserSignInActPath, parms);
    }

    public String getUserSignInActInfo(String userID, String accessToken) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("userID", userID);
        parms.put("accessToken", accessToken);
        return sendRequest(httpsBaseUrl + getUserSignInActPath, parms);
    }

}
