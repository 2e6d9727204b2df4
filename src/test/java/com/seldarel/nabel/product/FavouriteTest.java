/*
 * Covers adding and removing product favourites from the grid, the detail and the favourites list.
 * Each change is checked in three places: the icon, the is_fav flag in the local Realm copy and
 * the favs rows on the server. In that flag "1" marks a favourite and "2" a product that is not
 * one. One test cuts the server off by pointing the release host at a closed host, restores it,
 * and opens the catalogue again to see the held changes sent. Another replaces the stored token to
 * see a refused change handled.
 */
package com.seldarel.nabel.product;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.login.LoginActivity;
import com.seldarel.nabel.activity.product.ProductActivity;
import com.seldarel.nabel.activity.product.ProductDetailActivity;
import com.seldarel.nabel.activity.product.ProductFavoriteActivity;
import com.seldarel.nabel.net.ApiServer;
import com.seldarel.nabel.net.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest extends ProductScreens {

    @Test
    public void favouriteFromGridThenUnfavouriteFromDetail() {
        ProductActivity pa = catalogue();
        assertEquals("NB-2001", grid(pa).get(0));
        assertEquals(R.mipmap.list_fav_default, icon(row(pa, 0).findViewById(R.id.iv_fav)));
        click(row(pa, 0).findViewById(R.id.iv_fav));
        assertEquals("产品收藏成功", toast());
        assertEquals(R.mipmap.list_fav_select, icon(row(pa, 0).findViewById(R.id.iv_fav)));
        // The local flag changes at once, but the server row appears only after settle.
        assertEquals("1", isFav(2));
        settle();
        assertNotNull(serverRow("favs", "item_id", "2"));

        // The detail reads the favourite state the grid has just changed.
        click(row(pa, 0));
        ProductDetailActivity d = next(pa, ProductDetailActivity.class);
        assertEquals(R.mipmap.icon_fav_select, icon(d.findViewById(R.id.iv_fav)));
        click(d, R.id.iv_fav);
        settle();
        assertEquals("产品取消收藏成功", toast());
        assertEquals(R.mipmap.icon_fav_default, icon(d.findViewById(R.id.iv_fav)));
        assertEquals("2", isFav(2));
        assertNull(serverRow("favs", "item_id", "2"));
    }

    private static void search(ProductFavoriteActivity f, String word) {
        EditText e = f.findViewById(R.id.edt_search);
        e.setText(word);
        // Only a key-down Enter is sent, and that alone triggers the search.
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    @Test
    public void favouritesListSearchAndRemove() {
        ProductActivity pa = catalogue();
        // NB-2001 is added so the list holds two favourites; NB-1001 was already one and is listed
        // first.
        click(row(pa, 0).findViewById(R.id.iv_fav));
        settle();
        click(pa, R.id.iv_favorites);
        ProductFavoriteActivity f = next(pa, ProductFavoriteActivity.class);
        settle();
        assertEquals(asList("NB-1001", "NB-2001"), grid(f));

        click(f, R.id.iv_search);
        search(f, "walnut");
        assertEquals(asList("NB-2001"), grid(f));
        search(f, "zzz");
        assertTrue(texts(f).contains("暂无数据"));
        // Back leaves search mode, and the full list is asked for again.
        f.onBackPressed();
        settle();
        assertEquals(asList("NB-1001", "NB-2001"), grid(f));

        click(row(f, 0).findViewById(R.id.iv_fav));
        settle();
        settle(); // the list is asked for again
        assertEquals("产品取消收藏成功", toast());
        assertEquals(asList("NB-2001"), grid(f));
        // Product 1's local flag turns to "2" along with the removal.
        assertEquals("2", isFav(1));
        click(row(f, 0));
        assertEquals(2, started(f, ProductDetailActivity.class).getIntExtra("product_id", 0));
    }

    @Test
    public void changesMadeWithTheServerOutOfReachAreSentWhenTheCatalogueOpensAgain() {
        ProductActivity pa = catalogue();
        click(pa, R.id.iv_favorites);
        ProductFavoriteActivity f = next(pa, ProductFavoriteActivity.class);
        settle();
        // Product 1 starts as a favourite in the backend's data.
        assertEquals(asList("NB-1001"), grid(f));
        // From here requests fail, so removing product 1 in the list and adding product 2 in the
        // grid stay local.
        ApiServer.RELEASE_HOST = TestEnv.closedHost();
        click(row(f, 0).findViewById(R.id.iv_fav));
        click(row(pa, 0).findViewById(R.id.iv_fav));
        settle();
        ApiServer.RELEASE_HOST = server.url();
        // The server still holds the state from before both changes.
        assertNotNull(serverRow("favs", "item_id", "1"));
        assertNull(serverRow("favs", "item_id", "2"));

        // A new catalogue sends the held changes once the host points at the server again.
        Robolectric.buildActivity(ProductActivity.class).setup();
        settle();
        assertNull(serverRow("favs", "item_id", "1"));
        assertNotNull(serverRow("favs", "item_id", "2"));
    }

    @Test
    public void refusedFavouriteChangesNothingInTheDetail() {
        ProductActivity pa = catalogue();
        click(row(pa, 3));
        ProductDetailActivity d = next(pa, ProductDetailActivity.class);
        settle();
        // the session ran out on the server
        AppApplication.getInstance().getSpUtils().putString(LoginManager.SP_CODE_USER_TOKEN, "expired");
        click(d, R.id.iv_fav);
        settle();
        // The refused request leaves the icon, the local flag and the server row unchanged.
        assertEquals(R.mipmap.icon_fav_select, icon(d.findViewById(R.id.iv_fav)));
        assertEquals("1", isFav(1));
        assertNotNull(serverRow("favs", "item_id", "1"));

        // the grid's request shows the refusal and asks for a new login
        click(row(pa, 3).findViewById(R.id.iv_fav));
        settle();
        assertTrue(toast().contains("登录已过期，请重新登录"));
        started(pa, LoginActivity.class);
        assertNotNull(serverRow("favs", "item_id", "1"));
    }
}
