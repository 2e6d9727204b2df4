package com.seldarel.nabel.product;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.product.ProductActivity;
import com.seldarel.nabel.config.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends ProductScreens {

    @Test
    public void catalogueSortsFiltersAndCachesCovers() {
        ProductActivity pa = catalogue();
        // newest first, the pinned NB-2001 (is_top "1") ahead
        assertEquals(asList("NB-2001", "NB-5001", "NB-3001", "NB-1001"), grid(pa));
        assertEquals("匹配4个结果", toast());
        click(pa, R.id.tv_hot);
        assertEquals(asList("NB-2001", "NB-1001", "NB-5001", "NB-3001"), grid(pa));

        click(pa, R.id.tv_type);
        tap(popup(pa), "VR产品");
        assertEquals(asList("NB-1001"), grid(pa));
        click(pa, R.id.tv_type);
        tap(popup(pa), "全部产品");

        click(pa, R.id.tv_screen);
        View filter = popup(pa);
        tap(filter, "地板");
        assertTrue(!TestEnv.texts(filter).contains("工艺"));
        tap(filter, "风格", "现代简约", "确定");
        assertEquals(asList("NB-1001", "NB-3001"), grid(pa));
        assertNotNull(serverRow("product_attr_search", "attr_id_str", "11,"));

        // a second visit still caches a cover that is missing on the device
        File cover = new File(Constants.SDCARD_HIDE_PATH + "product/p3_cover.jpg");
        Robolectric.buildActivity(ProductActivity.class).setup().pause().stop().destroy();
        assertTrue(cover.delete());
        catalogue();
        assertTrue(TestEnv.idleUntil(cover::exists, 5000));
    }

    @Test
    public void filterRules() {
        // the brand took NB-5001 off the shelf (isback "2") before the sync
        serverRow("products", "model_number", "NB-5001").addProperty("isback", "2");
        ProductActivity pa = catalogue();
        assertEquals(asList("NB-2001", "NB-3001", "NB-1001"), grid(pa));

        // within a group any choice matches; groups all apply; a single-choice group keeps one
        click(pa, R.id.tv_screen);
        View filter = popup(pa);
        tap(filter, "风格", "现代简约", "新中式", "确定");
        assertEquals(asList("NB-2001", "NB-3001", "NB-1001"), grid(pa));
        click(pa, R.id.tv_screen);
        tap(filter, "颜色", "原木色", "浅灰", "确定");
        assertEquals(asList("NB-3001"), grid(pa));
        assertNotNull(serverRow("product_attr_search", "attr_id_str", "11,12,23,"));

        // a sub-type, back up to its parent, and a type with no listed product
        click(pa, R.id.tv_screen);
        tap(filter, "地板", "实木地板", "确定");
        assertEquals(asList("NB-1001"), grid(pa));
        click(pa, R.id.tv_screen);
        tap(filter, "返回上级", "返回上级", "墙板", "确定");
        assertEquals("匹配0个结果", toast());
        assertEquals(View.VISIBLE, pa.findViewById(R.id.ll_empty).getVisibility());
        click(pa, R.id.tv_reset);
        assertEquals(asList("NB-2001", "NB-3001", "NB-1001"), grid(pa));

        click(pa, R.id.tv_type);
        tap(popup(pa), "CAD产品");
        assertEquals(asList("NB-2001", "NB-1001"), grid(pa));
    }
}
