// Stand-in for SimpleRatingBar's ScaleRatingBar (com.willy.ratingbar): a row of stars filled up to
// the rating (halves and other fractions fill part of a star).
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ScaleRatingBar extends View {

    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFilledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private final int mDefaultStarSize;
    private final int mStarPadding;
    private int mNumStars = 5;
    private float mRating;

    public ScaleRatingBar(Context context) {
        this(context, null);
    }

    /**
     * The attribute set goes only to View here, so star count, rating and star drawables given in
     * layout XML have no effect, while the library's rating bar reads them; this stub also has no
     * touch handling, so tapping or dragging never changes the rating, unlike the library, where
     * the user can set it.
     */
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultStarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        mStarPadding = mDefaultStarSize / 8;
        mEmptyPaint.setColor(Color.parseColor("#FFDDDDDD"));
        mFilledPaint.setColor(Color.parseColor("#FFFFB400"));
    }

    public void setNumStars(int numStars) {
        mNumStars = Math.max(1, numStars);
        mRating = Math.min(mRating, mNumStars);
        requestLayout();
        invalidate();
    }

    /** Kept between 0 and the number of stars. */
    public void setRating(float rating) {
        mRating = Math.max(0, Math.min(rating, mNumStars));
        invalidate();
    }

    public float getRating() {
        return mRating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mNumStars * (mDefaultStarSize + 2 * mStarPadding) + getPaddingLeft() + getPaddingRight();
        int h = mDefaultStarSize + 2 * mStarPadding + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int innerW = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerH = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = Math.min((float) innerW / mNumStars, innerH);
        float size = Math.max(0, cell - 2 * mStarPadding);
        float top = getPaddingTop() + (innerH - size) / 2f;
        for (int i = 0; i < mNumStars; i++) {
            float left = getPaddingLeft() + i * cell + (cell - size) / 2f;
            buildStar(left, top, size);
            canvas.drawPath(mStar, mEmptyPaint);
            float fill = Math.max(0, Math.min(1, mRating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(mStar, mFilledPaint);
                canvas.restore();
            }
        }
    }

    /** A five-pointed star inside the square at (left, top) with the given side. */
    private void buildStar(float left, float top, float size) {
        mStar.reset();
        float cx = left + size / 2f, cy = top + size / 2f;
        float outer = size / 2f, inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (p == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }
}
