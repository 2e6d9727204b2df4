/*
 * Draws text with a dark outline. A second, unattached TextView renders the same text in
 * stroke-only style and is drawn under this view's normal fill text. Layout params, measure and
 * layout calls are forwarded to it, and measuring copies over the current text, so both stay lined
 * up.
 */
package com.seldarel.nabel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 在TextView的基础上 给字体描边
 */

public class StrokeTextView extends AppCompatTextView {
    private TextView borderText = null;

    public StrokeTextView(Context context) {
        super(context);
        borderText = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderText = new TextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderText = new TextView(context, attrs, defStyle);
        init();
    }

    /**
     * 对边框的字体颜色描边进行初始化
     */
    public void init() {
        //获取paint对象
        TextPaint tp = borderText.getPaint();
        //设置描边宽度
        tp.setStrokeWidth(4);
        //对文字只描边
        tp.setStyle(Paint.Style.STROKE);

        //设置边框的颜色
        borderText.setTextColor(Color.parseColor("#000000"));
        // Gravity is copied only once, here, so a later setGravity on this view does not reach the
        // outline.
        borderText.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        borderText.setLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence tt = borderText.getText();
        // Text is copied only when it differs, so ordinary remeasures leave the outline alone. A
        // change also requests a redraw.
        if (tt == null || !tt.equals(this.getText())) {
            borderText.setText(this.getText());
            this.postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first and the fill on top, so the stroke shows only around the
        // glyph edges.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }
}
