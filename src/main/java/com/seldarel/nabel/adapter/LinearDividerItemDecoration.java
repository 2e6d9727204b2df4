package com.seldarel.nabel.adapter;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * LinearLayoutManager布放下使用
 */
public class LinearDividerItemDecoration extends RecyclerView.ItemDecoration {
    boolean isFirst = false;
    boolean isLate = true;
    boolean isAround = false;
    int size = 0;

    /**
     * Uses the defaults: no top gap, a bottom gap of size on every item, and no side gaps.
     */
    public LinearDividerItemDecoration(int DimensionPixelSize) {
        size = DimensionPixelSize;
    }

    /**
     *
     * @param DimensionPixelSize 间距大小
     * @param isFirst   是否包含中头部距离
     * @param isLate    是否尾部包含距离
     * @param isAround  是否左右距离
     */
    public LinearDividerItemDecoration(int DimensionPixelSize, boolean isFirst, boolean isLate, boolean isAround) {
        size = DimensionPixelSize;
        this.isFirst = isFirst;
        this.isLate = isLate;
        this.isAround = isAround;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Layout position is used rather than adapter position, so the first-row test stays
        // correct while changes are being animated.
        int childPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();//当前View位置

        int itemCount = parent.getAdapter().getItemCount();//列表的item数量

        // Only the item at position 0 gets a top gap, and only when isFirst is set; e.g. size 20
        // gives (0,20,0,20) there and (0,0,0,20) below.
        int top = childPosition == 0 && isFirst ? size : 0;
        int left = isAround ? size : 0;
        int right = isAround ? size : 0;

        // The bottom gap is size, but for the last item only when isLate is set.
        int bottom = childPosition == itemCount - 1 && !isLate ? 0 : size;
        outRect.set(left, top, right, bottom); //设置每个Item间的宽度
    }

}
