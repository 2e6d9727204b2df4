package com.seldarel.nabel.product;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.product.GuideResultActivity;
import com.seldarel.nabel.activity.product.ProductActivity;
import com.seldarel.nabel.activity.product.ProductDetailActivity;
import com.seldarel.nabel.activity.product.ProductGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest extends ProductScreens {

    private ProductGuideActivity guide() {
        ProductActivity pa = catalogue();
        click(pa, R.id.iv_guide);
        ProductGuideActivity g = next(pa, ProductGuideActivity.class);
        settle();
        return g;
    }

    /** Taps an answer picture on the shown question page. */
    private static void answer(ProductGuideActivity g, int page, int answer) {
        ViewPager pager = g.findViewById(R.id.vPager);
        pager.setCurrentItem(page);
        idle();
        RecyclerView answers = pager.getChildAt(page).findViewById(R.id.rv_guide);
        click(answers.getChildAt(answer));
        assertEquals(View.VISIBLE, answers.getChildAt(answer).findViewById(R.id.view_bg).getVisibility());
    }

    @Test
    public void guideRecommendsProductsForTheChosenAnswers() {
        ProductGuideActivity g = guide();
        assertTrue(texts(g).containsAll(asList("01", "/ 02", "您喜欢哪种装修风格？")));
        answer(g, 0, 2);
        answer(g, 0, 0);
        answer(g, 1, 2);
        click(g, R.id.btn_ok);
        GuideResultActivity r = next(g, GuideResultActivity.class);
        assertEquals("11,23", r.getIntent().getStringExtra("arg_attr"));
        settle();
        // NB-3001 has both chosen values, NB-1001 one
        assertEquals(asList("NB-3001", "NB-1001"), grid(r));
        assertEquals("匹配2个结果", toast());
        click(row(r, 1));
        assertEquals(1, next(r, ProductDetailActivity.class).getIntent().getIntExtra("product_id", 0));
    }

    @Test
    public void guideWithoutAnswersOpensNoResult() {
        ProductGuideActivity g = guide();
        ((ViewPager) g.findViewById(R.id.vPager)).setCurrentItem(1);
        idle();
        click(g, R.id.btn_ok);
        assertEquals("你还未作出任何选择", toast());
        assertNull(shadowOf(g).getNextStartedActivity());
    }
}
