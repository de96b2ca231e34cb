/*
 * Runs each feeder server call off the UI thread and reports the outcome back on the main thread.
 * Every request method takes the same path: it submits a task to the shared pool, and the task
 * reads the current user's credentials from UserManager and calls the matching FeederApi method.
 * The task then parses the JSON reply and passes status and result to postResult, which posts them
 * to mainHandler. Only addFeedTime wraps its work in a PollingWorker that is registered in tasks
 * and returned, and only fetchCustomizeInfo waits for its task. Each client call sits before its
 * try block, so an exception from that call skips the callback.
 */
package com.syravan.feeder.request;

import android.os.Handler;
import android.os.Looper;

import cn.galridor.common.feeder.FeederApi;
import cn.galridor.common.worker.PollingWorker;
import cn.galridor.common.model.RomInfo;
import cn.galridor.common.user.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Singleton that runs feeder server requests on a shared pool and hands each result to a
 * ResultCallback on the main thread. For the parsing methods, status is the server "status". result is
 * the payload when status is "1" and the server "msg" otherwise. status "" with result "ERROR" means
 * the reply could not be read.
 */
public class RequestManager {

    /**
     * getInstance publishes this through double-checked locking; volatile makes the fully built
     * object visible to threads that never take the lock.
     */
    private static volatile RequestManager instance = null;

    /**
     * Static, so all request methods and submit share these three threads; a fourth concurrent
     * task waits in the pool's queue until a thread is free.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * The queued tasks: added in submitTask and removed once run, under the lock on the singleton.
     */
    private static final List<PollingWorker> tasks = new ArrayList<>();
    private PollingWorker lastTask;

    /**
     * One FeederApi instance serves all pool threads, so up to three calls on it can run at the
     * same time.
     */
    private FeederApi client = new FeederApi();
    /**
     * Bound to the main looper explicitly, so the manager can be created on any thread and results
     * still arrive on the UI thread.
     */
    private MainHandler mainHandler = new MainHandler(Looper.getMainLooper());

    public static RequestManager getInstance() {
        // The first check runs without the lock so later calls stay cheap; the second check,
        // inside the lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private RequestManager() {
    }

    private void submitTask(PollingWorker task) {
        // Locks the singleton, the same monitor the worker holds when it removes itself, so adds
        // and removes on the shared static list never interleave.
        synchronized (this) {
            tasks.add(task);
        }
        lastTask = task;
        // Submitting only after the add means the worker cannot finish and remove itself before it
        // is in the list, which would leave a stale entry behind.
        executor.submit(task);
    }

    // Delivers the result on the main thread.
    private void postResult(final ResultCallback callback, final String status, final Object result) {
        // cb is only dereferenced inside the posted runnable, so a null callback throws later on
        // the main thread, not here.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(status, result);
            }
        });
    }

    /**
     * Queues an addFeedTime request as a PollingWorker, records it in tasks and returns it so the
     * caller keeps a handle. On success result is "", not the server message.
     */
    public PollingWorker addFeedTime(final String json, final ResultCallback cb) {
        PollingWorker task = new PollingWorker() {
            @Override
            public void run() {
                super.run();

                // The id, sub-user id and token are read when the worker runs, not when
                // addFeedTime was called, so a user change in between sends the new user's
                // credentials.
                String ret = client.addFeedTime(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(),
                        json
                );

                try {
                    JSONObject obj = new JSONObject(ret);
                    String status = obj.getString("status");
                    // msg is required even when status is "1"; a reply without it throws and is
                    // reported as status "" with "ERROR".
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                ""
                        );
                    } else {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    // Any parse failure lands here, for example a reply that is not JSON or one
                    // that lacks the status or msg key.
                    e.printStackTrace();
                    RequestManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
                // Runs after postResult has queued the callback, on both the success path and the
                // parse-failure path, so a worker that reaches this point leaves tasks.
                synchronized (RequestManager.this) {
                    tasks.remove(this);
                }
            }
        };

        // The task is returned after it is submitted, so it may already be running or finished
        // when the caller receives it.
        submitTask(task);
        return task;
    }

    /**
     * On success result is the "milkPowderRecord" field inside "data", as text.
     */
    public void fetchMilkPowderRecord(final ResultCallback cb) {
        // Not tracked in tasks and nothing is returned, so the caller has no handle on this
        // request.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String ret = client.getMpr(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken()
                );
                try {
                    JSONObject obj = new JSONObject(ret);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        // getString turns a nested object into its JSON text, which is then parsed
                        // again. For data {"milkPowderRecord":"x"} the callback gets "x"; if data
                        // is not a JSON object the parse throws and the result is "ERROR".
                        String data = obj.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        String milkPowderRecord = dataObj.getString("milkPowderRecord");
                        RequestManager.this.postResult(
                                cb,
                                status,
                                milkPowderRecord
                        );
                    } else {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
    }

    /**
     * Runs any work on the same three threads as the requests, so long tasks here delay the
     * requests queued behind them.
     */
    public void submit(Runnable task) {
        executor.submit(task);
    }

    /**
     * Unlike the other request methods, this passes the server "msg" as result for every status,
     * success included.
     */
    public void addTempSetting(final String brewTemp, final String feedTemp, final ResultCallback cb) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String ret = client.addTempSetting(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(),
                        brewTemp,
                        feedTemp
                );
                try {
                    JSONObject obj = new JSONObject(ret);
                    String status = obj.getString("status");
                    // Both fields are required, so a reply without msg is reported as "ERROR" even
                    // when status is "1".
                    String msg = obj.getString("msg");
                    RequestManager.this.postResult(
                            cb,
                            status,
                            msg
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
    }

    /**
     * On success result is "". Otherwise it is the server message.
     */
    public void addMilkPowderRecord(final String brand, final String brewTemp, final String segment, final ResultCallback cb) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String ret = client.addMprByMpi(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(),
                        brand,
                        brewTemp,
                        segment
                );
                try {
                    JSONObject obj = new JSONObject(ret);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    // Only the exact text "1" counts as success; any other status, "0" included,
                    // passes the server msg through.
                    if (status.equals("1")) {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                ""
                        );
                    } else {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
    }

    /**
     * On success result is "". Otherwise it is the server message.
     */
    public void addMilkPowderRecordByBarcode(final String barcode, final ResultCallback cb) {
        // Handles the reply the same way as addMilkPowderRecord; only the request differs, sending
        // the barcode instead of brand, temperature and segment.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String ret = client.addMprByBarcode(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(),
                        barcode
                );
                try {
                    JSONObject obj = new JSONObject(ret);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                ""
                        );
                    } else {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
    }

    /**
     * On success result is the "feedTime" field inside "data".
     */
    public void fetchFeedTime(final String feedStartTime, final String feedType, final ResultCallback cb) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // feedStartTime and feedType are passed through unchanged; nothing here checks
                // their format.
                String ret = client.getFeedTime(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(),
                        feedStartTime,
                        feedType
                );
                try {
                    JSONObject obj = new JSONObject(ret);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        String data = obj.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        // For data {"feedTime":"08:30"} the callback gets "08:30"; a missing
                        // feedTime key throws and yields "ERROR".
                        String feedTime = dataObj.getString("feedTime");
                        RequestManager.this.postResult(
                                cb,
                                status,
                                feedTime
                        );
                    } else {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
    }

    /**
     * Sends serial number, MAC and ICCID with the current user. On success result is the "brandID"
     * field (capital "ID") inside "data".
     */
    public void fetchBrandId(final String sn, final String mac, final String iccid, final ResultCallback cb) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String bindUseInfo = client.bindUseInfo(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getSubUserID(),
                        UserManager.currentUser.getAccessToken(),
                        sn,
                        mac,
                        iccid
                );
                try {
                    JSONObject obj = new JSONObject(bindUseInfo);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        String data = obj.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        // The key is case-sensitive, so a reply carrying "brandId" instead of
                        // "brandID" throws and is reported as "ERROR".
                        String brandId = dataObj.getString("brandID");
                        RequestManager.this.postResult(
                                cb,
                                status,
                                brandId
                        );
                    } else {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
    }

    /**
     * Sends only the given brand and the access token, no user or sub-user id. On success result is the
     * "milkPowder" field.
     */
    public void fetchMilkPowderByBrand(final String brand, final ResultCallback cb) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Argument order differs from the other calls: the brand comes first and the token
                // second.
                String milkPowderItem = client.getMpiByBrand(
                        brand,
                        UserManager.currentUser.getAccessToken()
                );
                try {
                    JSONObject obj = new JSONObject(milkPowderItem);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        String data = obj.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        String mpi = dataObj.getString("milkPowder");
                        RequestManager.this.postResult(
                                cb,
                                status,
                                mpi
                        );
                    } else {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
    }

    /**
     * On success result is a RomInfo, not a String, so callers must branch on status before casting.
     * No sub-user id is sent.
     */
    public void checkFirmwareUpdate(final String hardwareVer, final String firmVer, final ResultCallback cb) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String ret = client.checkFirmwareVersion(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getAccessToken(),
                        hardwareVer,
                        firmVer
                );
                try {
                    JSONObject obj = new JSONObject(ret);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        // All six fields are required. If any one is missing, the whole reply is
                        // reported as status "" with "ERROR", and no partial RomInfo is delivered.
                        String data = obj.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        String firmwareVer = dataObj.getString("firmwareVer");
                        String buildVer = dataObj.getString("buildVer");
                        String firmwareLen = dataObj.getString("firmwareLen");
                        String firmwareMD5 = dataObj.getString("firmwareMD5");
                        String firmwarePath = dataObj.getString("firmwarePath");
                        String updateLog = dataObj.getString("updateLog");

                        RomInfo romInfo = new RomInfo();
                        romInfo.setFirmwareVer(firmwareVer);
                        // The hardware version comes from the caller's argument, not from the
                        // reply.
                        romInfo.setHardwareVer(hardwareVer);
                        // Plain concatenation with no separator: hardwareVer "H2" and firmwareVer
                        // "1.3" give "H21.3".
                        romInfo.setRomVerName(hardwareVer + firmwareVer);
                        romInfo.setRomVerCode(buildVer);
                        romInfo.setRomMd5(firmwareMD5);
                        romInfo.setRomPath(firmwarePath);
                        // firmwareLen stays the text read from the reply and is not parsed into a
                        // number here.
                        romInfo.setRomSize(firmwareLen);
                        romInfo.setRomLog(updateLog);

                        RequestManager.this.postResult(
                                cb,
                                status,
                                romInfo
                        );
                    } else {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
    }

    /**
     * Looks up by barcode with only the access token. On success result is the "milkPowder" field.
     */
    public void fetchMilkPowder(final String ean, final ResultCallback cb) {
        // Handles the reply the same way as fetchMilkPowderByBrand; only the lookup key and the
        // client call differ.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String milkPowderItem = client.getMpiByBarcode(
                        ean,
                        UserManager.currentUser.getAccessToken()
                );
                try {
                    JSONObject obj = new JSONObject(milkPowderItem);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        String data = obj.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        String mpi = dataObj.getString("milkPowder");
                        RequestManager.this.postResult(
                                cb,
                                status,
                                mpi
                        );
                    } else {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
    }

    // Blocks the calling thread until the request has finished.
    public void fetchCustomizeInfo(final String brandId, final ResultCallback cb) {
        // Submitted like the others, but the Future is kept so that this thread can wait on it
        // below.
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                String ret = client.getClientCustomizeInfo(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getAccessToken(),
                        brandId
                );
                try {
                    JSONObject obj = new JSONObject(ret);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        // data is not parsed here, so it need not be a JSON object; any value
                        // getString accepts is passed on.
                        String data = obj.getString("data");
                        // On success result is "data" as raw text, not parsed further.
                        RequestManager.this.postResult(
                                cb,
                                status,
                                data
                        );
                    } else {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
        try {
            // The wait ends once the worker has posted the callback, not once the callback has
            // run, because postResult only queues onResult on the main looper. When this method is
            // called on the main thread, onResult therefore runs only after the method returns.
            future.get();
        } catch (InterruptedException e) {
            // An interrupt only ends the wait early; the worker keeps running and still posts its
            // result.
            e.printStackTrace();
        } catch (ExecutionException e) {
            // Reached when the client call, which sits outside the worker's try, throws; the
            // exception is only printed and cb receives nothing.
            e.printStackTrace();
        }
    }

    /**
     * On success result is the "resource" field inside "data".
     */
    public void fetchResource(final String brandId, final ResultCallback cb) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Like fetchCustomizeInfo, no sub-user id is sent, but this method returns without
                // waiting for the request.
                String dcResource = client.getDcResource(
                        UserManager.currentUser.getId(),
                        UserManager.currentUser.getAccessToken(),
                        brandId
                );
                try {
                    JSONObject obj = new JSONObject(dcResource);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");
                    if (status.equals("1")) {
                        String data = obj.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        String resource = dataObj.getString("resource");
                        RequestManager.this.postResult(cb, status, resource);
                    } else {
                        RequestManager.this.postResult(
                                cb,
                                status,
                                msg
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RequestManager.this.postResult(
                            cb,
                            "",
                            "ERROR"
                    );
                }
            }
        });
    }

    /**
     * Adds nothing to Handler; it only carries the looper that the field initializer passes in.
     */
    private static class MainHandler extends Handler {
        private MainHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * result is a String from every method except checkFirmwareUpdate, which delivers a RomInfo on
     * success.
     */
    public interface ResultCallback {
        /**
         * Called on the main thread, once for each request that reaches postResult.
         */
        void onResult(String status, Object result);
    }
}
