// Stand-in for Android-AlertView (com.bigkoo.alertview): a dialog with an optional title, message
// and extra views, and a row (Alert) or column (ActionSheet) of buttons; the clicked button's
// position goes to the OnItemClickListener and the dialog closes.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView {

    public enum Style {
        ActionSheet,
        Alert
    }

    public static final int CANCELPOSITION = -1;

    private final Context mContext;
    private final OnItemClickListener mListener;
    private final Dialog mDialog;
    private final LinearLayout mExtContainer;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        if (!TextUtils.isEmpty(title)) {
            root.addView(text(title, 18, Color.BLACK, dp(16)), matchWrap());
        }
        if (!TextUtils.isEmpty(msg)) {
            root.addView(text(msg, 15, Color.parseColor("#FF666666"), dp(12)), matchWrap());
        }
        mExtContainer = new LinearLayout(context);
        mExtContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(mExtContainer, matchWrap());

        LinearLayout buttons = new LinearLayout(context);
        int count = (destructive == null ? 0 : destructive.length) + (others == null ? 0 : others.length)
                + (cancel == null ? 0 : 1);
        boolean row = style == Style.Alert && count <= 2;
        buttons.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int position = 0;
        if (row && cancel != null) {
            addButton(buttons, cancel, Color.parseColor("#FF007AFF"), CANCELPOSITION, true);
        }
        if (destructive != null) {
            for (String s : destructive) {
                addButton(buttons, s, Color.parseColor("#FFFF3B30"), position++, row);
            }
        }
        if (others != null) {
            for (String s : others) {
                addButton(buttons, s, Color.parseColor("#FF007AFF"), position++, row);
            }
        }
        if (!row && cancel != null) {
            addButton(buttons, cancel, Color.parseColor("#FF007AFF"), CANCELPOSITION, false);
        }
        root.addView(buttons, matchWrap());

        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = context.getResources().getDisplayMetrics().widthPixels;
            if (style == Style.ActionSheet) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                window.setGravity(Gravity.CENTER);
                window.setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /** Adds a view under the title and message, above the buttons. */
    public AlertView addExtView(View extView) {
        mExtContainer.addView(extView);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    private void addButton(LinearLayout parent, String label, int color, final int position, boolean row) {
        TextView button = text(label, 17, color, 0);
        button.setMinHeight(dp(48));
        button.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onItemClick(AlertView.this, position);
            }
        });
        parent.addView(button, row
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : matchWrap());
    }

    private TextView text(String s, int sp, int color, int padding) {
        TextView tv = new TextView(mContext);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }
}
