/*
 * Wraps CommonDialogBuilder around the dialog_message layout to give a title, a message and two
 * buttons. The dialog is created and shown in the constructor. Either button closes it and then
 * calls the matching CancelListener method, if one is set. The setters change the text or colour
 * of those views, and show brings the dialog back after it was closed.
 */
package com.seldarel.nabel.widget.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.seldarel.nabel.R;

public class DialogMessage {
    private CommonDialogBuilder builder;
    private CancelListener listener;

    public DialogMessage(Activity activity) {
        builder = new CommonDialogBuilder();
        // Rates of 0 leave the window size to the layout and theme.
        builder.createDialog(activity, R.layout.dialog_message, 0f, 0f, Gravity.CENTER);
        builder.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancle();
                // The listener is read at click time, so setCancelListener works whether it is
                // called before or after the dialog appears.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        builder.setOnClick(R.id.tv_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancle();
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
    }

    /**
     * 设置内容
     *
     * @param content 内容
     */
    public void setContent(String content) {
        // Null or empty text is ignored, so the layout's own text stays.
        if (!TextUtils.isEmpty(content)) {
            builder.setText(R.id.tv_text, content);
        }
    }

    /**
     * 设置标题
     *
     * @param content 内容
     */
    public void setTitle(String content) {
        if (!TextUtils.isEmpty(content)) {
            builder.setText(R.id.tv_title, content);
        }
    }

    /**
     * 设置取消按钮文字
     *
     * @param content 内容
     */
    public void setCancelContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            builder.setText(R.id.tv_cancel, content);
        }
    }

    /**
     * 设置确定按钮文字
     *
     * @param content 内容
     */
    public void setOkContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            builder.setText(R.id.tv_ok, content);
        }
    }

    /**
     * 设置确定按钮字体颜色
     * @param color 颜色
     */
    public void setOkColor(int color){
        ((TextView)builder.getView(R.id.tv_ok)).setTextColor(color);
    }

    /**
     * 设置取消按钮文字颜色
     * @param color 颜色
     */
    public void setCancelColor(int color){
        ((TextView)builder.getView(R.id.tv_cancel)).setTextColor(color);
    }

    /**
     * 显示提示框
     */
    public void show() {
        if (builder != null) {
            // Only re-shows a closed dialog, since construction already shows it.
            builder.showDialog();
        }
    }

    /**
     * 设置监听器
     */
    public void setCancelListener(CancelListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks run after the dialog has been cancelled.
     */
    public interface CancelListener {
        void onCancel();

        void onOk();
    }
}
