/*
 * Runs a timed loading sequence on the main thread. It shows an optional progress dialog and calls
 * onPrepare at once. onShow follows after 600 ms and onHide 400 ms later, after which the dialog
 * is dismissed.
 */
package cn.galridor.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.galridor.common.R2;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

public class LoadingHelper {

    private Context context;
    /**
     * Each show call that asks for a dialog replaces this, so the hide step dismisses the latest
     * dialog.
     */
    DialogManager loadingDialog;

    public LoadingHelper(Context context) {
        this.context = context;
    }

    public interface LoadingCallback {
        void onPrepare();

        void onShow();

        void onHide();
    }

    public void show(final LoadingCallback callback, final boolean showDialog) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    callback.onShow();
                    sendEmptyMessageDelayed(1, 400);
                } else if (msg.what == 1) {
                    callback.onHide();
                    if (showDialog && loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Clears any messages still left on this call's handler once the sequence
                    // ends.
                    removeCallbacksAndMessages(null);
                }
            }
        };
        if (showDialog) {
            loadingDialog = new DialogHelper();
            loadingDialog.showProgressDialog(context, context.getResources().getString(R2.string.watting));
        }

        callback.onPrepare();

        handler.sendEmptyMessageDelayed(0, 600);
    }

}
