/*
 * Wheel picker driven by one float, mPosition, counted in items: touch moves it directly,
 * smoothScrollTo animates it to a whole number, and onDraw renders rows relative to it. When an
 * animation ends without being cancelled, onScrollFinished wraps the position into range and
 * reports a changed index to the listener. setItems and setCurrentPosition reset the position
 * without reporting, and a touch down, setItems, setCurrentPosition or a new scroll cancels a
 * running animation first.
 */
package com.seldarel.nabel.widget.loopview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖排显示若干项，中间一行为选中项。手指拖动滚动，松手后停到最近的一项并通知监听；
 * 点击上下的某一行则滚到该行。默认首尾相接循环，setNotLoop 后停在两端。
 */
public class LoopView extends View {
    /**
     * Rows shown at once; the middle one is the selected row.
     */
    private static final int VISIBLE_COUNT = 5;

    /**
     * Holds the caller's list itself, so later changes to it show on the next draw; when empty,
     * touches are not consumed and only the dividers are drawn.
     */
    private List<String> mItems = new ArrayList<>();
    private OnItemSelectedListener mListener;
    private boolean isLoop = true;

    /**
     * Scroll state in items: 2.0 puts item 2 in the centre, 2.5 is halfway to item 3.
     */
    private float mPosition = 0;
    /**
     * Index last set or settled on; the listener hears only of stops that differ from it.
     */
    private int mSelectedIndex = 0;

    private int outerTextColor = 0xFFAFAFAF;
    private int centerTextColor = 0xFF313131;
    private int dividerColor = 0xFFDEDEDE;
    private float textSize;
    private float centerTextSize;

    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mLastY;
    private float mDownY;
    private boolean isDragging;
    private int mTouchSlop;
    private ValueAnimator mAnimator;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint.setStrokeWidth(1);
        textSize = sp2px(14);
        centerTextSize = sp2px(16);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private float sp2px(float sp) {
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }

    public void setItems(List<String> items) {
        // A null list becomes a new empty one, so mItems is never null for the rest of the view.
        mItems = items == null ? new ArrayList<String>() : items;
        stopAnimation();
        // Keeps the current row if it still exists, else goes back to the first.
        if (mSelectedIndex >= mItems.size()) {
            mSelectedIndex = 0;
        }
        mPosition = mSelectedIndex;
        invalidate();
    }

    /**
     * 初始选中位置（不通知监听）
     */
    public void setInitPosition(int initPosition) {
        setCurrentPosition(initPosition);
    }

    /**
     * 滚到指定位置（不通知监听）
     */
    public void setCurrentPosition(int position) {
        stopAnimation();
        // Out-of-range positions fall back to 0; with no items yet any non-negative position is
        // kept, as when called before setItems.
        if (position < 0 || (!mItems.isEmpty() && position >= mItems.size())) {
            position = 0;
        }
        mSelectedIndex = position;
        mPosition = position;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setNotLoop() {
        isLoop = false;
    }

    public void setOuterTextColor(int color) {
        outerTextColor = color;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /**
     * 非选中项字号（sp）
     */
    public void setTextSize(float size) {
        textSize = sp2px(size);
        invalidate();
    }

    /**
     * 选中项字号（sp）
     */
    public void setCenterTextSize(float size) {
        centerTextSize = sp2px(size);
        invalidate();
    }

    private float getItemHeight() {
        return (float) getHeight() / VISIBLE_COUNT;
    }

    /**
     * The item shown at a whole-number position, or null past either end when not looping.
     */
    private String getItemAt(int position) {
        int size = mItems.size();
        if (size == 0) {
            return null;
        }
        if (isLoop) {
            // The double modulo wraps negatives: with 5 items, position -1 gives ((-1 % 5) + 5) %
            // 5 = 4, the last item.
            return mItems.get(((position % size) + size) % size);
        }
        return position >= 0 && position < size ? mItems.get(position) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        if (itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;

        mDividerPaint.setColor(dividerColor);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mDividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mDividerPaint);

        // Example: mPosition 2.3 gives base 2 and fraction 0.3, so item 2 is drawn 0.3 rows above
        // the centre and item 3 0.7 rows below it.
        int base = (int) Math.floor(mPosition);
        float fraction = mPosition - base;
        // half is 3, so seven rows are drawn, one more on each side than fit, which fills the
        // edges while a row is partly scrolled out.
        int half = VISIBLE_COUNT / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemAt(base + i);
            if (text == null) {
                continue;
            }
            float rowCenter = centerY + (i - fraction) * itemHeight;
            // The row within half a row of the centre gets the centre colour and size; at a
            // fraction of exactly 0.5 neither neighbour qualifies.
            boolean isCenter = Math.abs(rowCenter - centerY) < itemHeight / 2;
            mTextPaint.setColor(isCenter ? centerTextColor : outerTextColor);
            mTextPaint.setTextSize(isCenter ? centerTextSize : textSize);
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            canvas.drawText(text, centerX, rowCenter - (metrics.ascent + metrics.descent) / 2, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return false;
        }
        float itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch down stops a settling animation where it is, leaving mPosition
                // fractional until the up starts a new settle.
                stopAnimation();
                mDownY = event.getY();
                mLastY = event.getY();
                isDragging = false;
                // Keeps a scrolling parent from taking over vertical drags; released again on up
                // or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    isDragging = true;
                }
                // Example: item height 100 and the finger moving down 50 px lowers mPosition by
                // 0.5; without looping it is then clamped to 0..size-1.
                if (isDragging && itemHeight > 0) {
                    // Dragging down brings earlier items into the centre.
                    mPosition -= (event.getY() - mLastY) / itemHeight;
                    if (!isLoop) {
                        mPosition = Math.max(0, Math.min(mItems.size() - 1, mPosition));
                    }
                    invalidate();
                }
                // mLastY follows every move, even before the slop is passed, so the first drag
                // step counts only the movement since the previous event.
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                float target;
                // Example: height 500, so item height 100, resting at 4.0; a tap at y 420 gives
                // (420 - 250) / 100 = 1.7, rounded to 2, so the target is 6.
                if (!isDragging && itemHeight > 0) {
                    // A tap scrolls the tapped row into the centre.
                    target = Math.round(mPosition) + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                } else {
                    target = Math.round(mPosition);
                }
                if (!isLoop) {
                    target = Math.max(0, Math.min(mItems.size() - 1, target));
                }
                smoothScrollTo(target);
                break;
        }
        return true;
    }

    private void smoothScrollTo(float target) {
        stopAnimation();
        // Animates from the current, possibly fractional, position over 200 ms; a looping target
        // past either end is wrapped only when the animation finishes.
        mAnimator = ValueAnimator.ofFloat(mPosition, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(animation -> {
            mPosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so the flag keeps an
                // interrupted scroll from reporting its old target.
                if (!cancelled) {
                    onScrollFinished(Math.round(target));
                }
            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    private void onScrollFinished(int position) {
        int size = mItems.size();
        if (size == 0) {
            return;
        }
        // A looping wheel keeps its position within 0..size-1 once at rest.
        int index = ((position % size) + size) % size;
        // Example: with 5 items, a scroll ending at 7 snaps mPosition to 2, and one ending at -2
        // gives 3.
        mPosition = index;
        invalidate();
        // Stopping on the same index again, or on one that setCurrentPosition already set
        // silently, does not notify.
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            if (mListener != null) {
                mListener.onItemSelected(index);
            }
        }
    }
}
