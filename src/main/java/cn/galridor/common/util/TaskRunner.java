/*
 * Runs a callback's background work on a shared pool of five threads and posts completion back to
 * the main thread. runTask calls onPreExecute on the caller's thread and runs doInBackground at
 * background priority. It then sends a message so that onPostExecute runs on the main looper.
 * Before that, a shown progress dialog is dismissed if the activity is not destroyed or finishing.
 */
package cn.galridor.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.galridor.common.R2;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskRunner {
    /**
     * The pool is static, so every TaskRunner shares these five threads and any extra tasks wait
     * in its queue.
     */
    protected static final ExecutorService executor = Executors.newFixedThreadPool(5);
    private boolean showDialog = false;
    private Activity activity;
    private DialogManager progressDialog;

    public TaskRunner() {

    }

    public interface TaskCallback {
        void onPreExecute();

        void doInBackground();

        void onPostExecute();
    }

    public void runTask(final TaskCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (showDialog && activity != null && progressDialog != null
                            && !activity.isDestroyed() && !activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    callback.onPostExecute();
                }
            }
        };
        if (showDialog && activity != null) {
            progressDialog = new DialogHelper();
            progressDialog.showProgressDialog(activity, activity.getResources().getString(R2.string.watting));
        }

        callback.onPreExecute();

        Future future = executor.submit(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                callback.doInBackground();
                // This line is not reached if doInBackground throws, so onPostExecute is then
                // skipped.
                handler.sendEmptyMessage(0);
            }
        }, "ok");

        try {
            // future.get() waits for the task to end, so runTask returns only after doInBackground
            // finishes. When it is called on the main thread, onPostExecute runs only after
            // runTask returns.
            Logger.print("TaskTool", "result:" + future.get());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

}
