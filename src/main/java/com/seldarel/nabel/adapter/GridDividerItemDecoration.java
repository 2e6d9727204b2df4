package com.seldarel.nabel.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * GridLayoutManager布放下使用
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Gap between two columns and between two rows, in pixels.
     */
    private int columnSpace;
    private int rowSpace;
    /**
     * Null leaves the gaps transparent, so the list background shows through.
     */
    private Paint mPaint;

    /**
     * The same gap between columns and between rows, left transparent.
     *
     * @param DimensionPixelSize 间距大小
     */
    public GridDividerItemDecoration(int DimensionPixelSize) {
        // mPaint stays null, so onDraw paints nothing and the gaps stay transparent.
        columnSpace = DimensionPixelSize;
        rowSpace = DimensionPixelSize;
    }

    /**
     * @param columnSpace 列间距
     * @param rowSpace    行间距
     * @param color       间距颜色
     */
    public GridDividerItemDecoration(int columnSpace, int rowSpace, int color) {
        this.columnSpace = columnSpace;
        this.rowSpace = rowSpace;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position, such as one being removed, keeps the zero offsets
        // set by super.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            // Not a grid: only the row gap below each item.
            outRect.set(0, 0, 0, rowSpace);
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = manager.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        int spanSize = lookup.getSpanSize(position);
        if (spanSize >= spanCount) {
            // A full-width item (header, empty view) gets no side gaps.
            outRect.set(0, position == 0 ? 0 : rowSpace, 0, 0);
            return;
        }
        // The span index is the column, from 0 to spanCount - 1.
        int column = lookup.getSpanIndex(position, spanCount);
        // Every column gives up the same width: with 2 columns and a gap of 10 the left cell gets
        // (0, 5) and the right cell (5, 0).
        int left = column * columnSpace / spanCount;
        // Every cell loses the same total width. With 3 columns and a gap of 9, the cells get (0,
        // 6), (3, 3) and (6, 0), and neighbours add up to 9. When columnSpace isn't divisible by
        // spanCount, integer division can leave a pixel of difference.
        int right = columnSpace - (column + 1) * columnSpace / spanCount;
        // Rows after the first are pushed down by the row gap.
        int top = lookup.getSpanGroupIndex(position, spanCount) > 0 ? rowSpace : 0;
        outRect.set(left, top, right, 0);
    }

    /**
     * onDraw runs before the item views are drawn, so the colour stays under the items.
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mPaint == null) {
            return;
        }
        // Paints the gap around each child in the divider colour.
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Offsets differ by column and row, so they are worked out again for each child.
            getItemOffsets(offsets, child, parent, state);
            // Margins are included, so the colour starts outside the child's margins and leaves
            // them untouched.
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            if (offsets.left > 0) {
                // The side strips reach over the top and bottom gaps so that the corners are
                // filled too.
                c.drawRect(left - offsets.left, top - offsets.top, left, bottom + offsets.bottom, mPaint);
            }
            if (offsets.right > 0) {
                c.drawRect(right, top - offsets.top, right + offsets.right, bottom + offsets.bottom, mPaint);
            }
            if (offsets.top > 0) {
                c.drawRect(left, top - offsets.top, right, top, mPaint);
            }
            if (offsets.bottom > 0) {
                c.drawRect(left, bottom, right, bottom + offsets.bottom, mPaint);
            }
        }
    }
}
