/*
 * Shows one web page. newIntent packs the url and title as extras, and onCreate sets the title,
 * turns on JavaScript, turns off file access and loads the url. Back first walks the page history,
 * and onDestroy destroys the WebView.
 */
package com.seldarel.nabel.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.widget.ProgressWebView;

/**
 * 网页：标题栏（返回、标题）加一个带进度条的 WebView，显示传入的 url。
 */
public class WebViewActivity extends BaseActivity {
    private static final String ARG_URL = "arg_url";
    private static final String ARG_TITLE = "arg_title";

    private ProgressWebView webView;

    public static void newIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(ARG_URL, url);
        intent.putExtra(ARG_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        TextView iv_bar_title = findViewById(R.id.iv_bar_title);
        // A missing title leaves the bar empty.
        iv_bar_title.setText(getIntent().getStringExtra(ARG_TITLE));
        findViewById(R.id.ll_black).setOnClickListener(new OnBackClickListener());

        webView = findViewById(R.id.webView);
        WebSettings wSet = webView.getSettings();
        wSet.setJavaScriptEnabled(true);
        // Turns off file URL access in this WebView.
        wSet.setAllowFileAccess(false);
        webView.loadUrl(getIntent().getStringExtra(ARG_URL));
    }

    @Override
    public void onBackPressedSupport() {
        // Back walks the page history first and leaves the screen only on the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy so the WebView releases its resources while the
            // screen is still being torn down.
            webView.destroy();
        }
        super.onDestroy();
    }
}
