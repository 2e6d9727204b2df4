/*
 * Shows a single brand content item, passed in as the Serializable extra "content", in one of four
 * views chosen by its cms_type. initView binds the views, installs JZExoPlayer as the video
 * backend and sets the WebView defaults. initData then maps the cms_type string to an index and
 * reveals only the matching view: an image, a video, a web page, or a PDF/URL page. The back
 * button and the lifecycle callbacks first let the video player and the WebView handle the event,
 * and then fall through to the activity.
 */
package com.seldarel.nabel.activity.brand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.bean.BrandDtlBean;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.utils.BASE64Encoder;
import com.seldarel.nabel.widget.ProgressWebView;

import java.io.UnsupportedEncodingException;

/**
 * 品牌内容activity.
 *
 */
public class BrandContentActivity extends BaseActivity {

    private LinearLayout ll_black;
    private TextView iv_bar_title;
    private ProgressWebView webView;
    private JzvdStd mJzVideo;
    private FrameLayout fl_content;
    private ScrollView sv_image;
    /**
     * Filled from the launching Intent in initData; it stays null if the extra is missing, and
     * then nothing is shown.
     */
    private BrandDtlBean dtlBean = null;
    private ImageView iv_cover;

    /**
     * The bean travels as a Serializable extra under "content", the same key that initData reads
     * back.
     */
    public static void newIntent(Context context, BrandDtlBean dtlBean){
        Intent intent = new Intent(context,BrandContentActivity.class);
        intent.putExtra("content", dtlBean);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_content);

        // The order is required: initData touches views and WebView settings that initView looks
        // up and configures.
        initView();
        initData();
    }

    private void initData() {
        dtlBean = (BrandDtlBean) getIntent().getSerializableExtra("content");
        if (dtlBean != null) {
            // A cms_type outside "2" to "5" leaves the index at -1. For example, "1" matches no
            // case in the second switch, so every content view stays hidden.
            int cmsType = -1;
            switch (dtlBean.getCms_type()) {
                case "2":  // 图片
                    cmsType = 0;
                    break;
                case "3":  // 视频
                    cmsType = 1;
                    break;
                case "4":  // 网站
                    cmsType = 2;
                    break;
                case "5":  // pdf/url
                    cmsType = 3;
                    break;
            }
            switch (cmsType) {
                case 0:
                    sv_image.setVisibility(View.VISIBLE);
                    displayCacheImgBig(ApiManager.createImgURL(dtlBean.getImg_path(), ApiManager.IMG_F),  iv_cover);

                    break;

                case 1:
                    mJzVideo.setVisibility(View.VISIBLE);
                    // The video URL is built with the one-argument createImgURL and then wrapped
                    // by the application's proxy, so playback reads through that proxy URL rather
                    // than the server URL.
                    String proxyUrl = AppApplication.getInstance().getProxy().getProxyUrl((String) ApiManager.createImgURL(dtlBean.getVideo_path()));
                    mJzVideo.setUp(proxyUrl,dtlBean.getTitle(),0);
                    // The cover image is shown as the player's thumbnail, and playback starts at
                    // once without waiting for a tap.
                    displayImg(ApiManager.createImgURL(dtlBean.getCover_img_path(), ApiManager.IMG_F),  mJzVideo.thumbImageView);
                    mJzVideo.startVideo();
                    break;

                case 2:
                    showShortToast("内容加载中，请稍后");
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl((String) ApiManager.createImgURL(dtlBean.getOut_url()));
                    break;
                case 3:
                    showShortToast("内容加载中，请稍后");
                    webView.setVisibility(View.VISIBLE);
                    String loadUrl = (String) ApiManager.createImgURL(dtlBean.getOut_url());
                    // Only URLs ending in ".pdf" are sent to the bundled pdf_js viewer; any other
                    // URL loads directly. The UTF-8 bytes of the URL are Base64-encoded and
                    // appended as the viewer's file parameter. If getting the bytes fails, the
                    // unencoded URL is appended instead.
                    if (loadUrl.endsWith(".pdf")) {
                        byte[] bytes = null;
                        try {
                            bytes = loadUrl.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String urlEncode = loadUrl;
                        if (bytes != null) {
                            urlEncode = new BASE64Encoder().encode(bytes);
                        }
                        loadUrl = "file:///android_asset/pdf_js/web/viewer.html?file=" +  urlEncode;
                        // These settings are changed only on this branch and stay on this WebView
                        // for as long as it exists.
                        WebSettings pdfSet = webView.getSettings();
                        pdfSet.setAllowFileAccess(false);
                        pdfSet.setAllowFileAccessFromFileURLs(false);
                        pdfSet.setAllowUniversalAccessFromFileURLs(true); //pdf_js 查看器只需这一项从服务器读取 pdf 文件；自带页面本就可读，设备上的文件不给读
                    }
                    webView.loadUrl(loadUrl);
                    break;
            }
        }
    }

    private void initView() {
        ll_black = findViewById(R.id.ll_black);
        iv_bar_title = findViewById(R.id.iv_bar_title);
        iv_cover = findViewById(R.id.iv_cover);
        fl_content = findViewById(R.id.fl_content);
        mJzVideo = findViewById(R.id.jz_video);
        sv_image = findViewById(R.id.sv_image);
        iv_bar_title.setText("内容详情");
        // The media backend is set through a static Jzvd call, so it must be in place before setUp
        // and startVideo run in initData.
        Jzvd.setMediaInterface(new JZExoPlayer());
        ll_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // backPress returns true when the player handled the press itself; in that case
                // the activity is not finished.
                if (JzvdStd.backPress()) {
                    return;
                }
                finish();
            }
        });

        webView = findViewById(R.id.webView);
        WebSettings wSet = webView.getSettings();
        // JavaScript is on for every page. File access and file-URL access start off, and the PDF
        // branch later changes only universal access.
        wSet.setJavaScriptEnabled(true);
        wSet.setAllowFileAccess(false);
        wSet.setAllowFileAccessFromFileURLs(false);
        wSet.setAllowUniversalAccessFromFileURLs(false);
    }

    @Override
    public void onBackPressedSupport() {
        if (JzvdStd.backPress()) {
            return;
        }
        // Back walks the WebView's history first, and leaves the screen only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // Releasing every video on pause stops playback whenever the screen leaves the foreground,
        // not only when it is destroyed.
        Jzvd.releaseAllVideos();
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so its resources are released while the
        // activity is still tearing down.
        webView.destroy();
        super.onDestroy();
    }


}
