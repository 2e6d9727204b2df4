// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): a layout holding one content
// view (usually a list). Pulling down while the content is at its top refreshes, pulling up while
// it is at its bottom loads more; the listener is told, and finishRefresh/finishLoadMore close.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** The finger travels twice as far as the content moves. */
    private static final float DRAG_RATE = 0.5f;
    private static final int DRAG_NONE = 0, DRAG_DOWN = 1, DRAG_UP = 2;

    private View mContent;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private OnRefreshLoadMoreListener mListener;
    private RefreshState mState = RefreshState.None;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnablePureScrollMode;
    private boolean mEnableAutoLoadMore;
    private boolean mEnableLoadMoreWhenContentNotFull = true;
    private boolean mEnableScrollContentWhenRefreshed = true;
    private boolean mEnableScrollContentWhenLoaded = true;
    private boolean mDisableContentWhenRefresh;
    private boolean mDisableContentWhenLoading;

    private final int mTouchSlop;
    private final int mDefaultSpinnerHeight;
    private float mDownY;
    private int mDragging = DRAG_NONE;
    private final Runnable mCloseSpinner = this::closeSpinner;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultSpinnerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
    }

    // ---- setup ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                mHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter) {
                mFooter = (RefreshFooter) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mContent == null && !(child instanceof RefreshInternal)) {
            mContent = child;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHeader == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
        if (mFooter == null) {
            setRefreshFooter(new ClassicsFooter(getContext()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mCloseSpinner);
        super.onDetachedFromWindow();
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        addView(header.getView());
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) {
            removeView(mFooter.getView());
        }
        mFooter = footer;
        addView(footer.getView());
        return this;
    }

    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    /** In pure scroll mode a pull only stretches the content and starts nothing. */
    public SmartRefreshLayout setEnablePureScrollMode(boolean enabled) {
        mEnablePureScrollMode = enabled;
        return this;
    }

    /**
     * Loading more when a fling reaches the bottom is not done here (the app turns it off); only
     * a pull up loads more.
     */
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    /** With false, pulling up loads more only when the content is longer than the layout. */
    public SmartRefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        mEnableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    /**
     * A refresh only starts with the content at its top, where it stays, so there is nothing to
     * scroll after it; kept for callers.
     */
    public SmartRefreshLayout setEnableScrollContentWhenRefreshed(boolean enabled) {
        mEnableScrollContentWhenRefreshed = enabled;
        return this;
    }

    /** After a load-more the content scrolls on by the footer's height, uncovering new rows. */
    public SmartRefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        mEnableScrollContentWhenLoaded = enabled;
        return this;
    }

    /** While refreshing, touches do not reach the content. */
    public SmartRefreshLayout setDisableContentWhenRefresh(boolean disable) {
        mDisableContentWhenRefresh = disable;
        return this;
    }

    /** While loading more, touches do not reach the content. */
    public SmartRefreshLayout setDisableContentWhenLoading(boolean disable) {
        mDisableContentWhenLoading = disable;
        return this;
    }

    public RefreshState getState() {
        return mState;
    }

    // ---- RefreshLayout ----

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            setState(RefreshState.RefreshFinish);
            scheduleClose(mHeader);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == RefreshState.Loading) {
            setState(RefreshState.LoadFinish);
            if (mEnableScrollContentWhenLoaded && mContent != null) {
                // Posted, so rows the caller adds right after this call are laid out first.
                final View content = mContent;
                final int by = footerHeight();
                post(() -> {
                    if (content.canScrollVertically(1)) {
                        content.scrollBy(0, by);
                    }
                });
            }
            scheduleClose(mFooter);
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (mState != RefreshState.None || !mEnableRefresh || mEnablePureScrollMode) {
            return false;
        }
        startRefresh();
        return true;
    }

    // ---- gestures ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isBusyAndBlocking()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = DRAG_NONE;
                super.dispatchTouchEvent(ev);
                // Keep receiving the gesture even when no child takes it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A pull can only begin in state None, so a running refresh or load cannot be
                // dragged further, which the library allows.
                if (mDragging == DRAG_NONE && mState == RefreshState.None) {
                    mDragging = startDragging(ev.getY() - mDownY);
                    if (mDragging != DRAG_NONE) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mDragging != DRAG_NONE) {
                    moveSpinner(ev.getY() - mDownY);
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging != DRAG_NONE) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveSpinner(ev.getY() - mDownY);
                        release();
                    } else {
                        closeSpinner();
                    }
                    mDragging = DRAG_NONE;
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return mDragging != DRAG_NONE || super.dispatchTouchEvent(ev);
        }
    }

    private boolean isBusyAndBlocking() {
        return (mState == RefreshState.Refreshing && mDisableContentWhenRefresh)
                || (mState == RefreshState.Loading && mDisableContentWhenLoading);
    }

    private int startDragging(float dy) {
        if (mContent == null || Math.abs(dy) <= mTouchSlop) {
            return DRAG_NONE;
        }
        if (dy > 0 && mEnableRefresh && !mContent.canScrollVertically(-1)) {
            return DRAG_DOWN;
        }
        if (dy < 0 && mEnableLoadMore && !mContent.canScrollVertically(1)
                && (mEnableLoadMoreWhenContentNotFull || mContent.canScrollVertically(-1))) {
            return DRAG_UP;
        }
        return DRAG_NONE;
    }

    private void moveSpinner(float dy) {
        if (mDragging == DRAG_DOWN) {
            // The offset is linear at half the finger's travel and stays at zero when pushed back
            // past the start; the library adds growing resistance once the pull passes the header
            // height.
            int offset = (int) Math.max(0, dy * DRAG_RATE);
            scrollTo(0, -offset);
            if (!mEnablePureScrollMode) {
                setState(offset >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            }
        } else if (mDragging == DRAG_UP) {
            int offset = (int) Math.max(0, -dy * DRAG_RATE);
            scrollTo(0, offset);
            if (!mEnablePureScrollMode) {
                setState(offset >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            }
        }
    }

    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            // As with a refresh, the footer opens at once with no animation, and onLoadMore is
            // called right away.
            scrollTo(0, footerHeight());
            setState(RefreshState.Loading);
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else {
            closeSpinner();
        }
    }

    private void startRefresh() {
        // The header jumps open and onRefresh is called at once, where the library animates the
        // header open before telling the listener.
        scrollTo(0, -headerHeight());
        setState(RefreshState.Refreshing);
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    private void scheduleClose(RefreshInternal internal) {
        int delay = internal == null ? 0 : internal.getFinishDuration();
        if (delay > 0) {
            postDelayed(mCloseSpinner, delay);
        } else {
            closeSpinner();
        }
    }

    private void closeSpinner() {
        removeCallbacks(mCloseSpinner);
        // Snaps back at once, unlike the library, which animates the spinner closed.
        scrollTo(0, 0);
        setState(RefreshState.None);
    }

    private void setState(RefreshState state) {
        if (mState == state) {
            return;
        }
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(state);
        }
        if (mFooter != null) {
            mFooter.onStateChanged(state);
        }
    }

    private int headerHeight() {
        View v = mHeader == null ? null : mHeader.getView();
        return v == null || v.getMeasuredHeight() == 0 ? mDefaultSpinnerHeight : v.getMeasuredHeight();
    }

    private int footerHeight() {
        View v = mFooter == null ? null : mFooter.getView();
        return v == null || v.getMeasuredHeight() == 0 ? mDefaultSpinnerHeight : v.getMeasuredHeight();
    }

    // ---- layout: the content fills the layout, the header sits above it, the footer below ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentW = 0, contentH = 0;
        if (mContent != null && mContent.getVisibility() != GONE) {
            measureChildWithMargins(mContent, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            contentW = mContent.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            contentH = mContent.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int width = resolveSize(contentW + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int spinnerWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int spinnerHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshInternal) {
                child.measure(spinnerWidth, spinnerHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        if (mContent != null && mContent.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
        if (mHeader != null) {
            View v = mHeader.getView();
            v.layout(0, -v.getMeasuredHeight(), width, 0);
        }
        if (mFooter != null) {
            View v = mFooter.getView();
            v.layout(0, height, width, height + v.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
