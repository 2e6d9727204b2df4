/*
 * Drives the case list, favourites and detail screens in Robolectric against a backend started for
 * each test, checking both the screens and what the backend stored. Each test opens the catalogue
 * grid, finds rows by the text of their name view and clicks them. It then follows the intents
 * they start by building the next activity by hand. Helpers read the resource a heart icon was
 * created from, the server's click count through the sync call, and the favourites table directly,
 * so a change on screen can be checked against the server's records. The visit recorder singleton
 * is cleared before each test so footprints do not leak between tests.
 */
package com.seldarel.nabel.cases;

import static com.seldarel.nabel.cases.CaseCatalogueTest.C1;
import static com.seldarel.nabel.cases.CaseCatalogueTest.C2;
import static com.seldarel.nabel.cases.CaseCatalogueTest.C3;
import static com.seldarel.nabel.cases.CaseCatalogueTest.click;
import static com.seldarel.nabel.cases.CaseCatalogueTest.names;
import static com.seldarel.nabel.cases.CaseCatalogueTest.openCases;
import static com.seldarel.nabel.cases.CaseCatalogueTest.popup;
import static com.seldarel.nabel.cases.CaseCatalogueTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.cases.CaseActivity;
import com.seldarel.nabel.activity.cases.CaseDetailActivity;
import com.seldarel.nabel.activity.cases.CaseFavoriteActivity;
import com.seldarel.nabel.activity.home.WebViewActivity;
import com.seldarel.nabel.activity.product.ProductDetailActivity;
import com.seldarel.nabel.callback.JsonCallback;
import com.seldarel.nabel.net.ApiServer;
import com.seldarel.nabel.net.CaseManager;
import com.seldarel.nabel.utils.RecordManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/** Case favourites, detail and the visit footprint, each reached from the catalogue grid. */
@RunWith(RobolectricTestRunner.class)
public class CaseDetailTest {

    /**
     * Started in setUp and stopped in tearDown, so each test sees a freshly started backend.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // RecordManager is a process-wide singleton; clearing it first keeps a visit started by an
        // earlier test from affecting the mark assertions.
        RecordManager.getInstance().clear();
        server = CaseCatalogueTest.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the list row of this case and opens the detail screen it starts. */
    private static ActivityController<CaseDetailActivity> openDetail(Activity list, String name) {
        click(list.findViewById(R.id.recyclerView), name);
        Intent next = shadowOf(list).getNextStartedActivity();
        // The list may start the detail plainly or for a result. When no plain start is queued,
        // the intent is taken from the for-result queue, which the favourites test relies on to
        // hand a result back.
        if (next == null) next = shadowOf(list).getNextStartedActivityForResult().intent;
        // setup() runs the detail through create, start and resume with the list's own intent, so
        // it sees the extras a real start would carry.
        ActivityController<CaseDetailActivity> c = Robolectric.buildActivity(CaseDetailActivity.class, next).setup();
        // A short idle lets the detail's first load post its results before the caller inspects
        // the views.
        TestEnv.idle(100);
        return c;
    }

    /** The resource id of the heart icon in the list row of this case. */
    private static int fav(Activity list, String name) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Only attached children are scanned, so the row must currently be laid out; rows that are
        // not attached are not found.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (name.equals(text(rv.getChildAt(i), R.id.tv_name))) return icon(rv.getChildAt(i).findViewById(R.id.iv_fav));
        }
        // If no attached row has this name, the test fails at once with the missing name as the
        // message.
        throw new AssertionError(name);
    }

    private static int icon(ImageView v) {
        // getCreatedFromResId reports the resource the drawable was created from, so callers can
        // compare it with R.mipmap ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static void clickFav(Activity list, String name) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Clicks every attached row whose name matches. If none matches, nothing happens and
            // no error is raised, so only a later wait on the result catches a missing row.
            if (name.equals(text(rv.getChildAt(i), R.id.tv_name))) rv.getChildAt(i).findViewById(R.id.iv_fav).performClick();
        }
    }

    /** The server's click count of a case, read back through the sync call. */
    private static double serverClicks(int id) {
        // A one-element array lets the callback write the count; -1 marks no answer yet, and the
        // wait below stops at the first value of zero or more.
        double[] n = {-1};
        CaseManager.getInstance().getCaseUpdate(1, 300, "", "1", new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                for (JsonElement e : JsonParser.parseString(response.body()).getAsJsonObject()
                        .getAsJsonObject("data").getAsJsonArray("list")) {
                    // Keeps click_num of the entry whose id matches; if the id is absent from the
                    // list, n[0] stays -1.
                    if (e.getAsJsonObject().get("id").getAsInt() == id) n[0] = e.getAsJsonObject().get("click_num").getAsDouble();
                }
            }
        });
        // Waits up to five seconds. On timeout -1 is returned, which never equals an expected
        // count.
        TestEnv.idleUntil(() -> n[0] >= 0, 5000);
        return n[0];
    }

    @Test
    public void favouriteFromGridListAndDetail() {
        CaseActivity a = openCases().get();
        clickFav(a, C3);
        assertEquals("案例收藏成功", ShadowToast.getTextOfLatestToast());
        // The toast is checked at once, but the heart is polled because its icon may change only
        // after the request completes.
        assertTrue(TestEnv.idleUntil(() -> fav(a, C3) == R.mipmap.list_fav_select, 5000));

        a.findViewById(R.id.iv_favorites).performClick();
        // The favourites screen is built from the intent that the grid's favourites button queued.
        CaseFavoriteActivity f = Robolectric.buildActivity(CaseFavoriteActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The favourites screen is expected to hold C2, already a favourite, plus C3 just added
        // from the grid, in that order.
        assertTrue(TestEnv.idleUntil(() -> names(f).equals(asList(C2, C3)), 5000));
        f.findViewById(R.id.iv_search).performClick();
        EditText search = f.findViewById(R.id.edt_search);
        search.setText("北欧");
        // Enter submits the search term; only C3 is expected to match it.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(TestEnv.idleUntil(() -> names(f).equals(asList(C3)), 5000));
        // Un-favouriting from the favourites list drops the row in place, leaving C2.
        clickFav(f, C3);
        assertTrue(TestEnv.idleUntil(() -> names(f).equals(asList(C2)), 5000));

        // Un-favouriting in the detail screen reaches the server; the list reloads on return.
        ActivityController<CaseDetailActivity> d = openDetail(f, C2);
        ImageView detailFav = d.get().findViewById(R.id.iv_fav);
        // Opened from the favourites list, the detail starts with the filled heart.
        assertEquals(R.mipmap.icon_fav_select, icon(detailFav));
        detailFav.performClick();
        assertTrue(TestEnv.idleUntil(() -> icon(detailFav) == R.mipmap.icon_fav_default, 5000));
        d.get().onBackPressed();
        // Robolectric does not pass results between separately built activities, so the detail's
        // result code is handed to the favourites screen, matched by the detail's own start
        // intent.
        shadowOf(f).receiveResult(d.getIntent(), shadowOf(d.get()).getResultCode(), null);
        assertTrue(TestEnv.idleUntil(() -> names(f).isEmpty(), 5000));
        // The grid was not resumed here, yet both of its hearts are expected empty, so the grid
        // reflects favourite changes made on other screens.
        assertEquals(R.mipmap.list_fav_default, fav(a, C2));
        assertEquals(R.mipmap.list_fav_default, fav(a, C3));
    }

    /** The ids of the main user's favourite cases on the server. */
    private List<String> serverFavs() {
        // Reads the backend's favs table directly instead of going through the app, so the list
        // shows what the server stored.
        List<String> ids = new ArrayList<>();
        for (JsonElement e : server.table("favs")) {
            JsonObject o = e.getAsJsonObject();
            // Keeps only case favourites of user 1, so products and other users' rows never count.
            if ("case".equals(o.get("kind").getAsString()) && "1".equals(o.get("user_id").getAsString())) ids.add(o.get("item_id").getAsString());
        }
        // Sorting makes the comparison independent of insert order; ids sort as strings, so
        // "3","1" becomes "1","3".
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void changesMadeWithTheServerOutOfReachGoWithTheNextOne() {
        CaseActivity a = openCases().get();
        a.findViewById(R.id.iv_favorites).performClick();
        CaseFavoriteActivity f = Robolectric.buildActivity(CaseFavoriteActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(TestEnv.idleUntil(() -> names(f).equals(asList(C2)), 5000));
        // Points the app's static host at TestEnv's closed host, so the next two clicks cannot
        // reach the backend.
        ApiServer.RELEASE_HOST = TestEnv.closedHost();
        clickFav(f, C2);
        clickFav(a, C3);
        // The real host is restored before the third click, which then reaches the server; the
        // static field otherwise stays changed for the rest of the run.
        ApiServer.RELEASE_HOST = server.url();
        clickFav(a, C1);
        // Only ids 1 and 3 remain: the removal and the addition made while offline arrive together
        // with the last addition.
        assertTrue(TestEnv.idleUntil(() -> serverFavs().equals(asList("1", "3")), 5000));
    }

    @Test
    public void leavingTheDetailBeforeTheFavouriteIsAnswered() {
        ActivityController<CaseDetailActivity> d = openDetail(openCases().get(), C1);
        d.get().findViewById(R.id.iv_fav).performClick();
        // No idling happens between the click and destroy, so the reply's main-thread callback can
        // run only after the screen is gone.
        d.pause().stop().destroy();
        // The request still reaches the backend after the screen is destroyed.
        assertTrue(TestEnv.idleUntil(() -> serverFavs().contains("1"), 5000));
        TestEnv.idle(300); // the answer reaches the closed screen
    }

    @Test
    public void detailWithImagesProductsVrCadShareAndMark() {
        // Path of the file this image is expected to be cached to; its existence is polled once
        // the detail loads.
        File image = CaseCatalogueTest.cached("case/c1_1.jpg");
        CaseDetailActivity d = openDetail(openCases().get(), C1).get();
        ViewGroup root = (ViewGroup) d.getWindow().getDecorView();
        assertEquals(C1, text(root, R.id.tv_name));
        assertEquals("浙江省·杭州市·西湖区", text(root, R.id.tv_place));
        // Specification rows are read in order as label and value pairs, four pairs in all.
        assertEquals(asList("空间", "客厅", "面积", "90-140㎡", "户型", "三室两厅", "面积", "128㎡"),
                TestEnv.texts(d.findViewById(R.id.recyclerView)));
        // The banner's first child is its ViewPager; an adapter count of 2 means two images are
        // shown.
        assertEquals(2, ((ViewPager) ((ViewGroup) d.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        assertTrue(TestEnv.idleUntil(image::exists, 5000));
        // Opening the detail counts as a click on the server: the count of case 1, read back
        // through the sync call, must become 31.
        assertTrue(TestEnv.idleUntil(() -> serverClicks(1) == 31, 5000));

        d.findViewById(R.id.iv_menu).performClick();
        // containsAll rather than equals, so the products popup may hold more entries.
        assertTrue(TestEnv.texts(popup()).containsAll(asList("橡木实木地板", "拼花护墙板")));
        click(popup(), "橡木实木地板");
        Intent product = shadowOf(d).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The chosen product's id travels as the product_id extra; 0 is only the default for a
        // missing extra.
        assertEquals(1, product.getIntExtra("product_id", 0));

        d.findViewById(R.id.tv_vr).performClick();
        Intent vr = shadowOf(d).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), vr.getComponent().getClassName());
        // The VR link is the backend's base URL plus a path for this case, so the page comes from
        // the same test server.
        assertEquals(server.url() + "vr/case1.html", vr.getStringExtra("arg_url"));

        d.findViewById(R.id.tv_cad).performClick();
        // The CAD button opens a mail dialog, taken here as the latest dialog shown.
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.edt_email)).setText("wangmin@example.com");
        mail.findViewById(R.id.btn_send).performClick();
        // The success toast comes only after the server answers, hence the poll.
        assertTrue(TestEnv.idleUntil(() -> "下载成功\n附件已发至您提供的邮箱！".equals(ShadowToast.getTextOfLatestToast()), 5000));

        d.findViewById(R.id.iv_share).performClick();
        // the card comes once the share answer (with its QR code) is in; the products pop closes first
        assertTrue(TestEnv.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_share_wechat) != null, 5000));
        // The share card's name view shows this case.
        assertEquals(C1, text(popup(), R.id.tv_name));

        // mark: a visit started from the record bar gets this case as a footprint.
        root.findViewById(R.id.iv_start_record).performClick();
        // Pressing start in the record popup begins a visit, which the mark button needs before it
        // records anything.
        popup().findViewById(R.id.btn_start).performClick();
        d.findViewById(R.id.iv_mark).performClick();
        // One footprint, and its id of 1 matches the id whose click count was read above.
        assertEquals(1, RecordManager.getInstance().getCaseFooter().size());
        assertEquals(1, RecordManager.getInstance().getCaseFooter().get(0).getId());
    }

    @Test
    public void detailWithoutFilesBadMailAndNoVisit() {
        CaseActivity a = openCases().get();
        CaseDetailActivity d3 = openDetail(a, C3).get();
        // This case is expected to have no downloadable files, so its download area is not shown.
        assertFalse(d3.findViewById(R.id.ll_down).isShown());
        d3.findViewById(R.id.iv_mark).performClick();
        assertEquals("请先开启进店记录", ShadowToast.getTextOfLatestToast());
        // Without a visit there is no footprint list at all: the getter returns null, not an empty
        // list.
        assertNull(RecordManager.getInstance().getCaseFooter());

        CaseDetailActivity d2 = openDetail(a, C2).get();
        // This case has no VR link, so that button is hidden, while the CAD button still opens the
        // mail dialog.
        assertFalse(d2.findViewById(R.id.tv_vr).isShown());
        d2.findViewById(R.id.tv_cad).performClick();
        Dialog mail = ShadowDialog.getLatestDialog();
        mail.findViewById(R.id.btn_send).performClick();
        // An empty address is refused on the device with a toast, before any request.
        assertEquals("请填写邮箱地址", ShadowToast.getTextOfLatestToast());
        ((EditText) mail.findViewById(R.id.edt_email)).setText("wangmin");
        mail.findViewById(R.id.btn_send).performClick();
        // A malformed address passes the local check; the refusal comes from the server and is
        // shown with the server-message prefix.
        assertTrue(TestEnv.idleUntil(() -> "服务器消息：邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The dialog stays open after the server's refusal, so the address can be corrected.
        assertTrue(mail.isShowing());
    }
}
