/*
 * Base PopupWindow that sets size, focus, outside-touch dismissal and background once in its
 * constructor, based on isFullScreen and isTransparency, which subclasses override. On API 24 and
 * above, showAsDropDown places the window just below the anchor with showAtLocation and shrinks a
 * full-height window to the space left under the anchor. show and showCenter place it at the
 * bottom or centre.
 */
package com.seldarel.nabel.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.seldarel.nabel.utils.ScreenUtils;

public abstract class BasePop extends PopupWindow {
    protected Context mContext;

    BasePop(Context context) {
        super(context);
        mContext = context;
        // Runs inside the constructor, so subclass overrides of isFullScreen and isTransparency
        // must not read the subclass's own fields, which are not yet assigned.
        initPop();
    }

    private void initPop() {

        if (isFullScreen()) {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }


        setFocusable(true);
        setOutsideTouchable(true);

        if (isTransparency()) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            // ARGB black with alpha 0x80, about half opacity, which dims whatever is behind the
            // content.
            setBackgroundDrawable(new ColorDrawable(0x80000000));
        }
    }

    protected boolean isFullScreen() {
        return true;
    }

    protected boolean isTransparency() {
        return false;
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] a = new int[2];
            anchor.getLocationOnScreen(a);
            int popHeight = getHeight();
            // The height is recalculated if it is MATCH_PARENT or at least the screen height. For
            // example, screen 1920, anchor top 200 and anchor height 100 give 1920 - 200 - 100 =
            // 1620 px.
            if (popHeight == ViewGroup.LayoutParams.MATCH_PARENT || ScreenUtils.getScreenHeight(mContext) <= popHeight) {
                setHeight(ScreenUtils.getScreenHeight(mContext) - a[1] - anchor.getHeight());
            }
            showAtLocation(anchor, Gravity.NO_GRAVITY, a[0], a[1] + anchor.getHeight());
            update();
        } else {
            super.showAsDropDown(anchor);
            update();
        }
    }

    public void show(View view) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void showCenter(View view) {
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
