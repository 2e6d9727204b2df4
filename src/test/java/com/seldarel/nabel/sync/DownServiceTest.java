/*
 * Robolectric tests start DownService against the local BackendServer and check what it writes
 * into Realm, which SpUtils flags and resume times it sets, and which image files appear under
 * Constants.SDCARD_HIDE_PATH. Fixtures are changed by editing backend table rows before a run,
 * adding rows, bad paths and missing images; one test points the app at a stub server that answers
 * with null lists. For the image tests the instance registers on EventBus: one subscriber records
 * product progress on the main thread, and the other can stall the posting image loop on a latch.
 * The last test starts from the home screen and follows the drawer to each catalogue screen.
 */
package com.seldarel.nabel.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.cases.CaseActivity;
import com.seldarel.nabel.activity.home.MainActivity;
import com.seldarel.nabel.activity.product.ProductActivity;
import com.seldarel.nabel.activity.template.TemplateActivity;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.CaseBean;
import com.seldarel.nabel.bean.MessageEvent;
import com.seldarel.nabel.bean.ProductBean;
import com.seldarel.nabel.bean.TemplateBean;
import com.seldarel.nabel.callback.JsonCallback;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiServer;
import com.seldarel.nabel.net.ProductManager;
import com.seldarel.nabel.service.DownService;
import com.seldarel.nabel.utils.SpUtils;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import backend.BackendServer;
import io.realm.Realm;

/** DownService: the data sync into Realm, the image pass, and the catalogue screens it unlocks. */
@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {

    private BackendServer server;
    private SpUtils sp;
    private Realm realm;
    private final List<String> productProgress = new ArrayList<>();
    /** When set, the image loop that posts the next product progress waits on it. */
    private volatile CountDownLatch hold;

    @Before
    public void setUp() throws Exception {
        // The folder's name is fixed once per JVM, so an earlier test's files may still be there.
        if (new File(Constants.SDCARD_HIDE_PATH).exists()) {
            // Reverse path order deletes files and subfolders before their parents.
            try (Stream<Path> files = Files.walk(Paths.get(Constants.SDCARD_HIDE_PATH))) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        server = TestEnv.startBackend();
        TestEnv.login("13800000001", "123456");
        sp = AppApplication.getInstance().getSpUtils();
        realm = AppApplication.getRealmInstance();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        realm.close();
        server.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Type 2 events carry product image progress; each is stored as "count/sum", e.g. "3/9".
        if (event.getType_code() == 2) {
            productProgress.add(event.getMap().get("product_img_count") + "/" + event.getMap().get("product_img_sum"));
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onProgressInLoop(MessageEvent event) throws InterruptedException {
        // The local copy and the clearing before await make only the first progress event after
        // hold is set wait.
        CountDownLatch h = hold;
        if (event.getType_code() == 2 && h != null) {
            hold = null;
            h.await();
        }
    }

    private static ServiceController<DownService> run() {
        // Creates the service and sends one start command with flags 0 and start id 1.
        return Robolectric.buildService(DownService.class).create().startCommand(0, 1);
    }

    private boolean all(String value, String... keys) {
        // With value null every key must be non-empty; otherwise every key must equal value, so ""
        // means all empty.
        return Stream.of(keys).allMatch(k -> value == null ? !sp.getString(k, "").isEmpty() : value.equals(sp.getString(k, "")));
    }

    private JsonObject row(String table, int id) {
        for (JsonElement e : server.table(table)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        // Fails with the table and id so a missing fixture row is named in the failure.
        throw new AssertionError(table + " " + id);
    }

    private static boolean file(String path) {
        return new File(Constants.SDCARD_HIDE_PATH + path).isFile();
    }

    @Test
    public void dataSyncFillsRealmThenFetchesOnlyChangedRows() {
        // 300 more products (without images) make the product list two pages of 300.
        JsonArray products = server.table("products");
        // Ids 5 to 304 add 300 rows with rising times: id 304 gives 304/60+1 = 6 minutes and
        // 304%60 = 4 seconds, "09:06:04", the product resume point checked below.
        for (int id = 5; id <= 304; id++) {
            JsonObject p = products.get(0).getAsJsonObject().deepCopy();
            p.addProperty("id", id);
            p.addProperty("otime", String.format("2024-05-01 09:%02d:%02d", id / 60 + 1, id % 60));
            p.addProperty("preview", "");
            p.add("product_img", new JsonArray());
            products.add(p);
        }
        ServiceController<DownService> first = run();
        // The run counts as done when both data flags are "1", every list and resume key is
        // non-empty and a login log has reached the backend.
        assertTrue(TestEnv.idleUntil(() -> all("1", "sp_product_is", "sp_case_is")
                && all(null, "sp_record_item", "sp_product_attr", "sp_product_type", "sp_case_attr", "sp_template_up_date")
                && server.table("login_logs").size() > 0, 20000));
        for (String table : new String[]{"products", "cases", "templates"}) {
            // Maps each table to its Realm class so every synced row count can be compared.
            Class<? extends io.realm.RealmObject> bean = table.equals("products") ? ProductBean.class : table.equals("cases") ? CaseBean.class : TemplateBean.class;
            assertEquals(table, server.table(table).size(), realm.where(bean).count());
        }
        for (JsonElement e : server.table("products")) {
            JsonObject p = e.getAsJsonObject();
            ProductBean bean = realm.where(ProductBean.class).equalTo("id", p.get("id").getAsInt()).findFirst();
            assertEquals(p.get("product_name").getAsString(), bean.getProduct_name());
            assertEquals(p.get("product_img").getAsJsonArray().size(), bean.getProduct_img().size());
        }
        assertEquals(3, realm.where(TemplateBean.class).findFirst().getTemplate_layer_list().size());
        // Resume points are the last row's time; the lists the screens filter by are kept as JSON.
        assertEquals("2024-05-01 09:06:04", sp.getString("sp_product_up_date", ""));
        assertEquals("2024-05-02 10:00:05", sp.getString("sp_case_up_date", ""));
        assertEquals("2024-05-03 08:00:01", sp.getString("sp_template_up_date", ""));
        String[][] lists = {{"sp_record_item", "record_items"}, {"sp_product_attr", "product_attrs"},
                {"sp_product_type", "product_types"}, {"sp_case_attr", "case_attrs"}};
        // Each list kept as JSON must have as many entries as the backend table it came from.
        for (String[] l : lists) {
            assertEquals(l[0], server.table(l[1]).size(), JsonParser.parseString(sp.getString(l[0], "")).getAsJsonArray().size());
        }
        // The login log went out at once, for this user.
        assertEquals("1", server.table("login_logs").get(0).getAsJsonObject().get("user_id").getAsString());
        first.destroy();

        // Product 2 is opened on another device (its click bumps its time); locally both 2 and 3
        // are marked, so a full refetch would show on 3 and the replacement on 2.
        boolean[] clicked = new boolean[1];
        ProductManager.getInstance().addProductClick("2", new JsonCallback<BaseRespone>() {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                clicked[0] = true;
            }
        });
        // Waits for the click request to finish so the new time is on the server before it is
        // read.
        assertTrue(TestEnv.idleUntil(() -> clicked[0], 5000));
        String changed = row("products", 2).get("otime").getAsString();
        realm.executeTransaction(r -> {
            r.where(ProductBean.class).equalTo("id", 2).findFirst().setIs_fav("1");
            r.where(ProductBean.class).equalTo("id", 3).findFirst().setIs_fav("1");
        });
        // Both data flags are cleared so waiting for them to return to "1" detects the second
        // run's end.
        sp.putString("sp_product_is", "");
        sp.putString("sp_case_is", "");

        ServiceController<DownService> second = run();
        assertTrue(TestEnv.idleUntil(() -> all("1", "sp_product_is", "sp_case_is"), 20000));
        ProductBean p2 = realm.where(ProductBean.class).equalTo("id", 2).findFirst();
        // Product 2 took the server's time and its is_fav value "2", replacing the local "1";
        // product 3 kept "1", so it was not refetched.
        assertEquals(changed, p2.getOtime());
        assertEquals("2", p2.getIs_fav());
        assertEquals("1", realm.where(ProductBean.class).equalTo("id", 3).findFirst().getIs_fav());
        // Still 304 rows: the changed product replaced its row rather than adding one.
        assertEquals(304, realm.where(ProductBean.class).count());
        assertEquals(changed, sp.getString("sp_product_up_date", ""));
        assertEquals("2024-05-02 10:00:05", sp.getString("sp_case_up_date", ""));
        second.destroy();
    }

    @Test
    public void imagePassWritesFilesSkipsParentPathsAndResumesAfterAFailedDownload() {
        // Product 2's preview gets a ".." path and product 3's image a path the backend doesn't
        // have.
        row("products", 2).addProperty("preview", "../p2_cover.jpg");
        JsonObject p3img = row("products", 3).getAsJsonArray("product_img").get(0).getAsJsonObject();
        p3img.addProperty("img_path", "product/gone.jpg");
        EventBus.getDefault().register(this);

        ServiceController<DownService> first = run();
        // Done when the failure is logged for the missing path and progress has reached "6/9".
        assertTrue(TestEnv.idleUntil(() -> all("1", "sp_product_is", "sp_case_img_is", "sp_template_img_is")
                && productProgress.contains("6/9") && ShadowLog.getLogsForTag("DownService").stream().anyMatch(l -> l.msg.contains("product/gone.jpg")), 30000));
        for (String f : Arrays.asList("p1_cover.jpg", "p1_1.jpg", "p1_2.jpg", "p2_1.jpg", "p3_cover.jpg")) {
            assertTrue(f, file("product/" + f));
        }
        // The ".." path was skipped (the pass went on to p2_1), the missing image ended the pass.
        assertFalse(file("../p2_cover.jpg") || file("product/p2_cover.jpg") || file("product/gone.jpg") || file("product/p4_cover.jpg"));
        // No "4/9" is posted: the skipped ".." path counts toward the sum without an event.
        assertEquals(Arrays.asList("1/9", "2/9", "3/9", "5/9", "6/9"), productProgress);
        assertNotEquals("1", sp.getString("sp_product_img_is", ""));
        // The image resume time recorded before the failed download is kept for the next run.
        assertEquals("2024-05-01 09:00:03.001", sp.getString("sp_product_img_up_date", ""));
        // Cases and templates finish on their own: 9 and 11 files.
        assertEquals(9, new File(Constants.SDCARD_HIDE_PATH + "case").list().length);
        assertEquals(11, new File(Constants.SDCARD_HIDE_PATH + "template").list().length);
        assertTrue(file("case/c1_cover.jpg") && file("template/l3_p1.png") && file("template/t1_nav.jpg"));
        first.destroy();

        // Once the server has the image, the next start resumes after the last saved file.
        p3img.addProperty("img_path", "product/p3_1.jpg");
        productProgress.clear();
        ServiceController<DownService> second = run();
        // The second run only covers the three remaining files, so the sum is 3.
        assertTrue(TestEnv.idleUntil(() -> all("1", "sp_product_img_is", "sp_product_img_type") && productProgress.size() == 3, 30000));
        assertTrue(file("product/p3_1.jpg") && file("product/p4_cover.jpg") && file("product/p4_1.jpg"));
        assertEquals(Arrays.asList("1/3", "2/3", "3/3"), productProgress);
        second.destroy();
    }

    @Test
    public void stopAndStartWhileAFileDownloadsLeaveOnePassThatResumesAfterIt() {
        CountDownLatch h = new CountDownLatch(1);
        // Set before registering and starting, so the first product progress event stalls the
        // loop.
        hold = h;
        EventBus.getDefault().register(this);
        ServiceController<DownService> service = run();
        // hold turning null shows the loop is blocked in await after its first file.
        assertTrue(TestEnv.idleUntil(() -> hold == null, 30000));
        // The pass waits after its first file: stop it and start again before it sees the stop.
        EventBus.getDefault().post(new MessageEvent(1, null));
        EventBus.getDefault().post(new MessageEvent(3, null));
        // Released only after both events are posted, so the loop sees them when it continues.
        h.countDown();
        assertTrue(TestEnv.idleUntil(() -> "1".equals(sp.getString("sp_product_img_is", "")) && productProgress.contains("8/8"), 30000));
        TestEnv.idle(300);
        // A single "1/9", then one count from 1/8 to 8/8 with no repeats, shows one pass that
        // continues after the file it had saved.
        assertEquals(Arrays.asList("1/9", "1/8", "2/8", "3/8", "4/8", "5/8", "6/8", "7/8", "8/8"), productProgress);
        service.destroy();
    }

    @Test
    public void aTemplatePassEndedByAFailedDownloadRestartsOnItsStartEvent() {
        JsonObject template = server.table("templates").get(0).getAsJsonObject();
        // Kept so the row can be restored after the failed run.
        String back = template.get("back_preview").getAsString();
        template.addProperty("back_preview", "template/gone.jpg");
        ServiceController<DownService> service = run();
        assertTrue(TestEnv.idleUntil(() -> ShadowLog.getLogsForTag("DownService").stream().anyMatch(l -> l.msg.contains("template/gone.jpg")), 30000));
        TestEnv.idle(300);
        // Files saved before the failing one stay, and the template flag is not "1".
        assertTrue(file("template/t1_nav.jpg"));
        assertNotEquals("1", sp.getString("sp_template_img_is", ""));
        template.addProperty("back_preview", back);
        // With the path restored, posting type 13 must rerun the template pass to the full 11
        // files.
        EventBus.getDefault().post(new MessageEvent(13, null));
        assertTrue(TestEnv.idleUntil(() -> "1".equals(sp.getString("sp_template_img_is", "")), 30000));
        assertEquals(11, new File(Constants.SDCARD_HIDE_PATH + "template").list().length);
        service.destroy();
    }

    @Test
    public void listsThatComeBackNullLeaveTheSyncUnfinished() throws Exception {
        // A server that answers every request with null lists.
        HttpServer nulls = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger asked = new AtomicInteger();
        // The same body answers every path: status 200 and null lists.
        byte[] answer = "{\"status\":\"200\",\"msg\":\"成功\",\"data\":{\"list\":null,\"template_list\":null,\"pages\":1}}".getBytes(StandardCharsets.UTF_8);
        nulls.createContext("/", ex -> {
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
            // Counted after the exchange closes, so the count only covers answered requests.
            asked.incrementAndGet();
        });
        nulls.start();
        // Points the app's requests at the stub's port.
        ApiServer.RELEASE_HOST = "http://127.0.0.1:" + nulls.getAddress().getPort() + "/";
        try {
            ServiceController<DownService> service = run();
            // record items, products, cases and templates, their attrs and types, the three image lists, the login log
            assertTrue(TestEnv.idleUntil(() -> asked.get() >= 11, 10000));
            TestEnv.idle(500);
            // Null lists write nothing: these keys all stay "".
            assertTrue(all("", "sp_record_item", "sp_product_attr", "sp_product_up_date", "sp_template_up_date", "sp_product_img_is"));
            service.destroy();
        } finally {
            // Stops the stub without waiting.
            nulls.stop(0);
        }
    }

    @Test
    public void afterSyncTheDrawerOpensTheCatalogueScreensWithTheSyncedRows() {
        // The home screen starts the sync; once it is in, the drawer opens each catalogue.
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen only asks for the service; the test starts it from that intent.
        Intent sync = shadowOf(screen).getNextStartedService();
        assertEquals(DownService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(DownService.class, sync).create().startCommand(0, 1);
        assertTrue(TestEnv.idleUntil(() -> all("1", "sp_product_is", "sp_case_is", "sp_template_img_is", "sp_product_img_is", "sp_case_img_is"), 30000));
        // Each entry: drawer item id, screen it opens, expected row count and a text among the
        // rows, or null to skip that check.
        Object[][] entries = {{R.id.tv_product, ProductActivity.class, 4, "橡木实木地板"},
                {R.id.tv_case, CaseActivity.class, 3, "西湖壹号 现代简约三居"},
                {R.id.tv_template, TemplateActivity.class, 1, null}};
        for (Object[] entry : entries) {
            // The menu is tapped on the current screen, which is reassigned each round, so later
            // entries use the drawer of the screen just opened.
            screen.findViewById(R.id.iv_menu).performClick();
            TestEnv.idle(100);
            screen.findViewById((Integer) entry[0]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            // The unchecked cast follows from storing classes in an Object array.
            screen = Robolectric.buildActivity((Class<? extends Activity>) entry[1], next).setup().get();
            TestEnv.idle(300);
            RecyclerView list = screen.findViewById(R.id.recyclerView);
            assertEquals(entry[1].toString(), entry[2], list.getAdapter().getItemCount());
            if (entry[3] != null) {
                assertTrue(TestEnv.texts(list).toString(), TestEnv.texts(list).contains(entry[3]));
            }
        }
    }
}
