package com.seldarel.nabel.activity.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.seldarel.nabel.widget.HackyViewPager;

/**
 * ViewPager for the image viewer, whose pages are zoomable PhotoViews; HackyViewPager swallows
 * the IllegalArgumentException that zooming can make the pager's touch handling throw.
 */
public class PhotoViewPager extends HackyViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor when the pager is declared in XML.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
