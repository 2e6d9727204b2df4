package com.seldarel.nabel.product;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.product.ProductActivity;
import com.seldarel.nabel.activity.product.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ProductScreens {

    /** Opens the search screen from the catalogue's search bar. */
    private SearchActivity openSearch(ProductActivity pa) {
        click(pa, R.id.ll_search);
        request = shadowOf(pa).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
    }

    private IntentForResult request;

    /** Hands the search screen's answer back to the catalogue, as closing it does. */
    private void back(ProductActivity pa, SearchActivity s) {
        assertTrue(s.isFinishing());
        shadowOf(pa).receiveResult(request.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
    }

    private void search(ProductActivity pa, String word) {
        SearchActivity s = openSearch(pa);
        ((EditText) s.findViewById(R.id.et_search)).setText(word);
        click(s, R.id.iv_search);
        back(pa, s);
    }

    @Test
    public void searchByEnglishNameThenModelNumber() {
        ProductActivity pa = catalogue();
        search(pa, "oak");
        assertEquals(asList("NB-1001"), grid(pa));
        assertEquals("oak", ((TextView) pa.findViewById(R.id.tv_bar_search)).getText().toString());
        assertEquals(View.GONE, pa.findViewById(R.id.toolbar).getVisibility());
        assertTrue(serverHas("product_search", "searchtxt", "oak"));

        SearchActivity s = openSearch(pa);
        assertTrue(texts(s).contains("oak"));
        EditText et = s.findViewById(R.id.et_search);
        et.setText("nb-3");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        back(pa, s);
        assertEquals(asList("NB-3001"), grid(pa));
        assertTrue(texts(openSearch(pa)).containsAll(asList("oak", "nb-3")));
    }

    @Test
    public void searchRulesAndHistory() {
        ProductActivity pa = catalogue();
        search(pa, "胡桃");
        assertEquals(asList("NB-2001"), grid(pa));
        search(pa, "xyz");
        assertEquals("匹配0个结果", toast());
        assertEquals(View.VISIBLE, pa.findViewById(R.id.ll_empty).getVisibility());
        search(pa, "XYZ");

        // the history keeps one spelling of a word, narrows as one types, and a tap searches again
        SearchActivity s = openSearch(pa);
        assertEquals(asList("胡桃", "xyz"), TestEnv.texts(s.findViewById(R.id.recyclerView)));
        ((EditText) s.findViewById(R.id.et_search)).setText("Y");
        idle();
        assertEquals(asList("xyz"), TestEnv.texts(s.findViewById(R.id.recyclerView)));
        ((EditText) s.findViewById(R.id.et_search)).setText("");
        idle();
        tap(s.findViewById(R.id.recyclerView), "胡桃");
        back(pa, s);
        assertEquals(asList("NB-2001"), grid(pa));

        // leaving search mode lists everything again
        click(pa, R.id.ll_black);
        assertEquals(View.VISIBLE, pa.findViewById(R.id.toolbar).getVisibility());
        assertEquals(asList("NB-2001", "NB-5001", "NB-3001", "NB-1001"), grid(pa));
    }
}
