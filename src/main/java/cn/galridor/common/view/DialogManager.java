package cn.galridor.common.view;

import android.content.Context;
import android.view.View;

/**
 * description：弹窗统一管理接口<br>
 */
public interface DialogManager {
    /**
     * 关闭dialog
     */
    void dismiss();

    /**
     * 显示需要确定的弹窗，可设置图片，弹窗内容，一个按钮文字
     *
     * @param context
     * @param drawableId
     * @param content
     * @param confirmName
     */
    void showConfirmDialog(Context context, int drawableId, String content, String... confirmName);

    /**
     * 显示加载对话框
     *
     * @param hint
     */
    void showProgressDialog(Context context, String hint);

    /**
     * 显示Web dialog
     *
     * @param context
     * @param url
     * @param buttonNames
     */
    void showWebDialog(Context context, String url, String... buttonNames);

    /**
     * 设置兼容两个button的监听事件
     *
     * @param listener
     */
    void setButtonListener(DialogButtonListener listener);

    /**
     * 设置 ok的监听事件
     *
     * @param listener
     */
    void setOkListener(DialogOkListener listener);

    /**
     * Which button counts as first or second is set by each dialog in DialogHelper, not by its
     * position on screen.
     */
    interface DialogButtonListener {
        void onFirstButtonClick(View view);

        void onSecondButtonClick(View view);
    }

    /**
     * Used by showConfirmDialog and called before that dialog closes.
     */
    interface DialogOkListener {
        void onOkClick(View view);
    }

    /**
     * 显示提示弹出框
     *
     * @param context
     * @param drawableId
     * @param content
     * @param btnNames
     */
    void showHintDialog(Context context, int drawableId, String content, String... btnNames);

}
