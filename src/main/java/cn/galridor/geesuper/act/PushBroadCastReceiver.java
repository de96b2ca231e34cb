/*
 * Holds the latest push and shows it once an activity context is attached and the resumed flag is
 * on. onReceive stores the PushModel from the "PUSH_MODEL" extra and calls showPendingPush. When
 * resumed, showPendingPush posts showPush on the main looper 100 ms later, and setResumed(true)
 * does the same for a push that arrived earlier. showPush picks the UI from the model's type
 * string, then clears the pending model. A single shared instance is used, so setContext and
 * setResumed affect every caller.
 */
package cn.galridor.geesuper.act;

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
import cn.galridor.common.view.DialogManager.DialogOkListener;
import cn.galridor.geesuper.R;

public class PushBroadCastReceiver extends BroadcastReceiver {

    /**
     * Created lazily and returned by getInstance.
     */
    private static PushBroadCastReceiver instance;

    /**
     * Set by setContext; showPush uses it for dialogs and startActivity, so it must be set before
     * a push is shown.
     */
    private Context context;
    private PushModel pendingPushModel;
    /**
     * Bound to the main looper, so showPush runs on the UI thread whichever thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Until setResumed(true), received pushes are only stored.
     */
    private boolean resumed = false;

    /**
     * Private, so getInstance is the only way to obtain the receiver.
     */
    private PushBroadCastReceiver() {
    }

    public static PushBroadCastReceiver getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads from each creating one.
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

    public void showPush(final PushModel model){
        // Read model
        String type = model.getType();
        // A model with no type returns before the pending model is cleared, so a later
        // setResumed(true) tries it again.
        if (type == null) {
            return;
        }

        DialogManager dialog = new DialogHelper();
        // Type "1" shows the text with a single OK button and does nothing further.
        if (type.equals("1")) {
            // push text for ok
            dialog.showConfirmDialog(context, 0, model.getText(), new String[] { context.getResources().getString(R.string.ok) });
        } else if (type.equals("2")) {
            // url
            String url = model.getUrl();

            // Type "2" opens the URL directly in HtmlActivity with an empty title.
            Intent intent = new Intent(context, HtmlActivity.class);
            intent.putExtra("title", "");
            intent.putExtra("url", url);
            context.startActivity(intent);

        } else if (type.equals("3")) {
            // dig for detail
            String url = model.getUrl_dig();
            // Type "3" shows the url_dig page in a dialog, and OK then opens url_det in
            // HtmlActivity.
            dialog.showWebDialog(context, url, new String[] {});
            DialogOkListener listener = new DialogOkListener() {
                @Override
                public void onOkClick(View v) {
                    String url = model.getUrl_det();
                    Intent intent = new Intent(context, HtmlActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            };
            dialog.setOkListener(listener);
        } else if (type.equals("4")) {
            // text, detail page on ok
            dialog.showConfirmDialog(context, 0, model.getText(), new String[] { context.getResources().getString(R.string.ok) });
            // Type "4" shows the text like type "1", but OK opens url_det in HtmlActivity.
            DialogOkListener listener = new DialogOkListener() {
                @Override
                public void onOkClick(View v) {
                    String url = model.getUrl_det();
                    Intent intent = new Intent(context, HtmlActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            };
            dialog.setOkListener(listener);
        } else if (type.equals("5")) {
        }

        // Types "5" and any unknown value show nothing but are still cleared here.
        pendingPushModel = null;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;

        // Turning resumed on shows anything received while it was off.
        showPendingPush();
    }

    public void showPendingPush() {
        if (resumed && pendingPushModel != null) {
            // The runnable reads pendingPushModel when it runs, not when posted, so a newer push
            // arriving within the 100 ms delay is the one shown; any exception is only printed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.log("galridor", "showPush");
                        showPush(pendingPushModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read model
        if (intent == null || !intent.hasExtra("PUSH_MODEL")) {
            return;
        }

        // A newer push replaces one not yet shown; only the latest is kept.
        pendingPushModel = (PushModel) intent.getSerializableExtra("PUSH_MODEL");
        Logger.log("galridor", "push coming " + pendingPushModel.getType());

        showPendingPush();
    }

}
