package com.seldarel.nabel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.youth.banner.Banner;

/**
 * Banner for the detail screens, which sit in a vertical scroll view: a sideways swipe stays with
 * the banner (turning its pages), a mainly vertical one goes to the scroll view.
 */
public class MyBanner extends Banner {
    private float mDownX;
    private float mDownY;

    public MyBanner(Context context) {
        super(context);
    }

    public MyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masked actions, so extra fingers don't reset the start point.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // From the first touch the parent may not intercept, so the banner sees sideways
                // moves before the scroll view can claim them.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger moves more up/down than sideways, the scroll view may take over.
                if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Gives control back at the end, so the next gesture starts with the parent free
                // to intercept.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Always passed on, so Banner still pages and handles its clicks.
        return super.dispatchTouchEvent(ev);
    }
}
