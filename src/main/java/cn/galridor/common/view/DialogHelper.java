/*
 * Builds and shows the app's shared pop-up dialogs from inflated layouts: confirm, hint,
 * image-with-text, web page, loading spinner and progress bar. Each show method creates a new
 * Dialog, fills the layout's views from its arguments, sizes the window relative to the screen,
 * wires click handlers and shows it. It then stores the dialog in the instance field, so dismiss
 * and setProgress act on the dialog built last. Button clicks go to the two-button or ok listener
 * set through the setters. The loading dialog is also kept in a static field shared by every
 * instance.
 */
package cn.galridor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galridor.common.R2;
import cn.galridor.common.util.DebouncedClickListener;
import cn.galridor.common.util.ScreenUtils;

/**
 * Implements DialogManager and adds extra show variants and a progress setter that the interface
 * does not declare.
 */
public class DialogHelper implements DialogManager {

    /**
     * Read when a button is clicked, not when the dialog is built, so whichever listener was set
     * last receives the click; it is shared by every dialog this instance shows.
     */
    private DialogButtonListener buttonListener;
    /**
     * Used by the single-button confirm and web dialogs; it stays null until setOkListener is
     * called, and the handlers skip the call while it is null.
     */
    private DialogOkListener okListener;
    // 当前显示的加载对话框
    private static Dialog progressDialog;

    /**
     * Overwritten by every show method, so only the most recently built dialog is reachable here;
     * an earlier dialog that is still on screen is not closed by dismiss.
     */
    private Dialog dialog;

    /**
     * 关闭dialog
     */
    @Override
    public void dismiss() {
        // Each dialog is closed in its own try block, so an exception while closing the first does
        // not stop the second from being closed.
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Because the field is static, this closes a loading dialog shown by any DialogHelper
            // instance, not only by this one.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The field is cleared even when the dialog was not showing, so a later dismiss has
            // nothing left to close.
            progressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // Works on whichever dialog was built last; both views are looked up in its window again
        // on every call.
        if (dialog == null) return;
        ProgressBar progressBar = (ProgressBar) dialog.getWindow().findViewById(R2.id.progressBar);
        TextView tv_progress = (TextView) dialog.getWindow().findViewById(R2.id.tv_progress);
        progressBar.setProgress(progress);
        // The same value drives both views; for example, 45 sets the bar to 45 and the text to
        // "45%".
        tv_progress.setText(progress + "%");
    }

    /**
     * 自定义dialog的宽度
     *
     * @param dialog
     * @param widthRatio
     */
    public void setDialogWidthRatio(Dialog dialog, float widthRatio) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.x = 0;// 设置x坐标
        params.y = 0;// 设置y坐标
        // The width is a fraction of the screen width, truncated to an int; a 1080-pixel screen at
        // 0.8 gives 864.
        params.width = (int) (ScreenUtils.getScreenWidth(dialog.getContext()) * widthRatio);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        // This also turns on cancel-on-outside-touch, replacing whatever the caller set before the
        // call.
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 显示确认弹出框，只有提示信息
     *
     * @param context
     * @param drawableId
     * @param hint
     */
    public void showEnsureDialog(Context context, int drawableId, String hint) {
        dialog = new Dialog(context, R2.style.no_title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R2.layout.comm_dialog_ensure3, null);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // Called after setContentView so that the window exists when its attributes are changed.
        setDialogWidthRatio(dialog, 0.8f);

        ImageView iv_icon = view.findViewById(R2.id.iv_icon);
        TextView tv_hint = view.findViewById(R2.id.tv_msg);
        ImageView iv_del = view.findViewById(R2.id.iv_del);
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A drawable id of 0 keeps the icon the layout already has.
        if (drawableId != 0) iv_icon.setImageResource(drawableId);
        tv_hint.setText(hint);
        dialog.show();
    }

    /**
     * 显示带图片图片弹出框
     *
     * @param context
     * @param drawableId
     * @param hint
     */
    public void showImageTextDialog(Context context, int drawableId, String title, String hint, String... btnNames) {
        // Unlike most variants, this one cannot be closed by touching outside; only its buttons
        // and close icon close it.
        dialog = new Dialog(context, R2.style.no_title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R2.layout.comm_dialog_img_text, null);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.x = 0;// 设置x坐标
        params.y = 0;// 设置y坐标
        // The multiplication 60/75 is 0.8 of the screen width; it is written inline because
        // setDialogWidthRatio would turn outside-touch cancel back on.
        params.width = (int) (ScreenUtils.getScreenWidth(dialog.getContext()) * 60 / 75f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);

        ImageView iv_icon = view.findViewById(R2.id.iv_top);
        ImageView iv_del = view.findViewById(R2.id.iv_del);
        TextView btn_1 = view.findViewById(R2.id.btn_1);
        TextView btn_2 = view.findViewById(R2.id.btn_2);
        TextView tv_title = view.findViewById(R2.id.tv_title);
        TextView tv_hint = view.findViewById(R2.id.tv_msg);

        tv_title.setText(title);
        tv_hint.setText(hint);

        // Button texts are replaced only when at least two names are given; with zero or one name,
        // both buttons keep the layout's texts.
        if (btnNames != null && btnNames.length > 1) {
            btn_1.setText(btnNames[0]);
            btn_2.setText(btnNames[1]);
        }

        if (drawableId != 0) iv_icon.setImageResource(drawableId);

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onSecondButtonClick(v);
                }
            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (buttonListener != null) {
                    buttonListener.onFirstButtonClick(v);
                }
            }
        });
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示需要确定的弹窗，可设置图片，弹窗内容，一个按钮文字
     *
     * @param context
     * @param drawableId
     * @param content
     * @param confirmName
     */
    @Override
    public void showConfirmDialog(Context context, int drawableId, String content, String... confirmName) {
        // A single-button confirm dialog whose button text comes from the first varargs element,
        // if one is given.
        dialog = new Dialog(context, R2.style.no_title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R2.layout.comm_dialog_ensure2, null);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        setDialogWidthRatio(dialog, 0.8f);

        ImageView iv_icon = view.findViewById(R2.id.iv_icon);
        TextView tv_hint = view.findViewById(R2.id.tv_msg);
        TextView tv_ok = view.findViewById(R2.id.tv_ok);
        ImageView iv_del = view.findViewById(R2.id.iv_del);

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (drawableId != 0) iv_icon.setImageResource(drawableId);

        tv_hint.setText(content);
        if (confirmName != null && confirmName.length > 0) {
            tv_ok.setText(confirmName[0]);
        }
        // The click passes through DebouncedClickListener before it reaches this handler.
        tv_ok.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog closes, so it still sees the dialog on
                // screen.
                if (okListener != null) {
                    okListener.onOkClick(v);
                }
                // The isShowing check skips a second dismissal when the listener has already
                // closed the dialog, for example by calling dismiss.
                if (dialog.isShowing()) dialog.dismiss();
            }
        }));
        dialog.show();
    }

    /**
     * 显示加载对话框
     *
     * @param hint
     */
    @Override
    public void showProgressDialog(Context context, String hint) {
        // The loading dialog keeps its layout's own width, because no window size is set here.
        dialog = new Dialog(context, R2.style.no_title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R2.layout.comm_dialog_progress2, null);

        dialog.setContentView(view);
        // Outside touches do not close it, so it stays until dismiss is called.
        dialog.setCanceledOnTouchOutside(false);

        TextView tv_hint = view.findViewById(R2.id.tv_msg);
        ImageView iv_img = view.findViewById(R2.id.iv_img);

        Animation progressAnim = AnimationUtils.loadAnimation(context, R2.anim.dialog_progress);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator makes the loaded animation advance at a constant rate.
        progressAnim.setInterpolator(lin);

        iv_img.startAnimation(progressAnim);
        tv_hint.setText(hint);

        // Also stored in the static field so that dismiss can close it even after another show
        // call has replaced the dialog field.
        progressDialog = dialog;
        dialog.show();
    }

    /**
     * 显示Web dialog
     *
     * @param context
     * @param url
     * @param buttonNames
     */
    @Override
    public void showWebDialog(Context context, String url, String... buttonNames) {
        // Shows the page at the given URL inside a WebView, in a window sized from both screen
        // dimensions.
        dialog = new Dialog(context, R2.style.no_title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R2.layout.comm_dialog_web, null);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.x = 0;
        // The window is shifted 50 pixels down from its default position.
        params.y = 50;
        int w = ScreenUtils.getScreenWidth(dialog.getContext());
        int h = ScreenUtils.getScreenHeight(dialog.getContext());
        // The window is 0.8 of the screen width and 0.7 of its height; a 1080 by 1920 screen gives
        // 864 by 1344.
        params.width = (int) (w * 60 / 75f);
        params.height = (int) (h * 0.7f);
        dialog.onWindowAttributesChanged(params);

        WebView webview = view.findViewById(R2.id.webview);
        ImageView iv_del = view.findViewById(R2.id.iv_icon);
        TextView btn_1 = view.findViewById(R2.id.btn_1);

        // The page starts loading before the dialog is shown.
        webview.loadUrl(url);

        if (buttonNames != null && buttonNames.length > 0) {
            btn_1.setText(buttonNames[0]);
        }
        // Here the dialog closes before the ok listener runs, the reverse of the order used in
        // showConfirmDialog.
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okListener != null) okListener.onOkClick(v);
            }
        });
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void setButtonListener(DialogButtonListener listener) {
        this.buttonListener = listener;
    }

    @Override
    public void setOkListener(DialogOkListener listener) {
        this.okListener = listener;
    }

    /**
     * 显示带有进度条的弹出框
     */
    public void showProgressWithButtons(Context context, int drawableId, String content, String... btnNames) {
        // The progress bar in this layout is driven afterwards through setProgress, which finds it
        // through the dialog field.
        dialog = new Dialog(context, R2.style.no_title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R2.layout.comm_dialog_progress4, null);

        dialog.setContentView(view);
        // It is set off here and again after setDialogWidthRatio, since that call re-enables
        // outside-touch cancel.
        dialog.setCanceledOnTouchOutside(false);

        ImageView iv_icon = view.findViewById(R2.id.iv_icon);
        ImageView iv_del = view.findViewById(R2.id.iv_del);
        TextView tv_msg = view.findViewById(R2.id.tv_msg);
        TextView tv_cancle = view.findViewById(R2.id.tv_cancle);
        TextView tv_ok = view.findViewById(R2.id.tv_ok);
        TextView tv_progress = view.findViewById(R2.id.tv_progress);
        ProgressBar progressBar = view.findViewById(R2.id.progressBar);
        // setDialogWidthRatio turns outside-touch cancel back on, so it is set off again after it.
        setDialogWidthRatio(dialog, 0.8f);
        dialog.setCanceledOnTouchOutside(false);

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) buttonListener.onFirstButtonClick(v);
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) buttonListener.onSecondButtonClick(v);
                if (dialog.isShowing()) dialog.dismiss();
            }
        });

        if (drawableId != 0) iv_icon.setImageResource(drawableId);

        tv_msg.setText(content);

        // As in the other two-button variants, both texts change only when two or more names are
        // passed.
        if (btnNames != null && btnNames.length > 1) {
            tv_cancle.setText(btnNames[0]);
            tv_ok.setText(btnNames[1]);
        }
        dialog.show();
    }

    /**
     * 显示提示弹出框
     *
     * @param context
     * @param drawableId
     * @param content
     * @param btnNames
     */
    @Override
    public void showHintDialog(Context context, int drawableId, String content, String... btnNames) {
        // Unlike the progress variant, this dialog can be cancelled by an outside touch, because
        // setDialogWidthRatio leaves that setting on.
        dialog = new Dialog(context, R2.style.no_title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R2.layout.comm_dialog_hint3, null);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        ImageView iv_icon = view.findViewById(R2.id.iv_icon);
        ImageView iv_del = view.findViewById(R2.id.iv_del);
        TextView tv_msg = view.findViewById(R2.id.tv_msg);
        TextView tv_cancle = view.findViewById(R2.id.tv_cancle);
        TextView tv_ok = view.findViewById(R2.id.tv_ok);
        // Called after setContentView and before show, so the width applies to the window that is
        // about to appear.
        setDialogWidthRatio(dialog, 0.8f);

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) buttonListener.onSecondButtonClick(v);
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) buttonListener.onFirstButtonClick(v);
                if (dialog.isShowing()) dialog.dismiss();
            }
        });

        if (drawableId != 0) iv_icon.setImageResource(drawableId);

        tv_msg.setText(content);

        // The first name goes to the cancel view and the second to the ok view; extra names are
        // ignored.
        if (btnNames != null && btnNames.length > 1) {
            tv_cancle.setText(btnNames[0]);
            tv_ok.setText(btnNames[1]);
        }
        dialog.show();
    }
}
