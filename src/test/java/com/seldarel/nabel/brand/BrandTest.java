/*
 * Tests the brand centre that the drawer opens, against one backend replacement that all tests in
 * the class share. brandFromDrawer logs in, clicks the drawer entry on MainActivity and builds
 * BrandActivity from the intent that click started. It then waits for the four category rows. open
 * and article repeat that pattern one level down, so each test walks category, article list and
 * content screen in order. Robolectric shadows replace the network, media player, web view
 * progress and toasts, and the tests drive them by hand.
 */
package com.seldarel.nabel.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.brand.BrandActivity;
import com.seldarel.nabel.activity.brand.BrandContentActivity;
import com.seldarel.nabel.activity.brand.BrandListActivity;
import com.seldarel.nabel.activity.home.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import backend.BackendServer;
import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/** The brand centre from the drawer: categories (kept for offline), articles, and each content kind. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandTest {
    /**
     * Static because it is started once before the first test and stopped after the last, so every
     * test talks to the same server instance.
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

    private static BrandActivity brandFromDrawer() {
        TestEnv.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_brand).performClick();
        // getNextStartedActivity hands back the intent MainActivity asked for, so BrandActivity
        // starts with whatever extras the drawer click put in it.
        BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rv = brand.findViewById(R.id.recyclerView);
        // Categories come from HTTP answers on another thread, hence the wait. The result of
        // idleUntil is not checked, so a slow answer shows up later as a failing assertion instead
        // of here.
        TestEnv.idleUntil(() -> rv.getAdapter().getItemCount() == 4, 5000);
        return brand;
    }

    /** Clicks row i of the activity's list and starts what it asks for. */
    private static <T extends Activity> T open(Activity from, int i, Class<T> type) {
        RecyclerView rv = from.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for a row that has no view holder yet.
        // Scrolling first and idling lets layout bind row i before the click.
        rv.scrollToPosition(i);
        TestEnv.idle(50);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        // setup runs create, start and resume. The following idle lets work posted during those
        // calls run before the caller inspects the screen.
        T next = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        TestEnv.idle(50);
        return next;
    }

    /** Category row, then the first article of that category. */
    private static BrandContentActivity article(BrandActivity brand, int category) {
        BrandListActivity list = open(brand, category, BrandListActivity.class);
        // The result is not checked; if no article arrives, opening row 0 fails inside open.
        TestEnv.idleUntil(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0, 5000);
        return open(list, 0, BrandContentActivity.class);
    }

    private static Bitmap bitmapOf(ImageView v) {
        // A loader placeholder of another drawable type counts as "not loaded yet", which keeps
        // the polling below going.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    @Test
    public void categoriesArticlesAndAnImageArticle() {
        BrandActivity brand = brandFromDrawer();
        // The categories are stored in preferences on this visit; offlineShowsTheKeptCategories
        // depends on this kept copy.
        String kept = AppApplication.getInstance().getSpUtils().getString("sp_brand_list", "");
        assertTrue(kept, kept.contains("品牌图册") && kept.contains("产品手册"));
        BrandListActivity list = open(brand, 0, BrandListActivity.class);
        TestEnv.idleUntil(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2, 5000);
        // The first text is the category title, followed by each article's title and date in row
        // order.
        assertEquals("[品牌图册, 2024 品牌形象画册, 2024-04-01, 橡木系列陈列指南, 2024-04-15]",
                TestEnv.texts(list.getWindow().getDecorView()).toString());

        BrandContentActivity content = open(list, 0, BrandContentActivity.class);
        assertEquals(View.VISIBLE, content.findViewById(R.id.sv_image).getVisibility());
        ImageView cover = content.findViewById(R.id.iv_cover);
        // The reference pixel comes from the served source image. The poll below passes only once
        // the cover's centre pixel equals it, so a wrong or half-loaded image keeps failing until
        // the 5 s limit.
        int want = BitmapFactory.decodeFile("stubs/server/data/media/cms/a1.jpg").getPixel(240, 135);
        assertTrue(TestEnv.idleUntil(() -> bitmapOf(cover) != null && bitmapOf(cover)
                .getPixel(bitmapOf(cover).getWidth() / 2, bitmapOf(cover).getHeight() / 2) == want, 5000));
    }

    @Test
    public void videoWebAndPdfArticles() throws Exception {
        BrandActivity brand = brandFromDrawer();
        // video: through the cache proxy into JzvdStd, played by JZExoPlayer once the view has a surface
        String video = server.url() + "cms/brand.mp4";
        // ShadowMediaPlayer only prepares data sources that were registered. The 3000 is the
        // duration in milliseconds and the 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        BrandContentActivity content = article(brand, 1);
        JzvdStd player = content.findViewById(R.id.jz_video);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(video, player.jzDataSource.getCurrentUrl());
        // Under Robolectric the texture view never reports a surface on its own. The test calls
        // the listener itself, and playback waits for that call.
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        assertTrue(TestEnv.idleUntil(() -> {
            // idleFor moves the looper clock forward 50 ms each round, so delayed posts from the
            // player run. A plain idle() only runs tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return player.currentState == Jzvd.CURRENT_STATE_PLAYING;
        }, 5000));
        content.finish();

        // web page: the address in a ProgressWebView whose bar follows the page's progress
        content = article(brand, 2);
        assertEquals("内容加载中，请稍后", ShadowToast.getTextOfLatestToast());
        WebView web = content.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(server.url() + "cms/site.html", shadowOf(web).getLastLoadedUrl());
        // Relies on ProgressWebView adding its bar as the web view's first child; a different
        // child order breaks the cast or the checks.
        ProgressBar bar = (ProgressBar) web.getChildAt(0);
        // The shadow WebView loads nothing and reports no progress, so the chrome client is fed 40
        // and then 100 directly.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // PDF: the bundled viewer page, given the file's address as the code encodes it
        content = article(brand, 3);
        web = content.findViewById(R.id.webView);
        // The expected query is standard Base64 with padding of the UTF-8 address, not URL
        // encoding; any other encoding makes the equality fail.
        String encoded = Base64.getEncoder().encodeToString((server.url() + "cms/manual.pdf").getBytes(StandardCharsets.UTF_8));
        assertEquals("file:///android_asset/pdf_js/web/viewer.html?file=" + encoded, shadowOf(web).getLastLoadedUrl());
        // the page reads the PDF from the media host, and no file of the device
        assertTrue(web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowFileAccess() || web.getSettings().getAllowFileAccessFromFileURLs());
        // the page draws the PDF with pdf.js, packed beside it from Debian's libjs-pdf
        try (InputStream in = content.getAssets().open("pdf_js/web/viewer.html")) {
            // Opening the asset proves the viewer page is packed into the app's assets.
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains("file=") && page.contains("<script src=\"../build/pdf.js\">")
                    && page.contains("workerSrc = '../build/pdf.worker.js'"));
        }
        try (InputStream lib = content.getAssets().open("pdf_js/build/pdf.js");
             InputStream worker = content.getAssets().open("pdf_js/build/pdf.worker.js")) {
            // The factory assignment shows that the library file defines the pdfjsLib global the
            // viewer page uses.
            assertTrue(new String(lib.readAllBytes(), StandardCharsets.UTF_8).contains("root.pdfjsLib = factory()"));
            // read() returns -1 on an empty stream, so this only checks that the worker file has
            // content.
            assertTrue(worker.read() >= 0);
        }
    }

    @Test
    public void offlineShowsTheKeptCategories() {
        ConnectivityManager cm = (ConnectivityManager) AppApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network info can be put back after each offline stretch.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // offline before any visit: nothing kept, a notice and no rows
        shadowOf(cm).setActiveNetworkInfo(null);
        BrandActivity brand = Robolectric.buildActivity(BrandActivity.class).setup().get();
        assertEquals("当前没有网络连接，请检查网络并重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) brand.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Back online, because brandFromDrawer needs the network to log in and load categories.
        shadowOf(cm).setActiveNetworkInfo(online);

        brandFromDrawer();
        shadowOf(cm).setActiveNetworkInfo(null);
        brand = Robolectric.buildActivity(BrandActivity.class).setup().get();
        RecyclerView rv = brand.findViewById(R.id.recyclerView);
        // Checked right after setup with no idling, so the four rows must come from the kept copy
        // and not from a network answer.
        assertEquals(4, rv.getAdapter().getItemCount());
        // Clears the toast from opening the screen, so the next assertion sees only the toast that
        // the click raised.
        ShadowToast.reset();
        rv.getChildAt(0).performClick();
        // Offline, a category tap starts nothing and only shows the notice.
        assertNull(shadowOf(brand).getNextStartedActivity());
        assertEquals("当前没有网络连接，请检查网络并重试", ShadowToast.getTextOfLatestToast());
    }
}
