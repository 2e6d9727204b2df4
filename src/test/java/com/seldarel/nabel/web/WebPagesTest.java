/*
 * Robolectric tests of the in-app web page screen, reached from each of its callers, and of the
 * activity that receives WeChat SDK replies, against a backend that runs once for the class.
 * page() clicks a view, builds WebViewActivity from the intent that click started and returns its
 * bar title and last loaded URL joined by one space. The error test calls the ProgressWebView's
 * own WebViewClient and WebChromeClient directly, passing requests made by failed(). answer()
 * delivers a BaseResp through the SDK's MMessageActV2 and builds WXEntryActivity from the intent
 * that results, and weiXin() reads the preference the share reply sets and clears.
 */
package com.seldarel.nabel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.cases.CaseDetailActivity;
import com.seldarel.nabel.activity.home.WebViewActivity;
import com.seldarel.nabel.activity.mine.AboutSoftwareActivity;
import com.seldarel.nabel.activity.mine.IntegralActivity;
import com.seldarel.nabel.activity.product.ProductDetailActivity;
import com.seldarel.nabel.widget.ProgressWebView;
import com.seldarel.nabel.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;

import backend.BackendServer;

/** WebViewActivity from each of its callers, and the WeChat SDK's callback activity. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Started once in up() and stopped in down(); its url() is the base of the VR page addresses.
     */
    private static BackendServer server;

    @BeforeClass
    public static void up() {
        server = TestEnv.startBackend();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    /** Clicks the view, opens the web page it starts and gives its title and loaded address. */
    private static String page(Activity from, int view) {
        // getNextStartedActivity consumes the intent, so each call reads the one its own click
        // started.
        from.findViewById(view).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        String title = ((TextView) web.findViewById(R.id.iv_bar_title)).getText().toString();
        // The shadow records the URL last passed to loadUrl, which is the address the page
        // actually requested.
        return title + " " + shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Builds the screen with one int extra, for example product_id 1.
     */
    private static <T extends Activity> T start(Class<T> type, String key, int id) {
        return Robolectric.buildActivity(type, new Intent().putExtra(key, id)).setup().get();
    }

    @Test
    public void everyCallerShowsItsPage() {
        TestEnv.login("13800000001", "123456");
        assertTrue(TestEnv.sync());
        AboutSoftwareActivity about = Robolectric.buildActivity(AboutSoftwareActivity.class).setup().get();
        assertEquals("用户服务协议 https://www.app-vendor.example/app/protocol.html", page(about, R.id.ll_protocol));
        assertEquals("隐私政策 https://www.app-vendor.example/app/policy.html", page(about, R.id.ll_privacy));
        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        // Waits up to 5000 ms for the points total to appear before the rule link is clicked; the
        // result of the wait is not asserted.
        TestEnv.idleUntil(() -> ((TextView) points.findViewById(R.id.tv_integral)).length() > 0, 5000);
        assertEquals("规则说明 https://www.points.example/smi/Jifen_front?brand_id=7", page(points, R.id.tv_explain));
        // The VR addresses are built from server.url(), so they follow the backend's port.
        assertEquals("VR体验 " + server.url() + "vr/product1.html",
                page(start(ProductDetailActivity.class, "product_id", 1), R.id.tv_vr));
        assertEquals("VR体验 " + server.url() + "vr/case1.html",
                page(start(CaseDetailActivity.class, "case_id", 1), R.id.tv_vr));
    }

    /** A broken image leaves the page; a failed page shows the retry view, a retry failing again
     * within 3 s keeps its new one, and the progress bar shows on the load after a retry. */
    @Test
    public void loadErrorsShowTheRetryViewAndKeepTheProgressBar() {
        ProgressWebView view = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("arg_url", server.url() + "vr/product1.html")).setup().get().findViewById(R.id.webView);
        // The client the view installed itself, so its error handling is what runs.
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A failure that is not for the main frame adds no retry view.
        client.onReceivedError(view, failed(false), null);
        assertNull(view.findViewById(R.id.tv_refresh));
        // A main-frame failure adds the retry view inside the web view; a retry that fails again
        // at once gets a new retry view, and a retry that does not fail leaves none after 3 s.
        client.onReceivedError(view, failed(true), null);
        view.findViewById(R.id.tv_refresh).performClick();
        client.onReceivedError(view, failed(true), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.findViewById(R.id.tv_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(view.findViewById(R.id.tv_refresh));
        // Progress reaches the bar through the chrome client; the bar is the view's first child,
        // shown at 30.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 30);
        ProgressBar bar = (ProgressBar) view.getChildAt(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(30, bar.getProgress());
    }

    /** A failed request for the page itself or for a part of it. */
    private static WebResourceRequest failed(boolean page) {
        // Every method of the proxy answers with page, so isForMainFrame reports whether the page
        // itself failed; a method with a non-boolean return type would throw ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebPagesTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> page);
    }

    /** Starts WXEntryActivity the way WeChat answers the app: the SDK's message with WeChat's token. */
    private static WXEntryActivity answer(BaseResp resp) {
        // The response is written into a bundle and sent through MMessageActV2 to WXEntryActivity,
        // the same path a WeChat reply takes; the started intent is then caught from the
        // application shadow.
        AppApplication app = AppApplication.getInstance();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Adds the token extra that WeChat puts on its replies before the entry activity is built.
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /**
     * The marker set after a successful share; an empty string means it is not set.
     */
    private static String weiXin() {
        return AppApplication.getInstance().getSpUtils().getString("WeiXin", "");
    }

    @Test
    public void aSuccessfulShareShowsOnTheDetailScreen() {
        TestEnv.login("13800000001", "123456");
        assertTrue(TestEnv.sync());
        // Pausing and stopping the detail screen stands in for the user leaving for WeChat.
        ActivityController<ProductDetailActivity> detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("product_id", 1)).setup();
        detail.pause().stop();
        // A new Resp keeps the default error code, which the entry activity treats as a successful
        // share.
        WXEntryActivity entry = answer(new SendMessageToWX.Resp());
        assertTrue(entry.isFinishing());
        assertEquals("WeiXin", weiXin());
        // Back in the foreground, the detail screen shows the tip popup and clears the marker.
        detail.restart().start().resume();
        PopupWindow tip = shadowOf(detail.get().getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("[分享成功]", TestEnv.texts(tip.getContentView()).toString());
        assertEquals("", weiXin());
    }

    @Test
    public void failedAnswersShowTheirMessage() {
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        // A cancelled share, a denied login and a failed send each finish the entry activity with
        // their own toast, and none of them sets the marker.
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answer(share).isFinishing());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertTrue(answer(login).isFinishing());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        SendMessageToWX.Resp unsent = new SendMessageToWX.Resp();
        unsent.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        assertTrue(answer(unsent).isFinishing());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", weiXin());
    }
}
