/*
 * Singleton client that runs the record server calls (temperature, cold compress, medicine, record
 * dates and usage info) on a shared pool of three threads. It hands each outcome back through
 * ResultCallback on the handler's thread. Every call reads the id, sub-user id and access token
 * from UserManager.currentUser on the worker thread, so a user must be logged in first. Each reply
 * is parsed as JSON. Status "1" yields the status plus either a field taken from "data" or an
 * empty string, another status yields the status plus "msg", and an exception while parsing yields
 * an empty code with "ERROR".
 */
package com.syravan.thermometer.api;

import android.os.Handler;
import android.os.Message;

import cn.galridor.common.smarttemp.SmartTempApi;
import cn.galridor.common.user.UserManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RecordApi {

    /**
     * volatile so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    private static volatile RecordApi instance;
    /**
     * Static and fixed at three threads: at most three requests run at once, and the rest wait in
     * the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Built with Handler's no-argument constructor, so it is bound to the Looper of the thread
     * that first calls getInstance. Every callback runs on that thread, and that thread must have
     * a Looper.
     */
    private UiHandler uiHandler = new UiHandler();
    private SmartTempApi smartTempApi = new SmartTempApi();

    private RecordApi() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from building two instances.
     */
    public static RecordApi getInstance() {
        if (instance == null) {
            synchronized (RecordApi.class) {
                if (instance == null) {
                    instance = new RecordApi();
                }
            }
        }
        return instance;
    }

    /**
     * On status "1" the callback data is the "temperatureRecord" value inside "data"; for example
     * {"status":"1","msg":"ok","data":{"temperatureRecord":"R"}} gives onResult("1", "R").
     */
    public void fetchTemperatureRecords(final String year,
                                        final String month,
                                        final String day,
                                        final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // This call sits outside the try, so an exception raised here, for example from a
                // null currentUser, is not caught below and no callback is posted.
                String response = smartTempApi.getTemp(UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(),
                        year,
                        month,
                        day
                );

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String code = jsonResponse.getString("status");
                    // msg is required even on success: without it getString throws and the result
                    // becomes "" with "ERROR".
                    String msg = jsonResponse.getString("msg");

                    if (code.equals("1")) {
                        String data = jsonResponse.getString("data");
                        JSONObject val = new JSONObject(data);
                        String tempRecord = val.getString("temperatureRecord");
                        postResult(callback, code, tempRecord);
                    } else {
                        postResult(callback, code, msg);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Same flow with no date filter and a fixed trailing "1"; on success the data is the
     * "tempRecordDate" value.
     */
    public void getTempRecordDate(final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String resultString = smartTempApi.getTempRecordDate(UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(), UserManager.currentUser.getAccessToken(), "1");

                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("1")) {
                        String data = jsonObject.getString("data");
                        JSONObject obj = new JSONObject(data);
                        String tempRecordDate = obj.getString("tempRecordDate");
                        postResult(callback, status, tempRecordDate);
                    } else {
                        postResult(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Sends the record text unchanged; success reports an empty data string, as do the other add
     * calls and bindUseInfo.
     */
    public void addTemperatureRecord(final String data,
                            final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String resultString = smartTempApi.addTemp(UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(), 
                        UserManager.currentUser.getAccessToken(), data);
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("1")) {
                        postResult(callback, status, ""); //若成功 data为空
                    } else {
                        postResult(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Passes an empty string ahead of the two version values; success reports empty data.
     */
    public void bindUseInfo(final String appVersion, final String firmwareVersion, final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String resultString = smartTempApi.bindUseInfo(UserManager.currentUser.getId(), UserManager.currentUser.getSubUserID(), UserManager.currentUser.getAccessToken(), "", appVersion, firmwareVersion);
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("1")) {
                        postResult(callback, status, "");
                    } else {
                        postResult(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Every caught outcome reaches the caller through here, on the handler's thread; a null
     * callback throws on that thread.
     */
    private void postResult(final ResultCallback callback, final String code, final String data) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, data);
            }
        });
    }

    /**
     * Same request and reply handling as addTemperatureRecord, for cold-compress records.
     */
    public void addColdCompressRecord(final String data,
                             final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String resultString = smartTempApi.addColdCompressRecord(UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(), UserManager.currentUser.getAccessToken(), data);
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("1")) {
                        postResult(callback, status, ""); //若成功 data为空
                    } else {
                        postResult(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Date-filtered read like fetchTemperatureRecords with a trailing "1"; on success the data is
     * the "coldCompressRecord" value.
     */
    public void fetchColdCompressRecords(final String year,
                                         final String month,
                                         final String day,
                                         final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String resultString = smartTempApi.getColdCompressRecord(UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(), UserManager.currentUser.getAccessToken(), year,
                        month, day, "1");

                try {
                    JSONObject jsonResponse = new JSONObject(resultString);
                    String code = jsonResponse.getString("status");
                    String msg = jsonResponse.getString("msg");

                    if (code.equals("1")) {
                        String data = jsonResponse.getString("data");
                        JSONObject val = new JSONObject(data);
                        String coldCompressRecord = val.getString("coldCompressRecord");
                        postResult(callback, code, coldCompressRecord);
                    } else {
                        postResult(callback, code, msg);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Same request and reply handling as addTemperatureRecord, for medicine records.
     */
    public void addTakeMedicineRecord(final String data, final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String resultString = smartTempApi.addTakeMedicineRecord(UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(), UserManager.currentUser.getAccessToken(), data);
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("1")) {
                        postResult(callback, status, ""); //若成功 data为空
                    } else {
                        postResult(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Date-filtered read with a trailing "1"; on success the data is the "takeMedicineRecord"
     * value.
     */
    public void fetchTakeMedicineRecords(final String year,
                                         final String month,
                                         final String day,
                                         final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String resultString = smartTempApi.getTakeMedicineRecord(UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(), UserManager.currentUser.getAccessToken(), year,
                        month, day, "1");

                try {
                    JSONObject jsonResponse = new JSONObject(resultString);
                    String code = jsonResponse.getString("status");
                    String msg = jsonResponse.getString("msg");

                    if (code.equals("1")) {
                        String data = jsonResponse.getString("data");
                        JSONObject val = new JSONObject(data);
                        String takeMedicineRecord = val.getString("takeMedicineRecord");
                        postResult(callback, code, takeMedicineRecord);
                    } else {
                        postResult(callback, code, msg);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    postResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * Adds nothing to Handler; this class only uses post, so no messages are sent to handleMessage
     * from here.
     */
    private static class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * code is the server status, or "" for a local failure; data is the record text, an empty
     * string, the server message or "ERROR".
     */
    public interface ResultCallback {
        void onResult(String code, String data);
    }
}
