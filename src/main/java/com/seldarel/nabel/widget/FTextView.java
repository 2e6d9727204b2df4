/*
 * A TextView that always reports itself focused, so TextView behaviour that waits for focus, such
 * as marquee scrolling, runs even while another view holds real focus.
 */
package com.seldarel.nabel.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class FTextView extends TextView {
    public FTextView(Context context) {
        super(context);
    }

    public FTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Returning true here is the class's whole effect; the onFocusChanged override only delegates.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
