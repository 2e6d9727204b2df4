/*
 * A WebView that shows a thin horizontal progress bar as a child view, and swaps in an inflated
 * retry page when the main page fails to load. The chrome client drives the bar from load
 * progress. The view client calls showErrorPage on a main-frame error. The retry button reloads
 * and calls hideErrorPage, which removes that error view three seconds later. mIsErrorPage ties
 * the two together, so each shown error schedules one removal.
 */
package com.seldarel.nabel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldarel.nabel.R;
import com.seldarel.nabel.utils.ToastUtils;

public class ProgressWebView extends WebView {

    private ProgressBar mProgressBar;
    private View mErrorView;
    private Context mContext;
    private boolean mIsErrorPage;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width and 8 pixels tall. The WebView turns these into AbsoluteLayout params when
        // the bar is added, which is why onScrollChanged can cast them.
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8));

        Drawable drawable = context.getResources().getDrawable(R.drawable.web_progress_bar_states);
        mProgressBar.setProgressDrawable(drawable);

        addView(mProgressBar);
        //设置WebChromeClient类
        setWebChromeClient(new WebChromeClient());
        //设置WebViewClient类
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same view. Returning true marks the navigation as
                // handled here.
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Runs for any failed resource; only a failed page (main frame) is replaced with
                // the error view, a broken image or script leaves it.
                if (!request.isForMainFrame()) return;
                showErrorPage();//显示错误页面
                if (mProgressBar.getVisibility() == VISIBLE) {
                    mProgressBar.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar sits at content coordinates, so it is moved to the scroll offset to stay at the
        // visible top. Scrolling to t = 600 places it at y = 600.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        mProgressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }


    //根据自己的需求去自定义错误页面
    private void initErrorpage() {
        mErrorView = View.inflate(mContext, R.layout.layout_time_out, null);
        TextView tv_refresh = (TextView) mErrorView.findViewById(R.id.tv_refresh);
        tv_refresh.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // Disabling stops repeated taps from queueing more reloads. Each error inflates a
                // new view, so the button starts enabled again.
                tv_refresh.setEnabled(false);
                ToastUtils.showLongToast("内容加载中，请稍后");
                reload();
                hideErrorPage();//重新加载同时需要移除错误界面
            }
        });

        // Setting any listener, even null, makes the view clickable, so taps on the error page are
        // consumed and don't reach the page behind it.
        mErrorView.setOnClickListener(null);
    }


    /**
     * 加载错误页面
     */
    private void showErrorPage() {
        initErrorpage();//初始化自定义页面
        // Removing all children also removes the progress bar, so it is added again over the
        // error view.
        removeAllViews();//移除WebView中所有view
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mErrorView, 0, params);
        addView(mProgressBar);
        mIsErrorPage = true;
    }

    /**
     * 移除错误界面
     */
    protected void hideErrorPage() {
        // The flag makes repeated calls schedule only one removal. It removes only the error view
        // shown now, so neither the progress bar nor an error view shown again meanwhile goes.
        if (mIsErrorPage) {
            mIsErrorPage = false;
            //移除在显示错误页面的时候添加进来的view
            final View errorView = mErrorView;
            // For these three seconds the error view still covers the page while the reload
            // begins.
            postDelayed(() -> removeView(errorView), 3000);
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any value below 100 shows the bar again, so a later load, including a retry, brings
            // it back.
            if (newProgress == 100) {
                mProgressBar.setVisibility(GONE);
            } else {
                if (mProgressBar.getVisibility() == GONE)
                    mProgressBar.setVisibility(VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
