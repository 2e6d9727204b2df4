package com.seldarel.nabel.product;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ProductScreens {

    private static SearchActivity openSearch(ProductActivity pa) {
        click(pa, R.id.ll_search);
        return next(pa, SearchActivity.class);
    }

    /** Hands the closed search screen's answer back to the catalogue. */
    private static void back(ProductActivity pa, SearchActivity s) {
        assertTrue(s.isFinishing());
        shadowOf(pa).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
    }

    private static void search(ProductActivity pa, String word) {
        SearchActivity s = openSearch(pa);
        ((EditText) s.findViewById(R.id.et_search)).setText(word);
        click(s, R.id.iv_search);
        back(pa, s);
    }

    private static List<String> history(SearchActivity s, String typed) {
        ((EditText) s.findViewById(R.id.et_search)).setText(typed);
        idle();
        return TestEnv.texts(s.findViewById(R.id.recyclerView));
    }

    @Test
    public void searchByEnglishNameThenModelNumber() {
        ProductActivity pa = catalogue();
        search(pa, "oak");
        assertEquals(asList("NB-1001"), grid(pa));
        assertEquals("oak", ((TextView) pa.findViewById(R.id.tv_bar_search)).getText().toString());
        assertEquals(View.GONE, pa.findViewById(R.id.toolbar).getVisibility());
        assertNotNull(serverRow("product_search", "searchtxt", "oak"));

        SearchActivity s = openSearch(pa);
        assertEquals(asList("oak"), history(s, ""));
        EditText et = s.findViewById(R.id.et_search);
        et.setText("nb-3");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        back(pa, s);
        assertEquals(asList("NB-3001"), grid(pa));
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
        search(pa, "XYZ");

        // one spelling of a word is kept, the list narrows as one types, a tap searches again
        SearchActivity s = openSearch(pa);
        assertEquals(asList("胡桃", "xyz"), history(s, ""));
        assertEquals(asList("xyz"), history(s, "Y"));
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
