/*
 * Tests the case catalogue that the drawer opens. Before every test, start() brings up a fresh
 * backend, logs the main user in and runs a full sync, because the grid shows synced data. The
 * helpers open the case screen through MainActivity and read grid names from laid-out rows. They
 * also click views found by text, fetch the latest popup, check log lines and type searches. Each
 * case then drives sorts, type, attribute and city filters, search with history, a tap during a
 * redraw and the upload-code dialog. It compares the grid against orders of the three seeded
 * cases.
 */
package com.seldarel.nabel.cases;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.cases.CaseActivity;
import com.seldarel.nabel.activity.cases.CaseDetailActivity;
import com.seldarel.nabel.activity.home.MainActivity;
import com.seldarel.nabel.activity.product.SearchActivity;
import com.seldarel.nabel.config.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The case catalogue from the drawer: grid, sorts, type, attribute and city filters, search, upload code. */
@RunWith(RobolectricTestRunner.class)
public class CaseCatalogueTest {

    /**
     * The three seeded case names. Every expected grid order below is written in terms of them.
     */
    static final String C1 = "西湖壹号 现代简约三居", C2 = "滨江府 新中式大宅", C3 = "徐汇 北欧风小户型";
    private BackendServer server;

    @Before
    public void setUp() {
        // A new backend, login and sync for each test, unlike BrandTest's one server per class.
        server = start();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the city property the first test sets, so it cannot carry into later tests.
        System.clearProperty("location.city");
    }

    /** Backend, the main user's session and a full sync, as the app has them when the drawer is used. */
    static BackendServer start() {
        BackendServer server = TestEnv.startBackend();
        TestEnv.login("13800000001", "123456");
        // Setup stops here if products, cases and template images did not all finish within the
        // sync limit.
        assertTrue(TestEnv.sync());
        return server;
    }

    /** Opens the case screen as the drawer's "case" entry does. */
    static ActivityController<CaseActivity> openCases() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_case).performClick();
        // The controller is returned rather than the activity, so a test can later drive pause,
        // stop and destroy itself.
        return Robolectric.buildActivity(CaseActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The case names the grid shows, in order. */
    static List<String> names(Activity a) {
        // Lets pending adapter changes reach layout before the children are read.
        TestEnv.idle(50);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of the grid would be missed.
        // Children without tv_name are skipped.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).findViewById(R.id.tv_name) != null) out.add(text(rv.getChildAt(i), R.id.tv_name));
        }
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the shown view with this text (or its nearest clickable parent) under root. */
    static void click(View root, String text) {
        TestEnv.idle(50);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the given string, ignoring case. The first
        // match wins, so a shorter string can hit an earlier view whose text merely includes it.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view carries the text.
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static View popup() {
        TestEnv.idle(50);
        // The latest popup the application has seen; the assertion fails if it was already
        // dismissed.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    static boolean logged(String msg) {
        // Needs an exact match of the whole message, not a substring.
        return ShadowLog.getLogsForTag("CaseActivity").stream().anyMatch(l -> l.msg.equals(msg));
    }

    /** A synced image file, taken out of the local cache once the sync is done with images. */
    static File cached(String path) {
        // Waits for the image sync to finish first, so the sync cannot write the file back after
        // the delete. Only a later screen visit can bring it back.
        TestEnv.idleUntil(() -> "1".equals(AppApplication.getInstance().getSpUtils().getString("sp_case_img_is", "")), 10000);
        File f = new File(Constants.SDCARD_HIDE_PATH + path);
        f.delete();
        return f;
    }

    private static void type(EditText edit, String text) {
        edit.setText(text);
        // setText alone only changes the field; the search runs on the IME search action.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestEnv.idle(50);
    }

    private static void grantLocation() {
        // Only the tests that need a located city grant these; the others run without location
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void gridOfSyncedCasesNarrowedToTheCurrentCity() {
        // The city the screen should report as current, set before the screen opens.
        System.setProperty("location.city", "杭州市");
        grantLocation();
        ActivityController<CaseActivity> first = openCases();
        CaseActivity a = first.get();
        // Only released, checked, not withdrawn cases; newest first.
        assertEquals(asList(C3, C2, C1), names(a));
        a.findViewById(R.id.ll_city).performClick();
        View city = popup();
        // The current-city row appears only once location resolves, so it is polled.
        assertTrue(TestEnv.idleUntil(() -> city.findViewById(R.id.ll_city).isShown(), 5000));
        assertEquals("杭州市", text(city, R.id.tv_city));
        city.findViewById(R.id.tv_city).performClick();
        // Choosing 杭州市 drops C3, which cityListSearchAndACityWithoutCases shows under 上海市.
        assertEquals(asList(C2, C1), names(a));

        // A second visit after the first screen is gone lists the cases and caches a missing cover.
        first.pause().stop().destroy();
        // cached deletes the cover after the image sync, so the check further down proves the
        // second visit fetched it again.
        File cover = cached("case/c3_cover.jpg");
        assertEquals(asList(C3, C2, C1), names(openCases().get()));
        assertTrue(TestEnv.idleUntil(cover::exists, 5000));
    }

    @Test
    public void sortsTypesAndAttributes() {
        CaseActivity a = openCases().get();
        a.findViewById(R.id.tv_hot).performClick();
        assertEquals(asList(C1, C2, C3), names(a));
        a.findViewById(R.id.tv_start).performClick();
        // Hot and start each impose their own order: hot gives C1, C2, C3, and start gives C2, C1,
        // C3.
        assertEquals(asList(C2, C1, C3), names(a));
        String[] types = {"VR案例", "CAD案例", "全部案例"};
        List<?>[] typed = {asList(C1), asList(C2, C1), asList(C2, C1, C3)};
        // Each round reopens the type popup. The chosen label must also appear in tv_type
        // afterwards.
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.tv_type).performClick();
            click(popup(), types[i]);
            assertEquals(typed[i], names(a));
            assertEquals(types[i], text(a.getWindow().getDecorView(), R.id.tv_type));
        }

        // Within one attribute any chosen value passes; across attributes all must.
        TestEnv.idleUntil(() -> !AppApplication.getInstance().getSpUtils().getString("sp_case_attr", "").isEmpty(), 5000);
        // Each group is clicked in order in a freshly opened filter popup and confirmed with
        // determine. The first round keeps C2 and C1; after the second round only C2 remains.
        String[][] picks = {{"空间", "客厅", "卧室"}, {"面积", "140㎡以上"}};
        List<?>[] picked = {asList(C2, C1), asList(C2)};
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.tv_screen).performClick();
            View filter = popup();
            for (String p : picks[i]) click(filter, p);
            filter.findViewById(R.id.determine).performClick();
            assertEquals(picked[i], names(a));
        }
        // The attribute log is written asynchronously after the filter is applied, hence the poll.
        assertTrue(TestEnv.idleUntil(() -> logged("案例属性记录"), 5000));
        a.findViewById(R.id.tv_screen).performClick();
        // The popup is fetched again for determine, which also asserts that reset left it showing.
        popup().findViewById(R.id.reset).performClick();
        popup().findViewById(R.id.determine).performClick();
        // After reset the start sort chosen earlier still applies, giving C2, C1, C3 rather than
        // newest first.
        assertEquals(asList(C2, C1, C3), names(a));
    }

    @Test
    public void cityListSearchAndACityWithoutCases() {
        grantLocation();
        CaseActivity a = openCases().get();
        a.findViewById(R.id.ll_city).performClick();
        View city = popup();
        RecyclerView list = city.findViewById(R.id.recyclerView);
        // The list holds four city rows, while 全部城市 is among the popup's texts without being one
        // of those four children.
        assertTrue(TestEnv.idleUntil(() -> list.getChildCount() == 4, 5000));
        // A to Z by pinyin; the located 深圳市 is not among them, so no current-city row.
        assertEquals(asList("全部城市", "北京市", "杭州市", "南京市", "上海市"), TestEnv.texts(city));
        View index = city.findViewById(R.id.index_view);
        // With 26 letters, y = height × 18.5 / 26 lands in the middle of the nineteenth slot,
        // which is S (A is slot 0, S is slot 18).
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 18.5f / 26, 0));
        assertEquals("S", text(city, R.id.show_text_dialog));
        type(city.findViewById(R.id.et_search), "南");
        assertEquals(asList("南京市"), TestEnv.texts(list));
        click(list, "南京市");
        // 南京市 has no cases, so the grid empties and the empty view shows.
        assertEquals(asList(), names(a));
        assertTrue(a.findViewById(R.id.ll_empty).isShown());
        a.findViewById(R.id.tv_reset).performClick();
        assertEquals(asList(C3, C2, C1), names(a));
        a.findViewById(R.id.ll_city).performClick();
        RecyclerView rebuilt = popup().findViewById(R.id.recyclerView);
        // The list is rebuilt on reopening, so its rows are awaited again.
        assertTrue(TestEnv.idleUntil(() -> rebuilt.getChildCount() == 4, 5000));
        click(rebuilt, "上海市");
        assertEquals(asList(C3), names(a));
        a.findViewById(R.id.ll_city).performClick();
        click(popup(), "全部城市");
        assertEquals(asList(C3, C2, C1), names(a));
    }

    /** A tap while the grid waits to redraw after a data change (a Realm commit asks for that) is
     * dropped; the next one opens the case. */
    @Test
    public void tapDuringARedrawIsDropped() {
        CaseActivity a = openCases().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        assertEquals(asList(C3, C2, C1), names(a));
        // notifyDataSetChanged leaves a layout pending. The two taps that follow land before that
        // layout runs.
        rv.getAdapter().notifyDataSetChanged();
        rv.getChildAt(0).performClick();
        rv.getChildAt(1).findViewById(R.id.iv_fav).performClick();
        // After the idle no activity has started, so both earlier taps were dropped. The tap after
        // the layout opens CaseDetailActivity.
        TestEnv.idle(50);
        assertNull(shadowOf(a).getNextStartedActivity());
        rv.getChildAt(0).performClick();
        assertEquals(CaseDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static SearchActivity openSearch(CaseActivity a) {
        a.findViewById(R.id.ll_search).performClick();
        // The search screen is started for a result, so its intent comes from
        // getNextStartedActivityForResult.
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Types the text, searches, and hands SearchActivity's result back to the case screen. */
    private static void search(CaseActivity a, SearchActivity s, String text) {
        // A null text means the caller already tapped a history row and only the result needs
        // handing back.
        if (text != null) type(s.findViewById(R.id.et_search), text);
        // SearchActivity finishes itself once a search is chosen; the helper fails if it did not.
        assertTrue(s.isFinishing());
        // Delivers the result to CaseActivity's onActivityResult, matched by the original intent.
        shadowOf(a).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    @Test
    public void searchByNameWithHistory() {
        CaseActivity a = openCases().get();
        search(a, openSearch(a), "西湖");
        assertEquals(asList(C1), names(a));
        assertEquals("西湖", text(a.getWindow().getDecorView(), R.id.tv_bar_search));
        assertTrue(TestEnv.idleUntil(() -> logged("案例搜索关键字记录"), 5000));
        search(a, openSearch(a), "北欧");
        assertEquals(asList(C3), names(a));

        SearchActivity s = openSearch(a);
        ((EditText) s.findViewById(R.id.et_search)).setText("湖");
        TestEnv.idle(50);
        assertEquals(asList("西湖"), TestEnv.texts(s.findViewById(R.id.recyclerView)));
        click(s.findViewById(R.id.recyclerView), "西湖");
        search(a, s, null);
        assertEquals(asList(C1), names(a));
    }

    @Test
    public void emptyOrUnmatchedSearch() {
        CaseActivity a = openCases().get();
        // A sort is chosen first so the test can see the blank search clear it.
        a.findViewById(R.id.tv_start).performClick();
        search(a, openSearch(a), "  ");
        // The blank search resets to newest first, with only "newest" highlighted, and is not sent.
        assertEquals(asList(C3, C2, C1), names(a));
        int grey = a.getResources().getColor(R.color.color_999999);
        assertEquals(grey, ((TextView) a.findViewById(R.id.tv_start)).getCurrentTextColor());
        assertEquals(grey, ((TextView) a.findViewById(R.id.tv_hot)).getCurrentTextColor());
        // A negative check, so it waits long enough for any asynchronous log to have arrived.
        TestEnv.idle(300);
        assertTrue(!logged("案例搜索关键字记录"));

        search(a, openSearch(a), "别墅");
        assertEquals(asList(), names(a));
        assertTrue(a.findViewById(R.id.ll_empty).isShown());
        // Back from a search result restores the full newest-first grid and the toolbar.
        a.onBackPressed();
        assertEquals(asList(C3, C2, C1), names(a));
        assertTrue(a.findViewById(R.id.toolbar).isShown());
    }

    @Test
    public void uploadCodeShownAndCopied() {
        CaseActivity a = openCases().get();
        a.findViewById(R.id.iv_upload).performClick();
        // The request's progress dialog shows first; wait for the upload dialog itself.
        assertTrue(TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_line) != null, 5000));
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog shows the backend address with share/addcase.html; copying must put the same
        // string on the clipboard.
        assertEquals(server.url() + "share/addcase.html", text(d.getWindow().getDecorView(), R.id.tv_line));
        d.findViewById(R.id.tv_copy).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.url() + "share/addcase.html", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }
}
