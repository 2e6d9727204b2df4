/*
 * Builds a Dialog from a layout resource, shows it and sizes its window as a fraction of the
 * screen, then gives chained access to views in that layout. createDialog must run first. Until
 * contentView is set, setText and setOnClick do nothing and getView returns null; without a
 * dialog, showDialog and cancle do nothing. One builder holds one dialog, and calling createDialog
 * again only shows the existing one.
 */
package com.seldarel.nabel.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldarel.nabel.R;

public class CommonDialogBuilder {
    private Dialog dialog;
    View contentView;

    /**
     * @param activity   当前界面
     * @param layoutId   dialog布局
     * @param widthRate  dialog宽度占比   0.0f - 1.0f
     * @param heightRate dialog高度占比   0.0f - 1.0f
     * @param gravity    例如 Gravity.CENTER
     * @return 当前builder对象
     */
    public CommonDialogBuilder createDialog(Activity activity, int layoutId, float widthRate, float heightRate, int gravity) {
        // The layout is inflated even when a dialog already exists. In that case the new view is
        // dropped and contentView keeps the first one.
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        if (dialog != null) {
            dialog.show();
            return this;
        }
        contentView = view;
        try {
            dialog = new Dialog(activity, R.style.MyDialogTheme);
            dialog.setContentView(view);
            dialog.show();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            dialogWindow.setGravity(gravity);
            // A rate of 0 or below keeps the size given by the layout and theme. A rate of 0.8 on
            // a screen 1080 pixels wide gives 864, cut down to whole pixels.
            if (widthRate > 0) {
                params.width = (int) (displayMetrics.widthPixels * widthRate);
            }
            if (heightRate > 0) {
                params.height = (int) (displayMetrics.heightPixels * heightRate);
            }
            dialogWindow.setAttributes(params);
        } catch (Exception e) {
            // Any failure in building or sizing is only printed, and the builder is still
            // returned, so callers get no sign of it.
            e.printStackTrace();
        }
        return this;
    }

    /**
     * @param activity   当前界面
     * @param resLayout  dialog布局
     * @param widthRate  dialog宽度占比   0.0f - 1.0f
     * @param heightRate dialog高度占比   0.0f - 1.0f
     * @param gravity    例如 Gravity.CENTER
     * @param styleRes   例如 R.style.MyDialogTheme
     * @return 当前builder对象
     */
    public CommonDialogBuilder createDialog(Activity activity, int resLayout, float widthRate, float heightRate, int gravity, int styleRes) {
        // Same as the other createDialog, except the dialog theme comes from styleRes instead of
        // the fixed R.style.MyDialogTheme.
        View view = LayoutInflater.from(activity).inflate(resLayout, null);
        if (dialog != null) {
            dialog.show();
            return this;
        }
        contentView = view;
        try {
            dialog = new Dialog(activity, styleRes);
            dialog.setContentView(view);
            dialog.show();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            dialogWindow.setGravity(gravity);
            if (widthRate > 0) {
                params.width = (int) (displayMetrics.widthPixels * widthRate);
            }
            if (heightRate > 0) {
                params.height = (int) (displayMetrics.heightPixels * heightRate);
            }
            dialogWindow.setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 动态的向dialog布局中设置text
     */
    public CommonDialogBuilder setText(int textViewId, String content) {
        if (contentView != null) {
            // Looks only inside contentView, so the id must belong to the dialog layout.
            TextView textView = (TextView) contentView.findViewById(textViewId);
            textView.setText(content);
        }
        return this;
    }

    /**
     * 设置动态点击事件
     */
    public CommonDialogBuilder setOnClick(int viewId, View.OnClickListener onclick) {
        if (contentView != null) {
            contentView.findViewById(viewId).setOnClickListener(onclick);
        }
        return this;
    }

    /**
     * 通过资源id获取dialog中控件对象
     */
    public <T extends View> T getView(int viewId){
        T t = null;
        if (contentView != null) {
            // The cast is unchecked. A wrong T shows up as a ClassCastException where the caller
            // assigns the result.
            t = (T) contentView.findViewById(viewId);
        }
        return t;
    }


    /**
     * 显示dialog
     */
    public void showDialog() {
        // Showing only when hidden avoids a second show call on a visible dialog.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 隐藏dialog
     */
    public void cancle() {
        if (dialog != null && dialog.isShowing()) {
            // cancel, not dismiss, so a cancel listener set on the Dialog also runs.
            dialog.cancel();
        }
    }


}
