/*
 * Draws sticky section headers for a RecyclerView, taking each position's group name from the
 * callback. getItemOffsets reserves mHoverHeight above every item that starts a group, and onDraw
 * paints a header into that gap. onDrawOver then paints the current group's header at the top of
 * the list after the items, so it covers the scrolling content. All three rely on isFirstInGroup,
 * which compares a position's name with the previous one. A name that comes back after another
 * group therefore gets a second header.
 */
package com.seldarel.nabel.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.seldarel.nabel.utils.ConvertUtils;

/**
 * 悬停分组头：每组第一项上方画出组名（如首字母），列表顶部始终悬停当前组的组名，
 * 下一组的组头到达时把它顶上去。组名由 {@link BindItemTextCallback} 按位置给出。
 */
public class HoverItemDecoration extends RecyclerView.ItemDecoration {

    public interface BindItemTextCallback {
        /**
         * 返回该位置条目所属的组名
         */
        String getItemText(int position);
    }

    private BindItemTextCallback mCallback;
    private Paint mHoverPaint;
    private Paint mTextPaint;
    private int mHoverHeight;
    private int mTextPaddingLeft;

    public HoverItemDecoration(Context context, BindItemTextCallback callback) {
        mCallback = callback;
        // Header height 28dp, text inset 16dp and text size 14dp, each converted to pixels once
        // for this context.
        mHoverHeight = ConvertUtils.dp2px(28, context);
        mTextPaddingLeft = ConvertUtils.dp2px(16, context);

        mHoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHoverPaint.setStyle(Paint.Style.FILL);
        mHoverPaint.setColor(0xFFF5F5F5);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xFF666666);
        mTextPaint.setTextSize(ConvertUtils.dp2px(14, context));
    }

    public void setItemHoverPaintColor(int color) {
        mHoverPaint.setColor(color);
    }

    public void setTextPaintColor(int color) {
        mTextPaint.setColor(color);
    }

    /**
     * The group name of a position, or null when the callback has none (for example the list it
     * reads is shorter than the adapter's).
     */
    private String getText(int position) {
        // NO_POSITION (-1) for a child being removed, and position - 1 for the first item, both
        // end here as "no group".
        if (position < 0) {
            return null;
        }
        try {
            return mCallback.getItemText(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * 是否为该组的第一项
     */
    private boolean isFirstInGroup(int position) {
        String text = getText(position);
        // An item with a null or empty name never starts a group and never gets a header.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // A named position 0 always starts a group. Any later item starts one when its name
        // differs from the previous item's. For example, names A, A, B put headers above positions
        // 0 and 2.
        return position == 0 || !text.equals(getText(position - 1));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Room for a header above the first item of each group.
        outRect.set(0, isFirstInGroup(position) ? mHoverHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isFirstInGroup(position)) {
                // The header's bottom edge sits on the child's top margin, filling the space
                // getItemOffsets reserved above it.
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                drawHeader(c, getText(position), left, bottom - mHoverHeight, right, bottom);
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // An empty list has no group to pin.
        if (parent.getChildCount() == 0) {
            return;
        }
        // Child 0 is the topmost laid-out item, and its group is the one pinned to the top.
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        String text = getText(position);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        // When the next group starts right below the first visible item, its header pushes the
        // hovering one up as it scrolls in.
        if (!text.equals(getText(position + 1)) && getText(position + 1) != null
                && first.getBottom() < top + mHoverHeight) {
            // Example: with a 28px header, top padding 0 and the first item's bottom at 10, the
            // header is drawn from -18 to 10, so it slides off as the item leaves.
            top = first.getBottom() - mHoverHeight;
        }
        drawHeader(c, text, left, top, right, top + mHoverHeight);
    }

    private void drawHeader(Canvas c, String text, int left, int top, int right, int bottom) {
        c.drawRect(left, top, right, bottom, mHoverPaint);
        // Ascent is negative, so subtracting half of ascent + descent moves the baseline below the
        // centre. For example, top 0, bottom 28, ascent -14 and descent 4 give a baseline of 14 +
        // 5 = 19.
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Vertically centres the text in the header.
        float baseline = (top + bottom) / 2f - (metrics.ascent + metrics.descent) / 2f;
        c.drawText(text, left + mTextPaddingLeft, baseline, mTextPaint);
    }
}
