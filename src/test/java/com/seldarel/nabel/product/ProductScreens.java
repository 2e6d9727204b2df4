/*
 * Gives each product test a logged-in session against a backend that is started before the test
 * and stopped after it, plus helpers that act on screens and read their state. click runs the main
 * looper after a tap. settle first waits until OkGo's OkHttp dispatcher has no running or queued
 * call, then runs the looper so the response callbacks land. Reads come from views, the latest
 * toast or popup, the Realm copy of the products and the backend's tables; serverRow settles first
 * so it sees the app's last requests.
 */
package com.seldarel.nabel.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.home.MainActivity;
import com.seldarel.nabel.activity.product.ProductActivity;
import com.seldarel.nabel.bean.ProductBean;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import io.realm.Realm;
import okhttp3.Dispatcher;

/** The product tests' session of the main user against the backend replacement, and taps on the screens. */
abstract class ProductScreens {
    BackendServer server;

    @Before
    public void startBackend() {
        server = TestEnv.startBackend();
        // Each test starts logged in as the main user, whose rows serverRow accepts by user_id.
        TestEnv.login("13800000001", "123456");
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The catalogue as the drawer's "product" entry opens it, after the data sync. */
    ProductActivity catalogue() {
        // The sync must succeed and its calls be answered before the main screen opens, so the
        // catalogue reads synced data.
        assertTrue(TestEnv.sync());
        settle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_product).performClick();
        return next(main, ProductActivity.class);
    }

    /** The screen the last tap on from started, checked for its type. */
    static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // checked only once, and a tap that started nothing fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Builds the activity from the intent the tap produced, so its extras reach it, then runs
        // the looper for whatever it posted while starting.
        T a = Robolectric.buildActivity(type, started(from, type)).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's HTTP calls are answered, then runs their callbacks. */
    static void settle() {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Both running and queued calls are counted, since a queued call has not started yet; the
        // wait gives up and fails after 10000 ms.
        assertTrue(TestEnv.idleUntil(() -> d.runningCallsCount() + d.queuedCallsCount() == 0, 10000));
        idle();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** Taps each shown text under root in turn, on its nearest clickable view. */
    static void tap(View root, String... texts) {
        for (String text : texts) {
            View v = find(root, text);
            // A missing text fails with the texts that were shown, which points to a typo or a
            // hidden view.
            if (v == null) throw new AssertionError(text + " not in " + TestEnv.texts(root));
            while (!v.isClickable()) v = (View) v.getParent();
            click(v);
        }
    }

    private static View find(View v, String text) {
        // Depth-first, over shown views only: a hidden view and its whole subtree are skipped, and
        // the first TextView whose whole text equals the given one wins.
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static List<String> texts(Activity a) {
        return TestEnv.texts(a.getWindow().getDecorView());
    }

    static View popup(Activity a) {
        return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The model numbers of a product grid. */
    static List<String> grid(Activity a) {
        // Only the children laid out now are read, in screen order; children without a tv_name
        // view are skipped.
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    static View row(Activity a, int position) {
        // position is an index among the laid-out children, not an adapter position.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    static int icon(View image) {
        // The shadow records the resource a drawable was made from, so icons are compared by
        // resource id.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static String isFav(int productId) {
        // Each call opens its own Realm instance and closes it after reading; the product must
        // exist or findFirst yields null and the call fails.
        Realm realm = AppApplication.getRealmInstance();
        String fav = realm.where(ProductBean.class).equalTo("id", productId).findFirst().getIs_fav();
        realm.close();
        return fav;
    }

    /** The server's row with field == value (of the main user and a product, where rows say), or null. */
    JsonObject serverRow(String table, String field, String value) {
        settle();
        for (JsonElement e : server.table(table)) {
            JsonObject o = e.getAsJsonObject();
            // user_id must be "1" or absent, and kind "product" or absent, so a favs row with kind
            // "case" or another user's id is passed over.
            if (value.equals(str(o, field)) && str(o, "user_id").matches("1?") && str(o, "kind").matches("(product)?")) return o;
        }
        return null;
    }

    private static String str(JsonObject o, String field) {
        // A missing field reads as the empty string, which both patterns above accept.
        return o.has(field) ? o.get(field).getAsString() : "";
    }
}
