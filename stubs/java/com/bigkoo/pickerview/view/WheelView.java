// Stand-in for Android-PickerView's wheel (the picker's column): a vertical wheel of text items
// with the chosen one in the middle. Drag to turn it, or tap an item to bring it to the middle.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final int mItemHeight;
    private final int mTouchSlop;
    private List<String> mItems = new ArrayList<>();
    private int mCurrent;
    private boolean mCyclic;
    private int mColorCenter = Color.parseColor("#FF2A2A2A");
    private int mColorOut = Color.parseColor("#FFA8A8A8");
    private OnItemSelectedListener mListener;

    private float mDownY, mLastY, mOffset;
    private boolean mMoved;
    private int mDownIndex;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.parseColor("#FFD5D5D5"));
        setTextSize(18);
    }

    public void setItems(List<String> items) {
        mItems = items == null ? new ArrayList<>() : items;
        mCurrent = clamp(mCurrent);
        invalidate();
    }

    public int getItemsCount() {
        return mItems.size();
    }

    /** Moves the wheel without telling the listener, which hears only the user's turns. */
    public void setCurrentItem(int index) {
        mCurrent = clamp(index);
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrent;
    }

    /** The text of the chosen item, or null when the wheel is empty. */
    public String getCurrentText() {
        return mItems.isEmpty() ? null : mItems.get(mCurrent);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void setTextSize(float sp) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setTextColorCenter(int color) {
        mColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        mColorOut = color;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private int clamp(int index) {
        if (mItems.isEmpty()) {
            return 0;
        }
        if (mCyclic) {
            return ((index % mItems.size()) + mItems.size()) % mItems.size();
        }
        return Math.max(0, Math.min(index, mItems.size() - 1));
    }

    /** The item index shown k rows below the middle, or -1 if there is none. */
    private int indexAt(int k) {
        int index = mCurrent + k;
        if (mItems.isEmpty()) {
            return -1;
        }
        if (mCyclic) {
            return clamp(index);
        }
        return index < 0 || index >= mItems.size() ? -1 : index;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float half = mItemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, mLinePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, mLinePaint);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        int rows = VISIBLE_ITEMS / 2 + 1;
        for (int k = -rows; k <= rows; k++) {
            int index = indexAt(k);
            if (index < 0) {
                continue;
            }
            float y = centerY + k * mItemHeight + mOffset;
            mPaint.setColor(Math.abs(y - centerY) < half ? mColorCenter : mColorOut);
            canvas.drawText(mItems.get(index), getWidth() / 2f, y + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                mMoved = false;
                mDownIndex = mCurrent;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved) {
                    mOffset += event.getY() - mLastY;
                    // Turn by whole rows while the drag passes half a row, stopping at the ends.
                    while (mOffset > mItemHeight / 2f && indexAt(-1) >= 0) {
                        mCurrent = indexAt(-1);
                        mOffset -= mItemHeight;
                    }
                    while (mOffset < -mItemHeight / 2f && indexAt(1) >= 0) {
                        mCurrent = indexAt(1);
                        mOffset += mItemHeight;
                    }
                    mOffset = Math.max(-mItemHeight / 2f, Math.min(mItemHeight / 2f, mOffset));
                    invalidate();
                }
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                if (!mMoved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int k = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    int index = indexAt(k);
                    if (index >= 0) {
                        mCurrent = index;
                    }
                }
                invalidate();
                if (mListener != null && mDownIndex != mCurrent) {
                    mListener.onItemSelected(mCurrent);
                }
                return true;
            default:
                return true;
        }
    }
}
