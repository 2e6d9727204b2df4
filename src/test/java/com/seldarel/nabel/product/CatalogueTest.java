/*
 * Drives the product catalogue under Robolectric against the backend that ProductScreens starts,
 * checking sorting, filtering, cover caching and search. Each test opens the catalogue through
 * catalogue() and acts on it with the shared click and tap helpers. It then reads the grid's model
 * numbers, the latest toast and the server's rows. The search helpers open the search screen from
 * the catalogue and pass its result back by hand with back(), so the steps must run in the order
 * open, type, submit, back before the catalogue shows the query.
 */
package com.seldarel.nabel.product;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.product.ProductActivity;
import com.seldarel.nabel.activity.product.ProductDetailActivity;
import com.seldarel.nabel.activity.product.SearchActivity;
import com.seldarel.nabel.adapter.ProductAdapter;
import com.seldarel.nabel.config.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends ProductScreens {

    @Test
    public void catalogueSortsFiltersAndCachesCovers() {
        ProductActivity pa = catalogue();
        // newest first, the pinned NB-2001 (is_top "1") ahead
        assertEquals(asList("NB-2001", "NB-5001", "NB-3001", "NB-1001"), grid(pa));
        // The toast reports how many products the current listing matched, four here before any
        // filter.
        assertEquals("匹配4个结果", toast());
        // The hot sort keeps the pinned NB-2001 first and reorders the other three.
        click(pa, R.id.tv_hot);
        assertEquals(asList("NB-2001", "NB-1001", "NB-5001", "NB-3001"), grid(pa));

        // A type picked in the type popup narrows the grid, and the all-products entry is picked
        // again afterwards so that choice does not carry into the screen filter below.
        click(pa, R.id.tv_type);
        tap(popup(pa), "VR产品");
        assertEquals(asList("NB-1001"), grid(pa));
        click(pa, R.id.tv_type);
        tap(popup(pa), "全部产品");

        click(pa, R.id.tv_screen);
        View filter = popup(pa);
        tap(filter, "地板");
        // Each text is tapped in turn and is found only among views shown at that moment, so the
        // group must be opened before its value is tapped and the confirm button comes last.
        tap(filter, "风格", "现代简约", "确定");
        assertEquals(asList("NB-1001", "NB-3001"), grid(pa));
        // The chosen attribute ids are stored on the server as one string with a comma after each
        // id, and serverRow settles pending calls before it reads.
        assertNotNull(serverRow("product_attr_search", "attr_id_str", "11,"));

        // a second visit still caches a cover that is missing on the device
        File cover = new File(Constants.SDCARD_HIDE_PATH + "product/p3_cover.jpg");
        // The first full lifecycle leaves p3_cover.jpg on disk, which the delete below needs in
        // order to return true.
        Robolectric.buildActivity(ProductActivity.class).setup().pause().stop().destroy();
        assertTrue(cover.delete());
        catalogue();
        // The second catalogue must write the missing cover again within 5000 ms.
        assertTrue(TestEnv.idleUntil(cover::exists, 5000));
    }

    @Test
    public void filterRules() {
        // the brand took NB-5001 off the shelf (isback "2") before the sync
        serverRow("products", "model_number", "NB-5001").addProperty("isback", "2");
        ProductActivity pa = catalogue();
        // NB-5001 is gone because its server row was marked off the shelf before catalogue()
        // synced.
        assertEquals(asList("NB-2001", "NB-3001", "NB-1001"), grid(pa));

        // within a group any choice matches; groups all apply; a single-choice group keeps one
        click(pa, R.id.tv_screen);
        View filter = popup(pa);
        tap(filter, "风格", "现代简约", "新中式", "确定");
        // Two values of the same group together still match every listed product.
        assertEquals(asList("NB-2001", "NB-3001", "NB-1001"), grid(pa));
        click(pa, R.id.tv_screen);
        tap(filter, "颜色", "原木色", "浅灰", "确定");
        // Four values were tapped but only three ids are recorded, 11, 12 and 23, each followed by
        // a comma.
        assertEquals(asList("NB-3001"), grid(pa));
        assertNotNull(serverRow("product_attr_search", "attr_id_str", "11,12,23,"));

        // a sub-type, back up to its parent, and a type with no listed product
        click(pa, R.id.tv_screen);
        tap(filter, "地板", "实木地板", "确定");
        // The sub-type under the floor type narrows the grid to NB-1001.
        assertEquals(asList("NB-1001"), grid(pa));
        click(pa, R.id.tv_screen);
        // Two taps on the back entry climb from the sub-type to the top level before the other
        // type is chosen.
        tap(filter, "返回上级", "返回上级", "墙板", "确定");
        assertEquals("匹配0个结果", toast());
        assertEquals(View.VISIBLE, pa.findViewById(R.id.ll_empty).getVisibility());
        // Reset clears the type and attribute choices, but the off-shelf NB-5001 stays hidden.
        click(pa, R.id.tv_reset);
        assertEquals(asList("NB-2001", "NB-3001", "NB-1001"), grid(pa));
    }

    /** A tap while the grid waits to redraw after a data change (a Realm commit asks for that) is
     * dropped, the next one opens the row; a row without preview keeps no cover of the row before. */
    @Test
    public void tapsDuringARedrawAndARowWithoutPreview() {
        // An empty preview makes NB-1001 the row with no cover to load.
        serverRow("products", "model_number", "NB-1001").addProperty("preview", "");
        ProductActivity pa = catalogue();
        RecyclerView rv = pa.findViewById(R.id.recyclerView);
        // Product 4's flag is read before the taps, so an unchanged value afterwards shows that
        // the favourite tap was dropped.
        String fav = isFav(4);
        // The redraw is pending from here, and both taps run with no idle between them so they
        // land before it happens.
        rv.getAdapter().notifyDataSetChanged();
        row(pa, 0).performClick();
        row(pa, 1).findViewById(R.id.iv_fav).performClick();
        // Running the looper performs the redraw; neither earlier tap left a started activity
        // behind.
        idle();
        assertNull(shadowOf(pa).getNextStartedActivity());
        assertEquals(fav, isFav(4));
        // Once the redraw is done, a tap on the same row goes through.
        click(row(pa, 0));
        started(pa, ProductDetailActivity.class);

        ImageView cover = row(pa, 0).findViewById(R.id.iv_cover);
        // Waits until row 0's cover holds a loaded drawable other than the placeholder.
        assertTrue(TestEnv.idleUntil(() -> cover.getDrawable() != null && icon(cover) != R.mipmap.icon_place_small, 5000));
        ((ProductAdapter) rv.getAdapter()).onBindViewHolder((ProductAdapter.ViewHolder) rv.getChildViewHolder(row(pa, 0)), 3);
        // After row 0's holder is rebound to position 3, NB-1001 with no preview, the row shows
        // that name and its cover falls back to the placeholder instead of keeping the image
        // loaded for NB-2001.
        assertEquals("NB-1001", ((TextView) row(pa, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(R.mipmap.icon_place_small, icon(cover));
    }

    private static SearchActivity openSearch(ProductActivity pa) {
        click(pa, R.id.ll_search);
        return next(pa, SearchActivity.class);
    }

    /** Hands the closed search screen's answer back to the catalogue. */
    private static void back(ProductActivity pa, SearchActivity s) {
        // The search screen must have finished itself, and receiveResult then hands its request
        // intent, result code and data to the catalogue.
        assertTrue(s.isFinishing());
        shadowOf(pa).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
    }

    /**
     * Submits through the search icon; searchByEnglishNameThenModelNumber submits through the
     * keyboard's search action instead.
     */
    private static void search(ProductActivity pa, String word) {
        SearchActivity s = openSearch(pa);
        ((EditText) s.findViewById(R.id.et_search)).setText(word);
        click(s, R.id.iv_search);
        back(pa, s);
    }

    /**
     * Typing a word, empty or partial, filters the history list, and its texts are read after the
     * looper runs.
     */
    private static List<String> history(SearchActivity s, String typed) {
        ((EditText) s.findViewById(R.id.et_search)).setText(typed);
        idle();
        return TestEnv.texts(s.findViewById(R.id.recyclerView));
    }

    @Test
    public void searchByEnglishNameThenModelNumber() {
        ProductActivity pa = catalogue();
        // The English name matches NB-1001; the word then shows in the search bar and is stored on
        // the server.
        search(pa, "oak");
        assertEquals(asList("NB-1001"), grid(pa));
        assertEquals("oak", ((TextView) pa.findViewById(R.id.tv_bar_search)).getText().toString());
        assertNotNull(serverRow("product_search", "searchtxt", "oak"));

        SearchActivity s = openSearch(pa);
        assertEquals(asList("oak"), history(s, ""));
        EditText et = s.findViewById(R.id.et_search);
        // Lower-case nb-3 still matches the model number NB-3001.
        et.setText("nb-3");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        back(pa, s);
        assertEquals(asList("NB-3001"), grid(pa));
        // History lists the older word first: oak, then nb-3.
        assertEquals(asList("oak", "nb-3"), history(openSearch(pa), ""));
    }

    @Test
    public void searchRulesAndHistory() {
        ProductActivity pa = catalogue();
        search(pa, "胡桃");
        assertEquals(asList("NB-2001"), grid(pa));
        search(pa, "xyz");
        assertEquals("匹配0个结果", toast());
        assertEquals(View.VISIBLE, pa.findViewById(R.id.ll_empty).getVisibility());
        // XYZ is the same word as xyz in another case.
        search(pa, "XYZ");

        // one spelling of a word is kept, the list narrows as one types, a tap searches again
        SearchActivity s = openSearch(pa);
        // Three searches leave two history entries.
        assertEquals(asList("胡桃", "xyz"), history(s, ""));
        // Typing an upper-case Y narrows the list to xyz.
        assertEquals(asList("xyz"), history(s, "Y"));
        // Clearing the text brings back the full list so that the first entry can be tapped.
        history(s, "");
        tap(s.findViewById(R.id.recyclerView), "胡桃");
        back(pa, s);
        assertEquals(asList("NB-2001"), grid(pa));

        // leaving search mode lists everything again
        click(pa, R.id.ll_black);
        assertEquals(View.VISIBLE, pa.findViewById(R.id.toolbar).getVisibility());
        assertEquals(asList("NB-2001", "NB-5001", "NB-3001", "NB-1001"), grid(pa));
    }
}
