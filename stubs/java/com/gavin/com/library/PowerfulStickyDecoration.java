// Stand-in for StickyDecoration's PowerfulStickyDecoration (com.gavin.com.library): a RecyclerView
// decoration (vertical lists) that leaves room above the first item of each group and draws the
// group's header view there; the header of the group at the top of the list sticks to the top
// until the next group's header pushes it up. A tap on a header goes to the OnGroupClickListener.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.gavin.com.library.listener.OnGroupClickListener;
import com.gavin.com.library.listener.PowerGroupListener;

import java.util.ArrayList;
import java.util.List;

public class PowerfulStickyDecoration extends RecyclerView.ItemDecoration {

    private final PowerGroupListener mGroupListener;
    private final int mGroupHeight;
    private final Paint mBackgroundPaint = new Paint();
    private final OnGroupClickListener mOnGroupClickListener;
    /** Header views by the position of their group's first item. */
    private final SparseArray<View> mHeadViewCache = new SparseArray<>();
    /** Where each header was drawn last, and the first position of its group. */
    private final List<Rect> mDrawnRects = new ArrayList<>();
    private final List<Integer> mDrawnPositions = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private final HeaderTouchListener mTouchListener = new HeaderTouchListener();

    private PowerfulStickyDecoration(Builder builder) {
        mGroupListener = builder.mGroupListener;
        mGroupHeight = builder.mGroupHeight;
        mBackgroundPaint.setColor(builder.mGroupBackground);
        mOnGroupClickListener = builder.mOnGroupClickListener;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = mGroupHeight;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mRecyclerView != parent) {
            mRecyclerView = parent;
            parent.addOnItemTouchListener(mTouchListener);
        }
        mDrawnRects.clear();
        mDrawnPositions.clear();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        boolean stickyDrawn = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || groupName(position) == null) {
                continue;
            }
            if (!stickyDrawn) {
                // The top item's group header: in its place, but never above the list's top edge,
                // and pushed up when this item ends its group.
                stickyDrawn = true;
                int top = Math.max(parent.getPaddingTop(), child.getTop() - mGroupHeight);
                if (isLastInGroup(position) && child.getBottom() < top + mGroupHeight) {
                    top = child.getBottom() - mGroupHeight;
                }
                drawHeader(c, firstInGroup(position), left, top, right);
            } else if (isFirstInGroup(position)) {
                drawHeader(c, position, left, child.getTop() - mGroupHeight, right);
            }
        }
    }

    private void drawHeader(Canvas c, int firstPosition, int left, int top, int right) {
        Rect rect = new Rect(left, top, right, top + mGroupHeight);
        c.drawRect(rect, mBackgroundPaint);
        View header = headerView(firstPosition, right - left);
        if (header != null) {
            c.save();
            c.translate(left, top);
            c.clipRect(0, 0, right - left, mGroupHeight);
            header.draw(c);
            c.restore();
        }
        mDrawnRects.add(rect);
        mDrawnPositions.add(firstPosition);
    }

    private View headerView(int firstPosition, int width) {
        View header = mHeadViewCache.get(firstPosition);
        if (header == null) {
            header = mGroupListener.getGroupView(firstPosition);
            if (header == null) {
                return null;
            }
            mHeadViewCache.put(firstPosition, header);
        }
        if (header.getWidth() != width || header.getHeight() != mGroupHeight) {
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(mGroupHeight, View.MeasureSpec.EXACTLY));
            header.layout(0, 0, width, mGroupHeight);
        }
        return header;
    }

    /**
     * The group name, or null where the adapter shows a row that the listener's data does not
     * hold (such as an empty view).
     */
    private String groupName(int position) {
        try {
            return mGroupListener.getGroupName(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    private boolean isFirstInGroup(int position) {
        String name = groupName(position);
        return name != null && (position == 0 || !name.equals(groupName(position - 1)));
    }

    private boolean isLastInGroup(int position) {
        RecyclerView.Adapter adapter = mRecyclerView == null ? null : mRecyclerView.getAdapter();
        if (adapter == null || position + 1 >= adapter.getItemCount()) {
            return true;
        }
        String name = groupName(position);
        return name != null && !name.equals(groupName(position + 1));
    }

    private int firstInGroup(int position) {
        while (!isFirstInGroup(position) && position > 0) {
            position--;
        }
        return position;
    }

    private void onHeaderClick(int firstPosition) {
        if (mOnGroupClickListener == null) {
            return;
        }
        int groupPosition = 0;
        for (int p = 1; p <= firstPosition; p++) {
            if (isFirstInGroup(p)) {
                groupPosition++;
            }
        }
        mOnGroupClickListener.onClick(groupPosition, firstPosition);
    }

    private boolean isAttachedTo(RecyclerView rv) {
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) == this) {
                return true;
            }
        }
        return false;
    }

    /** Reports a tap (down and up on the same header, without a drag) on a drawn header. */
    private class HeaderTouchListener extends RecyclerView.SimpleOnItemTouchListener {
        private int mDownIndex = -1;
        private float mDownX, mDownY;

        @Override
        public boolean onInterceptTouchEvent(@NonNull final RecyclerView rv, @NonNull MotionEvent e) {
            if (!isAttachedTo(rv)) {
                // This decoration was taken off the list; its listener leaves too.
                rv.post(() -> rv.removeOnItemTouchListener(HeaderTouchListener.this));
                return false;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = e.getX();
                    mDownY = e.getY();
                    mDownIndex = headerAt(e.getX(), e.getY());
                    return false;
                case MotionEvent.ACTION_MOVE:
                    int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                    if (Math.abs(e.getX() - mDownX) > slop || Math.abs(e.getY() - mDownY) > slop) {
                        mDownIndex = -1;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                    int index = mDownIndex;
                    mDownIndex = -1;
                    if (index >= 0 && headerAt(e.getX(), e.getY()) == index) {
                        onHeaderClick(mDrawnPositions.get(index));
                        return true;
                    }
                    return false;
                default:
                    mDownIndex = -1;
                    return false;
            }
        }

        /** The index of the drawn header under the point; the sticky one is drawn first. */
        private int headerAt(float x, float y) {
            for (int i = 0; i < mDrawnRects.size(); i++) {
                if (mDrawnRects.get(i).contains((int) x, (int) y)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Has no divider or header-count settings, which StickyDecoration's Builder offers.
     */
    public static class Builder {
        private final PowerGroupListener mGroupListener;
        private int mGroupHeight = 120;
        private int mGroupBackground = 0xFF48BDFF;
        private OnGroupClickListener mOnGroupClickListener;

        private Builder(PowerGroupListener listener) {
            mGroupListener = listener;
        }

        public static Builder init(PowerGroupListener listener) {
            return new Builder(listener);
        }

        /** Height (px) of each header. */
        public Builder setGroupHeight(int groupHeight) {
            mGroupHeight = groupHeight;
            return this;
        }

        /** Colour painted behind each header view. */
        public Builder setGroupBackground(int background) {
            mGroupBackground = background;
            return this;
        }

        public Builder setOnClickListener(OnGroupClickListener listener) {
            mOnGroupClickListener = listener;
            return this;
        }

        public PowerfulStickyDecoration build() {
            return new PowerfulStickyDecoration(this);
        }
    }
}
