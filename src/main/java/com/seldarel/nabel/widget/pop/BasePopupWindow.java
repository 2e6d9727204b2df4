package com.seldarel.nabel.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup built around a view the caller inflates. The constructor sets the view as content and
 * then calls initView, initListener and setPopupOnKeyListener, so subclass fields assigned in
 * those methods are ready once super() returns. Clicks the subclass registers with "this" reach
 * its onClick.
 */
public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View mPopView;

    public BasePopupWindow(Context context, View popView) {
        // The final true makes the popup focusable, so it takes key events and the back key. Its
        // size follows the content view.
        super(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        mPopView = popView;
        setOutsideTouchable(true);
        // A background is needed for outside touches and back to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // These run inside super(), before subclass field initialisers. A field with an
        // initialiser would overwrite what these methods assign.
        initView(popView);
        initListener();
        setPopupOnKeyListener(popView);
    }

    public abstract void initView(View popView);

    public abstract void initListener();

    public abstract void setPopupOnKeyListener(View popView);

    /**
     * Searches only inside the popup's own view, not the activity's window.
     */
    public View findViewById(int id) {
        return mPopView.findViewById(id);
    }

    public Context getContext() {
        return mContext;
    }

    public void showCenter(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
