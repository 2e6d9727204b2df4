/*
 * Robolectric tests drive an in-store visit through the product, case, customer-edit, browse,
 * visiting-record and customer-detail screens. They check the RecordManager singleton's fields,
 * the preference string under QUEUE, and the rows the local BackendServer ends up holding. Before
 * each test the backend is started, a user is logged in and synced, and the singleton is rebound
 * to the app's SpUtils and emptied, so no visit carries over between tests. Every screen opened
 * through open() is kept in screens so tearDown can pause and stop it. The helpers at the bottom
 * open screens, work the start and running popups, fill the customer form and pickers, and read
 * visible text out of view trees.
 */
package com.seldarel.nabel.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigkoo.pickerview.view.WheelView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.cases.CaseActivity;
import com.seldarel.nabel.activity.cases.CaseDetailActivity;
import com.seldarel.nabel.activity.mine.BrowseRecordActivity;
import com.seldarel.nabel.activity.mine.CustomerDtlActivity;
import com.seldarel.nabel.activity.mine.EditCustomerRecordActivity;
import com.seldarel.nabel.activity.mine.VisitingRecordActivity;
import com.seldarel.nabel.activity.product.ProductActivity;
import com.seldarel.nabel.activity.product.ProductDetailActivity;
import com.seldarel.nabel.adapter.FragmentAdapter;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.utils.RecordManager;
import com.seldarel.nabel.utils.SpUtils;
import com.seldarel.nabel.utils.TimeUtils;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/** Store visits on the catalogue screens: start, footprints, customer details, browse, submit, cancel. */
@RunWith(RobolectricTestRunner.class)
public class VisitRecordTest {

    /**
     * Preference key under which visits that could not be sent are kept as JSON text; tests
     * compare it with "" to mean nothing is queued.
     */
    private static final String QUEUE = "OffineReord";
    private BackendServer server;
    /**
     * Controllers of every screen a test opened, in order; visitsOf launches from screens.get(0),
     * so the first screen opened must stay in the list.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Taken once per test instance from the singleton; setUp swaps its private preferences field
     * so it writes where sp reads.
     */
    private final RecordManager rm = RecordManager.getInstance();
    private SpUtils sp;

    @Before
    public void setUp() throws Exception {
        // Order matters: login needs the backend running, and the sync must succeed so the
        // catalogue lists have rows to tap.
        server = TestEnv.startBackend();
        TestEnv.login("13800000001", "123456");
        assertTrue(TestEnv.sync());
        // RecordManager is a singleton kept from an earlier test: point it at this test's preferences.
        sp = AppApplication.getInstance().getSpUtils();
        // Reflection reaches the private spUtils field; without it the singleton would keep the
        // SpUtils of an earlier test's application.
        Field f = RecordManager.class.getDeclaredField("spUtils");
        f.setAccessible(true);
        f.set(rm, sp);
        // Both resets run after the rebinding, so each test starts with no footprints
        // (getProductFooter() is null) and an empty queue.
        rm.clear();
        sp.put(QUEUE, "");
    }

    @After
    public void tearDown() {
        // Only pause and stop; a test that destroys screens itself empties the list first so they
        // are not stopped twice.
        for (ActivityController<?> c : screens) c.pause().stop();
        server.stop();
    }

    @Test
    public void startShowsRunningBarAndFillsRecordManager() {
        ProductActivity products = open(ProductActivity.class, null);
        // Before a visit the bar shows the start prompt; after it starts, the prompt is replaced
        // by the running label and a timer ending in "秒".
        assertTrue(shown(products).contains("开始记录进店客户"));
        startVisit(products, 1);
        assertNotEquals(0, rm.getStartRecodTime());
        // The popup counts from 1 and one tap on add makes 2.
        assertEquals("2", rm.getNum());
        assertEquals(LoginManager.getInstance().getUserToken(), rm.getToken());
        // The visit copies the backend's three record items at start.
        assertEquals(3, rm.getItem_attr().size());
        TextView time = products.findViewById(R.id.tv_time);
        assertTrue(TestEnv.idleUntil(() -> time.getText().toString().endsWith("秒"), 5000));
        assertTrue(shown(products).contains("进店记录中"));
        assertFalse(shown(products).contains("开始记录进店客户"));
    }

    private static long timers() {
        // Counts live threads whose names start with "Timer-", the default names java.util.Timer
        // gives its threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void aRunningVisitLeavesNoTimerOnceItsScreensAreGone() {
        // Taken before opening anything, so timer threads left by earlier tests don't make the
        // check fail.
        long before = timers();
        startVisit(open(ProductActivity.class, null), 0);
        open(CaseActivity.class, null); // the visit's clock starts on this screen's layout and again on its resume
        // Destroying every screen must end the visit's timer threads too; the count has two
        // seconds to fall back.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        // Emptied so tearDown does not pause or stop controllers that are already destroyed.
        screens.clear();
        assertTrue(TestEnv.idleUntil(() -> timers() <= before, 2000));
    }

    @Test
    public void peopleCountNeverBelowOne() {
        ProductActivity products = open(ProductActivity.class, null);
        products.findViewById(R.id.iv_start_record).performClick();
        View pop = latestPop();
        TextView num = pop.findViewById(R.id.tv_num);
        // At 1 the subtract tap is refused with a toast and the count stays 1.
        pop.findViewById(R.id.tv_sub).performClick();
        assertEquals("至少需要一个客户", ShadowToast.getTextOfLatestToast());
        assertEquals("1", num.getText().toString());
        // Trace: 1 → 2 → 3 after two adds, 3 → 2 after one subtract, then 2 → 1 and a refused tap
        // at 1, so the visit starts with "1".
        pop.findViewById(R.id.tv_add).performClick();
        pop.findViewById(R.id.tv_add).performClick();
        pop.findViewById(R.id.tv_sub).performClick();
        assertEquals("2", num.getText().toString());
        pop.findViewById(R.id.tv_sub).performClick();
        pop.findViewById(R.id.tv_sub).performClick();
        assertEquals("1", num.getText().toString());
        pop.findViewById(R.id.btn_start).performClick();
        assertEquals("1", rm.getNum());
    }

    @Test
    public void markOnDetailsAddsFootprints() {
        ProductActivity products = open(ProductActivity.class, null);
        ProductDetailActivity product = openFirst(products, ProductDetailActivity.class);
        // Marking with no visit running only toasts and leaves the footprint list null, not empty.
        product.findViewById(R.id.iv_mark).performClick();
        assertEquals("请先开启进店记录", ShadowToast.getTextOfLatestToast());
        assertNull(rm.getProductFooter());

        // The visit can be started from the detail screen; its running state then shows on the
        // case list opened next.
        startVisit(product, 0);
        product.findViewById(R.id.iv_mark).performClick();
        assertEquals(1, rm.getProductFooter().size());
        assertEquals("NB-2001", rm.getProductFooter().get(0).getModel_number());

        CaseActivity cases = open(CaseActivity.class, null);
        assertTrue(shown(cases).contains("进店记录中"));
        CaseDetailActivity aCase = openFirst(cases, CaseDetailActivity.class);
        aCase.findViewById(R.id.iv_mark).performClick();
        assertEquals(1, rm.getCaseFooter().size());
        assertEquals("徐汇 北欧风小户型", rm.getCaseFooter().get(0).getCase_name());
    }

    @Test
    public void customerDetailsFromKnownPhoneAndPickers() {
        ProductActivity products = open(ProductActivity.class, null);
        startVisit(products, 1);
        runningPop(products).findViewById(R.id.btn_finish_customer).performClick();
        EditCustomerRecordActivity edit = next(products, EditCustomerRecordActivity.class);
        // The form's count field is prefilled from the visit's people count, here 2.
        assertEquals("2", this.<EditText>view(edit, R.id.edt_num).getText().toString());
        EditText tel = edit.findViewById(R.id.edt_customer_tel);
        EditText name = edit.findViewById(R.id.edt_customer_name);
        // Focus goes to the phone field and then away from it; the name, sex and new-or-old choice
        // arrive from the backend only after that, hence the wait.
        tel.requestFocus();
        tel.setText("13900000002");
        edit.findViewById(R.id.et_remark).requestFocus();
        assertTrue(TestEnv.idleUntil(() -> "刘女士".equals(name.getText().toString()), 5000));
        assertTrue(this.<RadioButton>view(edit, R.id.rbt_woman).isChecked());
        assertTrue(this.<RadioButton>view(edit, R.id.rbtn_old_customer).isChecked());
        // Row 0 gets option 1 and row 1 gets option 2; the saved ids come out comma-joined in row
        // order as "102,203".
        pick(edit, 0, 1);
        pick(edit, 1, 2);
        this.<EditText>view(edit, R.id.et_remark).setText("看了胡桃木");
        // Waits until the labels of both picked options show on the form.
        assertTrue(TestEnv.idleUntil(() -> shown(edit).containsAll(Arrays.asList("李强", "书房")), 2000));
        edit.findViewById(R.id.tv_save).performClick();

        assertEquals("客户资料提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertEquals("13900000002", rm.getCustomer_tel());
        assertEquals("刘女士", rm.getCustomer_name());
        // With the woman button checked the stored sex is "2", and with old customer checked
        // is_new_customer is "2".
        assertEquals("2", rm.getCustomer_sex());
        assertEquals("2", rm.getIs_new_customer());
        assertEquals("102,203", rm.getItem_attr_ids());
        assertEquals("看了胡桃木", rm.getRecord_remark());
    }

    @Test
    public void browseRecordListsFootprintsAndServerRecord() {
        ProductActivity products = open(ProductActivity.class, null);
        startVisit(products, 0);
        openFirst(products, ProductDetailActivity.class).findViewById(R.id.iv_mark).performClick();
        runningPop(products).findViewById(R.id.btn_see_record).performClick();
        BrowseRecordActivity browse = next(products, BrowseRecordActivity.class);
        // During a running visit the browse screen shows local footprints: tab 0 products (the one
        // marked) and tab 1 cases (none marked).
        TestEnv.idle(300);
        assertEquals(Collections.singletonList("NB-2001"), tab(browse, 0, R.id.tv_name));
        assertEquals(Collections.emptyList(), tab(browse, 1, R.id.tv_name));

        // The returned intent is dropped; next() only works because this call also starts the
        // screen, which it then reads back.
        BrowseRecordActivity.newIntent(products, "1");
        BrowseRecordActivity record = next(products, BrowseRecordActivity.class);
        // For a server record the rows load asynchronously: two products and one case.
        assertTrue(TestEnv.idleUntil(() -> tab(record, 0, R.id.tv_name).size() == 2, 5000));
        assertEquals(Arrays.asList("NB-1001", "NB-2001"), tab(record, 0, R.id.tv_name));
        assertEquals(Collections.singletonList("西湖壹号 现代简约三居"), tab(record, 1, R.id.tv_name));
    }

    @Test
    public void submitSendsVisitToServer() {
        ProductActivity products = open(ProductActivity.class, null);
        startVisit(products, 1);
        // Read before submitting, because submitting resets the start time to 0.
        long start = rm.getStartRecodTime();
        openFirst(products, ProductDetailActivity.class).findViewById(R.id.iv_mark).performClick();
        fillCustomer(products, "13900000002");
        runningPop(products).findViewById(R.id.btn_submit).performClick();
        assertEquals("进店记录提交成功", ShadowToast.getTextOfLatestToast());
        // The queue going empty shows the submit went out; the bar then returns to the start
        // prompt.
        assertTrue(TestEnv.idleUntil(() -> sp.getString(QUEUE, "").isEmpty(), 5000));
        assertEquals(0, rm.getStartRecodTime());
        assertTrue(shown(products).contains("开始记录进店客户"));

        // The visiting-record list labels a visit by its start time formatted through TimeUtils
        // plus "进店".
        String visit = TimeUtils.millis2String(start) + "进店";
        VisitingRecordActivity visits = open(VisitingRecordActivity.class, null);
        assertTrue(TestEnv.idleUntil(() -> shown(visits).contains(visit), 5000));
        assertTrue(shown(visits).contains("到店人数：2"));
        // Exactly one entry under customer "2" means the visit was stored once.
        assertEquals(1, visitsOf("2", visit));
        RecyclerView list = visits.findViewById(R.id.recyclerView_month);
        // The first month row's record link opens the browse screen for the submitted visit, whose
        // product tab must include the marked NB-2001.
        list.getChildAt(0).findViewById(R.id.tv_record).performClick();
        BrowseRecordActivity record = next(visits, BrowseRecordActivity.class);
        assertTrue(TestEnv.idleUntil(() -> tab(record, 0, R.id.tv_name).contains("NB-2001"), 5000));
    }

    @Test
    public void cancelEndsVisitWithoutRequest() {
        ProductActivity products = open(ProductActivity.class, null);
        startVisit(products, 0);
        openFirst(products, ProductDetailActivity.class).findViewById(R.id.iv_mark).performClick();
        runningPop(products).findViewById(R.id.btn_cancel).performClick();
        assertEquals("进店记录取消成功", ShadowToast.getTextOfLatestToast());
        // Cancel resets the start time and footprints and sends nothing: the queue stays "".
        assertEquals(0, rm.getStartRecodTime());
        assertNull(rm.getProductFooter());
        assertEquals("", sp.getString(QUEUE, ""));
        assertTrue(shown(products).contains("开始记录进店客户"));
        assertFalse(shown(products).contains("进店记录中"));
    }

    @Test
    public void offlineVisitStaysQueuedAndIsSentOnceOnResumeOnline() {
        // Built here instead of through open() so the test can pause and resume the same
        // controller; it is still added to screens for tearDown and for visitsOf.
        ActivityController<ProductActivity> c = Robolectric.buildActivity(ProductActivity.class).setup();
        screens.add(c);
        ProductActivity products = c.get();
        startVisit(products, 0);
        String visit = TimeUtils.millis2String(rm.getStartRecodTime()) + "进店";
        // a landline: the form takes any 11 characters
        fillCustomer(products, "05718866221");
        ConnectivityManager cm = (ConnectivityManager) products.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is kept so it can be restored later; with null as the active
        // network the app treats itself as offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        runningPop(products).findViewById(R.id.btn_submit).performClick();
        assertEquals("提交成功，目前为离线模式，待有网络后在个人中心查看", ShadowToast.getTextOfLatestToast());
        String queued = sp.getString(QUEUE, "");
        // The queued JSON holds the customer's phone.
        assertTrue(queued.contains("\"customer_tel\":\"05718866221\""));

        // Resuming while still offline must neither send nor drop the queue, and no customer is
        // created on the backend.
        c.pause().resume();
        TestEnv.idle(500);
        assertEquals(queued, sp.getString(QUEUE, ""));
        assertNull(customerId("05718866221"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, this resume starts the upload.
        c.pause().resume();
        // another visit ends while the upload is out: it stays queued for the next one
        rm.setCustomer_tel("05718866222");
        rm.setOfflineData();
        // The first visit leaves the queue while the one added during the upload stays, so the
        // upload removes only what it sent.
        assertTrue(TestEnv.idleUntil(() -> !sp.getString(QUEUE, "").contains("05718866221"), 5000));
        assertTrue(sp.getString(QUEUE, "").contains("\"customer_tel\":\"05718866222\""));
        // A further resume sends the second visit, empties the queue, and the backend creates its
        // customer.
        c.pause().resume();
        assertTrue(TestEnv.idleUntil(() -> sp.getString(QUEUE, "").isEmpty(), 5000));
        assertTrue(TestEnv.idleUntil(() -> customerId("05718866222") != null, 5000));
        // One more resume with an empty queue must not resend; the first visit appears exactly
        // once for its customer.
        c.pause().resume();
        TestEnv.idle(500);
        assertEquals(1, visitsOf(customerId("05718866221"), visit));
    }

    /** The backend's id of this user's customer with that phone, or null. */
    private String customerId(String tel) {
        // Matches on both user id "1" and phone, returning the first match's id as text.
        for (JsonElement e : server.table("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("user_id").getAsString().equals("1") && c.get("customer_tel").getAsString().equals(tel)) return c.get("id").getAsString();
        }
        return null;
    }

    // ---- steps shared by the tests ----

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the short idle lets work it
        // posted run before the test reads the views.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        TestEnv.idle(100);
        return c.get();
    }

    /** Opens the screen that the given one started last. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen is opened
        // at most once; the class check fails fast if an unexpected screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Taps the first row of a catalogue list and opens the detail it starts. */
    private <T extends Activity> T openFirst(Activity list, Class<T> detail) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Measuring and laying out at phone size makes the RecyclerView create its rows; without
        // layout getChildAt(0) has nothing to return.
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(0).performClick();
        T screen = next(list, detail);
        TestEnv.idle(300);
        return screen;
    }

    /** The start bar's pop: adds people (from 1), then starts. */
    private void startVisit(Activity screen, int adds) {
        screen.findViewById(R.id.iv_start_record).performClick();
        View pop = latestPop();
        // The resulting count is 1 plus adds, as peopleCountNeverBelowOne shows.
        for (int i = 0; i < adds; i++) pop.findViewById(R.id.tv_add).performClick();
        pop.findViewById(R.id.btn_start).performClick();
    }

    /** Taps the running bar and gives its pop. */
    private View runningPop(Activity screen) {
        ((View) screen.findViewById(R.id.tv_time).getParent()).performClick();
        // The popup read is the latest one recorded for the application, so the tap on the running
        // bar must have opened it.
        return latestPop();
    }

    private View latestPop() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** "完善客户资料" with a phone and name, saved. */
    private void fillCustomer(Activity screen, String tel) {
        runningPop(screen).findViewById(R.id.btn_finish_customer).performClick();
        EditCustomerRecordActivity edit = next(screen, EditCustomerRecordActivity.class);
        this.<EditText>view(edit, R.id.edt_customer_tel).setText(tel);
        // The name uses the phone's last four characters, e.g. "13900000002" gives "客户0002" and
        // "05718866221" gives "客户6221"; tel needs at least eight characters.
        this.<EditText>view(edit, R.id.edt_customer_name).setText("客户" + tel.substring(7));
        edit.findViewById(R.id.tv_save).performClick();
        // Finishing is the sign the form accepted the input.
        assertTrue(edit.isFinishing());
    }

    /** Picks the option at index in the picker of the record item row. */
    private void pick(Activity edit, int row, int index) {
        RecyclerView rv = edit.findViewById(R.id.recyclerView);
        rv.getChildAt(row).findViewById(R.id.tv_value).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Only shown wheels get the index, since the picker dialog can hold hidden ones; then any
        // "确定" text is tapped to confirm.
        for (View v : all(dialog)) {
            if (v instanceof WheelView && v.isShown()) ((WheelView) v).setCurrentItem(index);
        }
        for (View v : all(dialog)) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        }
    }

    /** How often the visit shows in the customer's visits (CustomerDtlActivity). */
    private int visitsOf(String customerId, String visit) {
        // The detail screen is launched from the first opened screen; next() then opens it from
        // the intent this call started.
        CustomerDtlActivity.newIntent(screens.get(0).get(), customerId, 1);
        CustomerDtlActivity dtl = next(screens.get(0).get(), CustomerDtlActivity.class);
        // The header "到店记录" shows the detail has loaded; the extra idle lets the visit rows fill
        // before counting exact text matches.
        assertTrue(TestEnv.idleUntil(() -> shown(dtl).contains("到店记录"), 5000));
        TestEnv.idle(300);
        return Collections.frequency(shown(dtl), visit);
    }

    /** Texts of the given view id in the rows of the browse record's tab. */
    private List<String> tab(BrowseRecordActivity browse, int page, int id) {
        ViewPager pager = null;
        // The last ViewPager in traversal order is used; the tab is selected first, then only
        // visible views with the id in that page's fragment view are read.
        for (View v : all(browse.getWindow().getDecorView())) if (v instanceof ViewPager) pager = (ViewPager) v;
        pager.setCurrentItem(page);
        List<String> out = new ArrayList<>();
        for (View v : all(((FragmentAdapter) pager.getAdapter()).getItem(page).getView())) {
            if (v.getId() == id && v.isShown()) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        // Breadth-first listing: the loop index walks a list that grows as children are appended,
        // root first.
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) out.get(i);
                for (int j = 0; j < g.getChildCount(); j++) out.add(g.getChildAt(j));
            }
        }
        return out;
    }

    private <V extends View> V view(Activity a, int id) {
        // The return type is inferred or given by callers as this.<EditText>view(...).
        return a.findViewById(id);
    }

    private static List<String> shown(Activity a) {
        // Gathers the window's text through TestEnv.texts, so checks cover everything drawn on the
        // screen.
        return TestEnv.texts(a.getWindow().getDecorView());
    }
}
