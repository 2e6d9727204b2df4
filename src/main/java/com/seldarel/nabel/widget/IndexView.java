/*
 * Vertical letter index bar. onDraw splits the height into equal cells, one per entry in the word
 * array, and onTouchEvent maps the finger's height to a cell. mChoose is shared by both, so a
 * change of letter repaints the highlight, informs the listener once and shows the letter in the
 * optional hint TextView, which hides again on lift or cancel.
 */
package com.seldarel.nabel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：竖排画出字母，手指按下或滑过时把所在字母报给监听，并在提示框里显示它。
 */
public class IndexView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * A to Z, then "#" for names that do not start with a letter.
     */
    private String[] WORDS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener mListener;
    private TextView mShowTextDialog;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the letter under the finger, -1 when not touched.
     */
    private int mChoose = -1;

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp, converted through scaledDensity so it follows the current font scale.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Drawing and touch mapping both use the new array's length; mChoose is left as it is.
     */
    public void setWORDS(String[] words) {
        WORDS = words;
        invalidate();
    }

    /**
     * 触摸时显示当前字母的提示框
     */
    public void setShowTextDialog(TextView showTextDialog) {
        mShowTextDialog = showTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (WORDS == null || WORDS.length == 0) {
            return;
        }
        int width = getWidth();
        float cellHeight = (float) getHeight() / WORDS.length;
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        for (int i = 0; i < WORDS.length; i++) {
            // The touched letter is drawn in the brand red, the others in grey.
            mPaint.setColor(i == mChoose ? 0xFFCF000F : 0xFF666666);
            // ascent is negative, so subtracting half of ascent plus descent lowers the baseline
            // until the glyph's middle sits on the cell's middle.
            float baseline = cellHeight * i + cellHeight / 2 - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(WORDS[i], width / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (WORDS == null || WORDS.length == 0) {
            return false;
        }
        // The letter is picked by the share of the height the finger is at.
        int index = (int) (event.getY() / getHeight() * WORDS.length);
        // Example: height 540 with 27 entries and the finger at y 100 gives 100/540*27 = 5.0,
        // index 5, "F". A finger slightly above the top gives a small negative value that the int
        // cast truncates to 0.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mShowTextDialog != null) {
                    mShowTextDialog.setVisibility(View.GONE);
                }
                invalidate();
                break;
            default:
                // Reports only when the index changes, so sliding within one cell fires the
                // listener once; positions past the bottom are ignored and the last letter stays.
                if (index != mChoose && index >= 0 && index < WORDS.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(WORDS[index]);
                    }
                    if (mShowTextDialog != null) {
                        mShowTextDialog.setText(WORDS[index]);
                        mShowTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Consuming every event, the down included, keeps the move and up events coming to this
        // view.
        return true;
    }
}
