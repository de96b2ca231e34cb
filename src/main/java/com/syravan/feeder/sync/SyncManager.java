/*
 * Reads and writes sign-in activity data on a background pool and delivers each outcome through a
 * ResultCallback posted to a Handler. The three request methods share one shape: submit a task,
 * call the matching FeederApi method, parse the reply, then call postResult. fetchClientSignInAct
 * identifies itself with the brand and client ids from BrandManager, while the other two send the
 * current user's id and token. hasSignInAct runs on the calling thread and only reads a stored
 * BrandManager value.
 */
package com.syravan.feeder.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.galridor.common.api.FeederApi;
import cn.galridor.common.user.UserManager;
import com.syravan.feeder.brand.BrandManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Singleton for sign-in activity requests on its own two-thread pool, separate from
 * RequestManager's. On status "1" result is the parsed "data" JSONObject, otherwise the "msg"
 * string. status "" with result "ERROR" means the reply could not be read.
 */
public class SyncManager {

    private static SyncManager instance = null;

    /**
     * Static and separate from RequestManager's pool, so these requests never wait behind feeder
     * requests.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private Context appContext;
    private FeederApi remote;
    private MessageHandler handler;

    public interface ResultCallback {
        void onResult(String status, Object result);
    }

    private SyncManager(Context context) {
        // A Handler built with no arguments binds to the Looper of the thread running this
        // constructor, so callbacks run on whichever thread first called getInstance. That thread
        // must have a Looper, or the constructor throws.
        handler = new MessageHandler();
        remote = new FeederApi();
        // Keeping the application context means a passed-in Activity is not retained by the
        // singleton.
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; the contexts passed on later calls are ignored.
     */
    public static SyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager(context);
                }
            }
        }
        return instance;
    }

    private void postResult(final ResultCallback cb, final String state, final Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cb.onResult(state, data);
            }
        });
    }

    public void fetchClientSignInAct(final ResultCallback cb) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread when the task runs, so the ids stored at that moment
                // are the ones sent.
                String brandId = BrandManager.getInstance(appContext).getBrandId();
                String clientId = BrandManager.getInstance(appContext).getClientId();
                String ret = remote.getClientSignInActInfo(
                        clientId,
                        brandId
                );
                try {
                    JSONObject obj = new JSONObject(ret);
                    String status = obj.getString("status");
                    // Typed Object so the same variable can carry the msg string on failure or the
                    // parsed data object on success.
                    Object msg = obj.getString("msg");
                    if (status.equals("1")) {
                        // data must be a JSON object; an array or plain text makes the constructor
                        // throw, and the caller gets "ERROR".
                        msg = new JSONObject(obj.getString("data"));
                        SyncManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    } else {
                        SyncManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SyncManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
    }

    /**
     * Sends values through setUserSignInActInfo for the current user. The result contract is the
     * same as in fetchClientSignInAct.
     */
    public void setUserSignInAct(final String values, final ResultCallback cb) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String ret = remote.setUserSignInActInfo(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getAccessToken(),
                        values
                );
                try {
                    JSONObject obj = new JSONObject(ret);
                    String status = obj.getString("status");
                    Object msg = obj.getString("msg");
                    if (status.equals("1")) {
                        msg = new JSONObject(obj.getString("data"));
                        SyncManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    } else {
                        SyncManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SyncManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
    }

    public boolean hasSignInAct() {
        String value = BrandManager.getInstance(appContext).getSignInAct();
        // False for "" or "0" and true for any other value, for example "1"; a null value from
        // getSignInAct would throw NullPointerException here.
        return !(value.equals("")||value.equals("0"));
    }

    public void fetchUserSignInAct(final ResultCallback cb) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String ret = remote.getUserSignInActInfo(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getAccessToken()
                );
                try {
                    JSONObject obj = new JSONObject(ret);
                    String status = obj.getString("status");
                    Object msg = obj.getString("msg");
                    if (status.equals("1")) {
                        msg = new JSONObject(obj.getString("data"));
                        SyncManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    } else {
                        SyncManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SyncManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
    }

    /**
     * Only post is used on this handler and no messages are sent, so handleMessage just defers to
     * Handler.
     */
    private static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
