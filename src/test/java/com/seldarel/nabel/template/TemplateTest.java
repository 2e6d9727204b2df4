/*
 * Robolectric tests of the showroom template screens against a backend that runs once for the
 * whole class. open() logs in, syncs, and walks from the home screen through the template list to
 * the first template's layer screen, storing both screens in fields that the helpers read. pop()
 * opens a popup of the layer screen and pick() chooses a layer, a colour and a product in the
 * replace popup. records() reads the saved compositions back from shared preferences. Every test
 * calls open() first, because list and layer are only set there, and the one test that edits the
 * backend's template table restores it in a finally block.
 */
package com.seldarel.nabel.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.home.MainActivity;
import com.seldarel.nabel.activity.template.TemplateActivity;
import com.seldarel.nabel.activity.template.TemplateLayerActivity;
import com.seldarel.nabel.bean.TemplateSelect;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.utils.ConvertGson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** Showroom templates from the drawer: the list, composing layers, and the saved collocations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateTest {
    /**
     * Shared by every test in the class: started in up() and stopped in down(), so any table a
     * test edits stays edited for the tests that follow unless it is restored.
     */
    private static BackendServer server;
    /**
     * Both screens are null until open() runs; pop(), layerBitmap() and the assertions on list
     * depend on it having run in the same test.
     */
    private TemplateActivity list;
    private TemplateLayerActivity layer;

    @BeforeClass
    public static void up() {
        server = TestEnv.startBackend();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    /** Logs in, syncs, opens the template list from the drawer and its first template. */
    private TemplateLayerActivity open() {
        // The sync result is asserted so that a failed download fails here, rather than later as
        // an empty template list.
        TestEnv.login("13800000001", "123456");
        assertTrue(TestEnv.sync());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_template).performClick();
        // The list is built from the intent the drawer click actually started, so it gets the
        // extras the app put on it; getNextStartedActivity consumes that intent.
        list = Robolectric.buildActivity(TemplateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling lets the list load and lay out, so the RecyclerView has a child at 0 to click.
        TestEnv.idle(100);
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // The layer screen is built from the list's click intent, which carries the template id
        // that the first test checks as template_id 1.
        layer = Robolectric.buildActivity(TemplateLayerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TestEnv.idle(100);
        return layer;
    }

    /**
     * Returns the popup the application shadow saw shown last, so it is only the button's popup if
     * the click actually showed one after the 100 ms idle.
     */
    private PopupWindow pop(int button) {
        layer.findViewById(button).performClick();
        TestEnv.idle(100);
        return shadowOf(layer.getApplication()).getLatestPopupWindow();
    }

    /**
     * Popup views sit outside the activity's hierarchy, so lookups go through the popup's content
     * view.
     */
    private static RecyclerView rv(PopupWindow pop, int id) {
        return pop.getContentView().findViewById(id);
    }

    /**
     * Decodes an image that sync stored under the hidden directory; layer bitmaps are compared
     * against it with sameAs, which checks size and every pixel.
     */
    private static Bitmap local(String path) {
        return BitmapFactory.decodeFile(Constants.SDCARD_HIDE_PATH + path);
    }

    /**
     * The background ImageView holds a LayerDrawable whose index 0 is the template's background
     * and whose higher indexes are layer previews; each index is cast to BitmapDrawable to compare
     * its pixels.
     */
    private Bitmap layerBitmap(int index) {
        LayerDrawable bg = (LayerDrawable) ((ImageView) layer.findViewById(R.id.iv_bg)).getDrawable();
        return ((BitmapDrawable) bg.getDrawable(index)).getBitmap();
    }

    /**
     * Reads the JSON list stored under sp_template_collocate_record; when that parses to null, an
     * empty list is returned, so size checks read 0 before anything is saved.
     */
    private static List<TemplateSelect> records() {
        String json = AppApplication.getInstance().getSpUtils().getString("sp_template_collocate_record", "");
        List<TemplateSelect> l = ConvertGson.fromJson(json, new TypeToken<List<TemplateSelect>>() {}.getType());
        return l == null ? new ArrayList<>() : l;
    }

    /** Picks the colour on the wheel, then the product row, for the given layer row. */
    private void pick(PopupWindow pop, int layerRow, int colour, int productRow) {
        // Clicking a layer row makes that layer the one the colour wheel and the product list
        // apply to.
        rv(pop, R.id.rv_layer).getChildAt(layerRow).performClick();
        TestEnv.idle(50);
        // A colour of 0 sends no touch and leaves the wheel where it is.
        if (colour > 0) {
            View wheel = pop.getContentView().findViewById(R.id.loop_color);
            // The tap lands colour fifths of the height below the centre: on a 500 px wheel with
            // colour 1 that is 250 + 100 = 350, always at x = 10.
            float y = wheel.getHeight() / 2f + colour * wheel.getHeight() / 5f;
            long t = SystemClock.uptimeMillis();
            // Down and up share one point 50 ms apart, so the gesture is a tap at that height
            // rather than a drag.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
            // Moves the main looper's clock on 400 ms so that anything the wheel posted with a
            // delay runs before the product list is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        TestEnv.idle(50);
        // productRow indexes the product rows shown for the current layer and colour.
        rv(pop, R.id.rv_image).getChildAt(productRow).performClick();
        TestEnv.idle(50);
    }

    @Test
    public void listShowsSyncedTemplatesAndOpensTheLayerPage() {
        open();
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // One item means sync delivered exactly one template to the list.
        assertEquals(1, grid.getAdapter().getItemCount());
        ImageView cover = grid.getChildAt(0).findViewById(R.id.iv_cover);
        // The expected colour is one pixel of the cover file, and idleUntil polls for up to 5000
        // ms while the cover image loads.
        int want = local("template/t1_nav.jpg").getPixel(5, 5);
        assertTrue(TestEnv.idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(cover.getWidth() / 2, cover.getHeight() / 2) == want, 5000));
        assertEquals(1, layer.getIntent().getIntExtra("template_id", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, layer.getRequestedOrientation());
        // Before any pick, index 0 of the composed image is the template's own background file.
        assertTrue(layerBitmap(0).sameAs(local("template/t1_back.jpg")));
    }

    @Test
    public void replacingALayerChangesThatLayerAndSaveKeepsTheComposition() {
        open();
        // Before any replacement, the floor layer shows its first product's preview.
        assertTrue(layerBitmap(1).sameAs(local("template/l1_p1_back.png")));
        PopupWindow pop = pop(R.id.iv_replace);
        // the third layer (踢脚线) has no preview: picking it must leave the other layers alone
        pick(pop, 2, 0, 0);
        assertTrue(layerBitmap(1).sameAs(local("template/l1_p1_back.png")));
        // Choosing the layer without a preview must keep layer 2's image as it was.
        assertTrue(layerBitmap(2).sameAs(local("template/l2_p4_back.png")));
        // the floor layer, colour 深色 on the wheel, its 胡桃 product
        pick(pop, 0, 1, 0);
        // With colour 1 on the wheel the floor offers a single product, and that product's preview
        // replaces layer 1 only.
        assertEquals("[胡桃木三层实木复合地板]", TestEnv.texts(rv(pop, R.id.rv_image)).toString());
        assertTrue(layerBitmap(1).sameAs(local("template/l1_p2_back.png")));
        assertTrue(layerBitmap(2).sameAs(local("template/l2_p4_back.png")));

        // Saving appends one TemplateSelect to preferences, listing each layer's current product,
        // and writes a background preview file into Constants.DIR_IMAGE.
        pop.getContentView().findViewById(R.id.tv_save).performClick();
        TestEnv.idle(50);
        List<TemplateSelect> saved = records();
        assertEquals(1, saved.size());
        List<String> names = new ArrayList<>();
        for (TemplateSelect.Product p : saved.get(0).getProduct_list()) names.add(p.getLayer_name() + ":" + p.getProduct_name());
        // Names are joined as layer:product in the order of the saved product list.
        assertEquals("[地板:胡桃木三层实木复合地板, 护墙板:拼花护墙板, 踢脚线:橡木实木踢脚线]", names.toString());
        assertTrue(new File(Constants.DIR_IMAGE, saved.get(0).getBack_preview()).length() > 0);
        assertEquals(View.VISIBLE, layer.findViewById(R.id.ll_success).getVisibility());
    }

    /** A layer with neither colours nor products ahead of the others, and a first floor colour
     * without products: each layer takes its own pick, also with its row scrolled out of sight. */
    @Test
    @Config(qualifiers = "land")
    public void layersWithoutProductsLeaveTheOthersInPlace() {
        // The template is edited in place inside the served table, so a deep copy is taken first
        // for the finally block to put back.
        JsonObject template = server.table("templates").get(0).getAsJsonObject(), seed = template.deepCopy();
        JsonArray layers = new JsonArray(), colours = new JsonArray();
        // The new layer is placed ahead of all the others with empty colour and product lists,
        // which moves the floor down to row 1 and the skirting layer to row 3.
        layers.add(JsonParser.parseString("{id:'4',template_layer_name:'墙纸',template_attr_list:[],template_product_no_attr_list:[]}"));
        layers.addAll(template.getAsJsonArray("template_layer_list"));
        JsonObject floor = layers.get(1).getAsJsonObject();
        // A colour with no products goes in front of the floor's own colours, so the floor's first
        // colour has nothing to pick.
        colours.add(JsonParser.parseString("{id:'3',attr_name:'米色',template_product_list:[]}"));
        colours.addAll(floor.getAsJsonArray("template_attr_list"));
        floor.add("template_attr_list", colours);
        template.add("template_layer_list", layers);
        try {
            open();
            PopupWindow pop = pop(R.id.iv_replace);
            // the floor, colour 浅色 on the wheel, its 浅灰 product
            pick(pop, 1, 1, 1);
            RecyclerView rows = rv(pop, R.id.rv_layer);
            // Row 3 is scrolled into view and clicked, then scrolled away again, so the product
            // pick that follows has to reach a layer whose row view is detached (asserted null).
            rows.scrollToPosition(3);
            TestEnv.idle(50);
            rows.findViewHolderForAdapterPosition(3).itemView.performClick();
            rows.scrollToPosition(0);
            TestEnv.idle(50);
            assertNull(rows.findViewHolderForAdapterPosition(3));
            rv(pop, R.id.rv_image).getChildAt(0).performClick();
            pop.getContentView().findViewById(R.id.tv_save).performClick();
            TestEnv.idle(50);
            List<String> names = new ArrayList<>();
            for (TemplateSelect.Product p : records().get(0).getProduct_list()) names.add(p.getLayer_name() + ":" + p.getProduct_name());
            // The empty first layer adds no entry, and the skirting layer keeps the product picked
            // for it off screen.
            assertEquals("[地板:浅灰强化复合地板, 护墙板:拼花护墙板, 踢脚线:橡木实木踢脚线]", names.toString());
        } finally {
            // Restoring the seed even after a failure keeps the shared backend's data intact for
            // the later tests.
            server.table("templates").set(0, seed);
        }
    }

    /** Saves the composition twice (the second with the 浅灰 floor) and opens the records. */
    private PopupWindow twoRecords() {
        // The first save keeps the defaults; the replace popup is then opened again, and the
        // second save uses product 1 of the floor with the colour unchanged.
        open();
        PopupWindow replace = pop(R.id.iv_replace);
        replace.getContentView().findViewById(R.id.tv_save).performClick();
        TestEnv.idle(50);
        replace = pop(R.id.iv_replace);
        pick(replace, 0, 0, 1);
        replace.getContentView().findViewById(R.id.tv_save).performClick();
        TestEnv.idle(50);
        // Opens the records popup, which starts on the first plan.
        return pop(R.id.iv_collocate);
    }

    /**
     * Row i of the product list for the plan the records popup currently shows.
     */
    private static View row(PopupWindow pop, int i) {
        return rv(pop, R.id.rv_product).getChildAt(i);
    }

    /**
     * The callers assert the total straight after this, without idling, so the total follows the
     * edits as soon as the text changes.
     */
    private static void type(View row, String price, String place) {
        ((EditText) row.findViewById(R.id.et_price)).setText(price);
        ((EditText) row.findViewById(R.id.et_place)).setText(place);
    }

    /**
     * The total is shown with two decimals, for example 250.00.
     */
    private static String total(PopupWindow pop) {
        return ((TextView) pop.getContentView().findViewById(R.id.tv_all_total)).getText().toString();
    }

    @Test
    public void recordsListProductsAndTotalTheEnteredPrices() {
        PopupWindow pop = twoRecords();
        assertEquals("[搭配方案1, 搭配方案2]", TestEnv.texts(rv(pop, R.id.rv_collocate)).toString());
        assertEquals(3, rv(pop, R.id.rv_product).getChildCount());
        assertTrue(TestEnv.texts(row(pop, 0)).containsAll(Arrays.asList("地板", "橡木实木地板", "㎡")));
        assertEquals("输入平方数", ((EditText) row(pop, 0).findViewById(R.id.et_place)).getHint().toString());
        type(row(pop, 0), "100", "2.5");
        // 100 × 2.5 = 250.00.
        assertEquals("250.00", total(pop));
        type(row(pop, 1), "50.5", "2");
        // 50.5 × 2 = 101 is added to 250, giving 351.00.
        assertEquals("351.00", total(pop));
    }

    @Test
    public void priceRules() {
        PopupWindow pop = twoRecords();
        type(row(pop, 0), "100", "2.5");
        // an empty or unreadable figure counts as 0 for its line
        type(row(pop, 1), "12", "");
        // 12 × an empty amount gives 0, so the total stays at 250.00; the same holds for a price
        // that cannot be read as a number.
        assertEquals("250.00", total(pop));
        type(row(pop, 1), "abc", "3");
        assertEquals("250.00", total(pop));
        // switching to pieces turns every line to pieces and keeps the figures
        row(pop, 0).findViewById(R.id.tv_cut).performClick();
        TestEnv.idle(50);
        for (int i = 0; i < 3; i++) {
            assertEquals("片", ((TextView) row(pop, i).findViewById(R.id.tv_unit)).getText().toString());
            assertEquals("输入片数", ((EditText) row(pop, i).findViewById(R.id.et_place)).getHint().toString());
        }
        assertEquals("250.00", total(pop));
        // reset clears every line
        pop.getContentView().findViewById(R.id.tv_reset).performClick();
        TestEnv.idle(50);
        // After reset the total is 0.00 and the price fields are empty.
        assertEquals("0.00", total(pop));
        assertEquals("", ((EditText) row(pop, 0).findViewById(R.id.et_price)).getText().toString());
        // another plan starts from 0 and totals its own lines
        type(row(pop, 0), "100", "1");
        // Plan 1 gets 100 × 1 before the switch; plan 2 then totals only its own line, 168 × 10 =
        // 1680.00.
        rv(pop, R.id.rv_collocate).getChildAt(1).performClick();
        TestEnv.idle(50);
        assertEquals("搭配方案2", ((TextView) pop.getContentView().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(TestEnv.texts(row(pop, 0)).contains("浅灰强化复合地板"));
        type(row(pop, 0), "168", "10");
        assertEquals("1680.00", total(pop));
        // reopened, the records show plan 1's rows under plan 1's title
        pop.getContentView().findViewById(R.id.view_black).performClick();
        // Clicking the dark backdrop closes the popup; opening it again shows plan 1 first.
        pop = pop(R.id.iv_collocate);
        assertEquals("搭配方案1", ((TextView) pop.getContentView().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(TestEnv.texts(row(pop, 0)).contains("橡木实木地板"));
    }

    @Test
    public void deleteRemovesTheSelectedRecord() {
        PopupWindow pop = twoRecords();
        // The first record's preview file name identifies plan 1 once plan 2 has been deleted.
        String first = records().get(0).getBack_preview();
        // Selecting plan 2 makes it the record that delete removes.
        rv(pop, R.id.rv_collocate).getChildAt(1).performClick();
        TestEnv.idle(50);
        pop.getContentView().findViewById(R.id.iv_delete).performClick();
        TestEnv.idle(50);
        assertEquals(1, records().size());
        assertEquals(first, records().get(0).getBack_preview());
        assertEquals("[搭配方案1]", TestEnv.texts(rv(pop, R.id.rv_collocate)).toString());
        assertTrue(TestEnv.texts(row(pop, 0)).contains("橡木实木地板"));
        pop.getContentView().findViewById(R.id.iv_delete).performClick();
        TestEnv.idle(50);
        assertEquals(0, records().size());
        // With the last record gone, the product list has no rows.
        assertEquals(0, rv(pop, R.id.rv_product).getChildCount());
        // with nothing left, delete changes nothing
        pop.getContentView().findViewById(R.id.iv_delete).performClick();
        // A delete with no records left keeps the stored list empty.
        TestEnv.idle(50);
        assertEquals(0, records().size());
    }
}
