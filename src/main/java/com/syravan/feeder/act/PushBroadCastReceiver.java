/*
 * Receives push broadcasts and shows them as dialogs or web pages only while the app is in the
 * foreground. onReceive keeps the model carried in the PUSH_MODEL extra as pendingModel. When
 * foreground is true, showPendingPush posts it to the main thread 100 ms later, and
 * setForeground(true) replays a model that arrived in the background. One shared instance holds
 * the context, which setContext must supply before a push is shown, since every dialog and intent
 * uses it.
 */
package com.syravan.feeder.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.galridor.common.base.HtmlActivity;
import cn.galridor.common.push.PushModel;
import cn.galridor.common.util.Logger;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import com.syravan.feeder.AppResources;

public class PushBroadCastReceiver extends BroadcastReceiver {

    /**
     * Bound to the main looper so the delayed push display runs on the UI thread whatever thread
     * posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private static PushBroadCastReceiver instance;
    private PushModel pendingModel;
    private boolean foreground = false;

    private PushBroadCastReceiver() {
    }

    /**
     * Checks null again inside the lock so that callers racing on first access end up with one
     * instance.
     */
    public static PushBroadCastReceiver getInstance() {
        if (instance == null) {
            synchronized (PushBroadCastReceiver.class) {
                if (instance == null) {
                    instance = new PushBroadCastReceiver();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Type "1" shows the text with an OK button, and "2" opens url in HtmlActivity with an empty
     * title. Type "3" shows url_dig in a web dialog whose OK opens url_det, and "4" shows the text
     * and its OK opens url_det; other types show nothing. A null type returns before pendingModel
     * is cleared, so that model is tried again at the next setForeground or showPendingPush.
     */
    public void showPush(final PushModel model) {
        String type = model.getType();
        if (type == null) return;
        DialogManager tipDialog = new DialogHelper();

        if (type.equals("1")) {
            String text = model.getText();
            tipDialog.showConfirmDialog(context, 0, text, new String[]{context.getResources().getString(AppResources.Strings.ok)});
        } else {
            if (type.equals("2")) {
                String url = model.getUrl();
                Intent intent = new Intent(context, HtmlActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", url);
                context.startActivity(intent);
            } else if (type.equals("3")) {
                String url = model.getUrl_dig();
                tipDialog.showWebDialog(context, url, new String[0]);
                DialogManager.DialogOkListener listener = new DialogManager.DialogOkListener() {
                    @Override
                    public void onOkClick(View v) {
                        String url = model.getUrl_det();
                        Intent intent = new Intent(context, HtmlActivity.class);
                        intent.putExtra("title", "");
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }
                };
                tipDialog.setOkListener(listener);
            } else if (type.equals("4")) {
                String text = model.getText();
                tipDialog.showConfirmDialog(context, 0, text, new String[]{context.getResources().getString(AppResources.Strings.ok)});

                DialogManager.DialogOkListener listener = new DialogManager.DialogOkListener() {
                    @Override
                    public void onOkClick(View v) {
                        String url = model.getUrl_det();
                        Intent intent = new Intent(context, HtmlActivity.class);
                        intent.putExtra("title", "");
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    }
                };
                tipDialog.setOkListener(listener);
            } else if (type.equals("5")) {

            }
        }
        // Clears the model after handling so a later setForeground call does not show it a second
        // time.
        pendingModel = null;
    }

    /**
     * Calling with true replays a push that arrived while the app was in the background.
     */
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        showPendingPush();
    }

    public void showPendingPush() {
        if (foreground && pendingModel != null) {
            // The field is read when the runnable runs, not when it is posted, so a newer push
            // arriving within the 100 ms replaces the older one; the catch keeps errors from
            // leaving the runnable.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.log("bottle care", "showPush");
                        showPush(pendingModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without the PUSH_MODEL extra are ignored, and a new model replaces any pending
        // one.
        if (intent != null && intent.hasExtra("PUSH_MODEL")) {
            pendingModel = (PushModel) intent.getSerializableExtra("PUSH_MODEL");
            Logger.log("bottle care", "push coming " + pendingModel.getType());
            showPendingPush();
        }
    }
}
