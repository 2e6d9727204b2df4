/*
 * A RecyclerView whose height is capped by an optional maxHeight XML attribute, read once at
 * construction and applied on every measure pass.
 */
package com.seldarel.nabel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.seldarel.nabel.R;

public class MaxHeightRecyclerView extends RecyclerView {


    /**
     * Holds the cap in pixels, and 0 means no cap. The one-argument constructor leaves it at 0,
     * and negative layout constants read from XML also disable it because onMeasure tests for > 0.
     */
    private int mMaxHeight;


    public MaxHeightRecyclerView(Context context) {
        super(context);
    }
    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }
    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }


    private void initialize(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // first attribute of the styleable is the maximum height
        mMaxHeight = a.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight, mMaxHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        // A positive cap replaces the parent's height spec rather than combining with it. With
        // maxHeight 200px, 500px of items measure to 200 and 120px measure to 120, even when the
        // parent offered exactly 400.
        super.onMeasure(widthSpec, mMaxHeight > 0 ? MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST) : heightSpec);
    }
}
