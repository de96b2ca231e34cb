/*
 * Runs each server request on a shared three-thread pool and hands its outcome back through
 * ResultCallback on the handler's thread. Every request method reads the id and access token, and
 * for some also the sub-user id, from UserManager.currentUser, then calls the matching ApiClient
 * method and parses the JSON reply's status and msg. On status "1" the body is an empty string,
 * msg, the data text or one field taken from data; any other status gives msg, and any parse
 * failure gives status "" with body "ERROR". checkCode leaves a count in the singleton, and
 * saveChecked later adds it to the stored love count.
 */
package com.veltedor.diapersapp.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.galridor.common.http.ApiClient;
import cn.galridor.common.user.UserManager;

import com.veltedor.diapersapp.AppUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ApiManager {

    /**
     * status is the server's value ("1" on success) or "" when the reply could not be parsed; the
     * meaning of body depends on the method that was called.
     */
    public interface ResultCallback {
        void onResult(String status, String body);
    }

    /**
     * volatile so that the double-checked locking in getInstance never publishes a half-built
     * object to another thread.
     */
    private static volatile ApiManager instance;
    /**
     * Shared by every request; when more than three calls are pending, the rest wait in the queue,
     * and calls on different threads can finish in any order.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this singleton, which
     * is the first thread to call getInstance. That thread must have a Looper, and callbacks run
     * on it, so the first call belongs on the main thread. It is used only for post.
     */
    final Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * A single ApiClient is used by all pool threads at once.
     */
    private ApiClient client = new ApiClient();

    private ApiManager() {}

    /**
     * The lock is taken only while instance is still null; the second check inside it stops two
     * threads that both saw null from each building an object.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }

        return instance;
    }

    /**
     * Moves the callback off the pool thread onto the handler's thread so callers can touch views
     * in onResult.
     */
    private void notifyCallback(final ResultCallback callback, final String status, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(status, msg);
            }
        });
    }

    /**
     * Shared parser for replies that carry no payload: status "1" gives an empty body and any
     * other status gives msg. For example, {"status":"0","msg":"bad token"} gives ("0","bad
     * token"). A malformed reply, or one missing either key, makes JSONObject throw and gives
     * ("","ERROR").
     */
    private void handleResponse(String result, ResultCallback callback) {
        try {
            JSONObject obj = new JSONObject(result);
            String status = obj.getString("status");
            String msg = obj.getString("msg");
            String returnMsg = status.equals("1") ? "" : msg;
            notifyCallback(callback, status, returnMsg);
        } catch (Exception e) {
            e.printStackTrace();
            notifyCallback(callback, "", "ERROR");
        }
    }

    public void reset() { }

    /**
     * On success the body is data.resource. data is read as text and parsed again, so it must hold
     * a JSON object.
     */
    public void getResource(final String keyText, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                // UserManager.currentUser is read on the pool thread when the task runs, so a user
                // must already be logged in by then, not just when the method is called.
                String result = client.getResource(UserManager.currentUser.getId(),
                        UserManager.currentUser.getAccessToken(), keyText);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        JSONObject resourceObj = new JSONObject(obj.getString("data"));
                        String resource = resourceObj.getString("resource");
                        notifyCallback(callback, status, resource);
                    } else {
                        notifyCallback(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Same parsing as handleResponse, written inline: an empty body on success, otherwise msg.
     */
    public void updateResource(final String type, final String keyText, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                String result = client.updateResource(UserManager.currentUser.getId(),
                        UserManager.currentUser.getAccessToken(), type, keyText);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    String returnMsg = status.equals("1") ? "" : msg;
                    notifyCallback(callback, status, returnMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Also sends the sub-user id; on success the body is data.brandID.
     */
    public void queryBrand(final String name, final String type, final String mark, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                String result = client.queryBrand(UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(),
                        name, type, mark);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        JSONObject resourceObj = new JSONObject(obj.getString("data"));
                        String resource = resourceObj.getString("brandID");
                        notifyCallback(callback, status, resource);
                    } else {
                        notifyCallback(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(callback, "", "ERROR");
                }
            }
        });
    }


    /**
     * Carries no payload back, so handleResponse does the parsing.
     */
    public void submitValue(final String type, final String key, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                String result = client.submitValue(UserManager.currentUser.getId(),
                        UserManager.currentUser.getAccessToken(), type, key);
                handleResponse(result, callback);
            }
        });
    }

    /**
     * On success the body is the text of data.count.
     */
    public void getCount(final String time, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                String result = client.getCount(UserManager.currentUser.getId(),
                        UserManager.currentUser.getAccessToken(), time);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        JSONObject resourceObj = new JSONObject(obj.getString("data"));
                        String resource = resourceObj.getString("count");
                        notifyCallback(callback, status, resource);
                    } else {
                        notifyCallback(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Unwraps two levels: data holds resource, and resource is itself JSON text holding peeAlarm.
     * For example, data {"resource":"{\"peeAlarm\":\"5\"}"} gives the body "5".
     */
    public void getPeeAlarm(final String time, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                String result = client.getPeeAlarm(UserManager.currentUser.getId(),
                        UserManager.currentUser.getAccessToken(), time);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        JSONObject resourceObj = new JSONObject(obj.getString("data"));
                        String resource = resourceObj.getString("resource");
                        JSONObject resourceJson = new JSONObject(resource);
                        String peeAlarm = resourceJson.getString("peeAlarm");
                        notifyCallback(callback, status, peeAlarm);
                    } else {
                        notifyCallback(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Passes the whole data text on success, leaving any further parsing to the caller.
     */
    public void getDataList(final String type, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                String result = client.getDataList(UserManager.currentUser.getId(),
                        UserManager.currentUser.getAccessToken(), type);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        String resource = obj.getString("data");
                        notifyCallback(callback, status, resource);
                    } else {
                        notifyCallback(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * ApiManager.this.client is the same shared client field that the other methods use without
     * the qualifier.
     */
    public void fetchDetail(final String devCode, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                String result = ApiManager.this.client.fetchDetail(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(),
                        devCode);
                handleResponse(result, callback);
            }
        });
    }

    public void fetchProfile(final String subUserID, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                String result = ApiManager.this.client.fetchProfile(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(),
                        subUserID);
                handleResponse(result, callback);
            }
        });
    }

    public void fetchStatus(final String devCode, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                String result = ApiManager.this.client.fetchStatus(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(),
                        devCode);
                handleResponse(result, callback);
            }
        });
    }

    /**
     * This method and the three after it send the sub-user id, type and device code. Each one
     * returns the data field that shares its own name: peeAlarmTime here, then peeAlarmTimes,
     * peeAlarmForecast and replaceDiaperTimes.
     */
    public void getPeeAlarmTime(final String type, final String deviceCode,
                                final ResultCallback callback) {
        executor.submit(new Runnable() {

            public void run() {
                String result = ApiManager.this.client.getPeeAlarmTime(UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(), type, deviceCode);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        String resource = obj.getString("data");
                        JSONObject dataObj = new JSONObject(resource);
                        String peeAlarmTime = dataObj.getString("peeAlarmTime");
                        notifyCallback(callback, status, peeAlarmTime);
                    } else {
                        notifyCallback(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(callback, "", "ERROR");
                }
            }
        });
    }

    public void getPeeAlarmTimes(final String type, final String deviceCode,
                                 final ResultCallback callback) {
        executor.submit(new Runnable() {

            public void run() {
                String result = ApiManager.this.client.getPeeAlarmTimes(UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(), type, deviceCode);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        String resource = obj.getString("data");
                        JSONObject dataObj = new JSONObject(resource);
                        String peeAlarmTimes = dataObj.getString("peeAlarmTimes");
                        notifyCallback(callback, status, peeAlarmTimes);
                    } else {
                        notifyCallback(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(callback, "", "ERROR");
                }
            }
        });
    }

    public void getPeeAlarmForecast(final String type, final String deviceCode,
                                    final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                String result = ApiManager.this.client.getPeeAlarmForecast(UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(), type, deviceCode);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        String resource = obj.getString("data");
                        JSONObject dataObj = new JSONObject(resource);
                        String peeAlarmForecast = dataObj.getString("peeAlarmForecast");
                        notifyCallback(callback, status, peeAlarmForecast);
                    } else {
                        notifyCallback(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(callback, "", "ERROR");
                }
            }
        });
    }

    public void getReplaceDiaperTimes(final String type, final String deviceCode,
                                      final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                String result = ApiManager.this.client.getReplaceDiaperTimes(UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(), type, deviceCode);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        String resource = obj.getString("data");
                        JSONObject dataObj = new JSONObject(resource);
                        String replaceDiaperTimes = dataObj.getString("replaceDiaperTimes");
                        notifyCallback(callback, status, replaceDiaperTimes);
                    } else {
                        notifyCallback(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Sends no sub-user id; on success the body is the whole data text, as in getDataList.
     */
    public void getMonthlyStatistics(final String year, final String month, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                String result = client.getMonthlyStatistics(UserManager.currentUser.getId(),
                        UserManager.currentUser.getAccessToken(), year, month);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        notifyCallback(callback, status, obj.getString("data"));
                    } else {
                        notifyCallback(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * A valid code answers status "1" and the number of uses it adds in data.count; saveChecked
     * adds them.
     */
    public void checkCode(final String code, final ResultCallback callback) {
        executor.submit(new Runnable() {
            public void run() {
                String result = client.checkCode(UserManager.currentUser.getId(),
                        UserManager.currentUser.getAccessToken(), code);
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        // The count is kept in checkedCount rather than sent to the callback,
                        // which gets msg. A second successful check before saveChecked overwrites
                        // the first count instead of adding to it.
                        checkedCount = new JSONObject(obj.getString("data")).getInt("count");
                    }
                    notifyCallback(callback, status, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Count from the last successful checkCode, waiting to be applied; 0 means nothing is pending.
     */
    private int checkedCount = 0;

    /**
     * Adds the pending count, then clears it so a repeat call adds nothing. For example, a love
     * count of 3 with checkedCount 5 becomes 8, and calling again leaves it at 8.
     */
    public void saveChecked(Activity activity) {
        AppUtils.setLoveCount(activity, AppUtils.getLoveCount(activity) + checkedCount);
        checkedCount = 0;
    }
}
