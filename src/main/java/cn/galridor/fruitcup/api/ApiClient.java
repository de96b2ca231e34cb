/*
 * Runs the juice-machine server calls on a shared pool of three background threads and posts each
 * outcome back to the main thread. Each public request method reads the current user's id, and for
 * most calls the sub-user id, plus the access token from UserManager.currentUser. It then calls
 * JuicerApi on the worker thread, parses the JSON reply, and hands the result to dispatchResult.
 * The callback receives status "1" with a parsed payload on success, the server's status with its
 * msg otherwise, and an empty status with "ERROR" when parsing throws.
 */
package cn.galridor.fruitcup.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import cn.galridor.common.juicer.JuicerApi;
import cn.galridor.common.user.UserManager;

/**
 * 这个类用来实现果汁机业务相关的网络请求
 */

public class ApiClient {

    /**
     * volatile makes sure that a thread reading instance outside the lock in getInstance sees a
     * fully constructed client.
     */
    private static volatile ApiClient instance;
    private MainHandler mainHandler;

    /**
     * One static pool serves every request, so at most three calls run at once and later ones wait
     * in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private JuicerApi client;

    private ApiClient() {
        mainHandler = new MainHandler(Looper.getMainLooper());
        client = new JuicerApi();
    }

    /**
     * The lock is taken only while instance is still null. The second check inside it stops two
     * threads that both saw null from building two clients.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Posting to the main looper runs every callback on the UI thread, so callers can update views
     * directly. Results arrive in completion order, not call order, because three workers run in
     * parallel.
     */
    private void dispatchResult(final ResultCallback callback, final String status, final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(status, data);
            }
        });
    }

    //获取菜单
    public void fetchMenu(final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // This call sits before the try and needs UserManager.currentUser to be set. Only
                // failures in the parsing below are mapped to the "ERROR" result.
                String res = client.getJuiceMenu(UserManager.currentUser.getId(), UserManager.currentUser.getAccessToken());
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // getString throws when "status" or "msg" is absent, which sends even a
                    // success reply without msg to the catch.
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("1")) {
                        // getString returns the value as text, so data is parsed again whether the
                        // server sent a nested object or a JSON string.
                        String data = jsonObject.getString("data");
                        JSONObject dataObject = new JSONObject(data);
                        String menuURL = dataObject.getString("menuURL");
                        String bindStatus = dataObject.getString("bindStatus");
                        // The success payload is a Bundle with the keys "menuURL" and
                        // "bindStatus". The other methods deliver Strings, so callers cast data
                        // according to which call they made.
                        Bundle bundle = new Bundle();
                        bundle.putString("menuURL", menuURL);
                        bundle.putString("bindStatus", bindStatus);
                        dispatchResult(callback, status, bundle);
                    } else {
                        dispatchResult(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An empty status marks a local failure, such as unparsable text or a missing
                    // field, and keeps it apart from any status the server sends.
                    dispatchResult(callback, "", "ERROR");
                }
            }
        });
    }

    //上传记录
    public void uploadJuiceRecords(final String juiceRecord, final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String res = client.addJuiceRecord(UserManager.currentUser.getId(), UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(), juiceRecord);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("1")) {

                        // Success carries an empty string, because the caller only needs the
                        // status.
                        dispatchResult(callback, status, "");
                    } else {
                        dispatchResult(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dispatchResult(callback, "", "ERROR");
                }
            }
        });
    }

    //获取唯一标识码
    public void fetchIdentifier(final String identifier, final String appVersion, final String firmwareVersion, final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String res = client.bindUseInfo(UserManager.currentUser.getId(), UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(), identifier, appVersion, firmwareVersion);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("1")) {

                        String data = jsonObject.getString("data");
                        JSONObject dataObject = new JSONObject(data);
                        String brandId = dataObject.getString("brandID");
                        // Success delivers the identifier taken from the reply, not the identifier
                        // argument that was sent.
                        String returnedIdentifier = dataObject.getString("identifier");
                        dispatchResult(callback, status, returnedIdentifier);
                    } else {
                        dispatchResult(callback, status, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    dispatchResult(callback, "", "ERROR");
                }
            }
        });
    }

    //查找现有记录
    public void fetchJuiceRecords(final String year, final String month
            , final String day, final String orderBy, final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // year, month, day and orderBy are passed through as text. RecordDetailActivity
                // sends empty strings and "0".
                String res = client.getJuiceRecord(UserManager.currentUser.getId(), UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(), year, month, day, orderBy);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("1")) {
                        String data = jsonObject.getString("data");
                        JSONObject dataObject = new JSONObject(data);
                        // The records are passed on as raw text. RecordDetailActivity parses that
                        // text as a JSON array of objects with "variety" and "time".
                        String juiceRecord = dataObject.getString("juiceRecord");

                        dispatchResult(callback, status, juiceRecord);
                    } else {
                        dispatchResult(callback, status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dispatchResult(callback, "", "ERROR");
                }
            }
        });
    }

    /**
     * status is "1" on success, the server's value on a server-side failure, and "" on a local
     * parse failure. The type of data depends on which request method made the call.
     */
    public interface ResultCallback {
        void onResult(String status, Object data);
    }

    /**
     * A Handler bound to the looper passed in. The constructor passes the main looper, so posted
     * runnables run on the UI thread.
     */
    private static class MainHandler extends Handler {
        private MainHandler(Looper mainLooper) {
            super(mainLooper);
        }
    }
}
