/*
 * Checks the navigation drawer of the signed-in screens under Robolectric: which screen each menu
 * entry starts, that the product, case and template entries wait for the data sync, and how the
 * drawer handles open, close and back. Each test runs signed in against a freshly started backend.
 * DrawerLayout only animates as it is drawn, so settle advances the main looper and draws the
 * window frame by frame until the open and closed states can be observed.
 */
package com.seldarel.nabel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.brand.BrandActivity;
import com.seldarel.nabel.activity.cases.CaseActivity;
import com.seldarel.nabel.activity.home.MainActivity;
import com.seldarel.nabel.activity.home.VersionActivity;
import com.seldarel.nabel.activity.mine.MineActivity;
import com.seldarel.nabel.activity.product.ProductActivity;
import com.seldarel.nabel.activity.template.TemplateActivity;
import com.seldarel.nabel.activity.witness.WitnessActivity;
import com.seldarel.nabel.utils.RecordManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** The menu drawer of the signed-in screens (DrawerActivity). */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestEnv.startBackend();
        // Signing in before any screen is built means every activity created in these tests starts
        // with a session.
        TestEnv.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the entry and returns the screen it started, or null. */
    private static Class<?> open(Activity from, int entry) throws Exception {
        from.findViewById(entry).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the intent from the queue, so each call sees only starts
        // made since the last one; null means the click started nothing.
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    /** Runs a second of frames: the drawer slides as the window is drawn, which Robolectric does not do itself. */
    private static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The root must already be laid out, because Bitmap.createBitmap rejects a zero width or
        // height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty 16 ms steps, about 960 ms in all; each step advances the looper clock and then
        // draws, which moves the drawer's slide on.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    @Test
    public void entriesOpenTheirScreensOnceSynced() throws Exception {
        // The sync must succeed first; the last test shows some entries refuse to open before it
        // has run.
        assertTrue(TestEnv.sync());
        MainActivity main = home();
        // The two arrays pair by index: entries[i] must start screens[i], so both must keep the
        // same length and order.
        int[] entries = {R.id.tv_brand, R.id.tv_product, R.id.tv_case, R.id.tv_template, R.id.tv_witness,
                R.id.tv_mine, R.id.iv_versions};
        Class<?>[] screens = {BrandActivity.class, ProductActivity.class, CaseActivity.class,
                TemplateActivity.class, WitnessActivity.class, MineActivity.class, VersionActivity.class};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i], open(main, entries[i]));
        }
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Mine links back to home through its own entry.
        assertEquals(MainActivity.class, open(mine, R.id.tv_home));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.iv_menu).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Tapping the avatar in the open drawer closes the drawer first; the screen start waits
        // until the close has finished.
        main.findViewById(R.id.iv_user_phone).performClick();
        assertNull(shadowOf(main).getNextStartedActivity()); // not before the drawer has closed
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(MineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.iv_menu).performClick();
        settle(main);
        // With the drawer open, back only closes it, and the activity keeps running until a second
        // back.
        main.onBackPressed();
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aBarHiddenWhileTheDrawerWasClosedStaysHidden() {
        assertTrue(TestEnv.sync());
        // Clears any visit left by another test, so the first round runs with the start bar
        // showing.
        RecordManager.getInstance().clear();
        ProductActivity pa = Robolectric.buildActivity(ProductActivity.class).setup().get();
        DrawerLayout drawer = pa.findViewById(R.id.drawer_layout);
        // Round 0 opens and closes the drawer with no visit. Round 1 starts a visit first, so the
        // bar swap happens while the drawer is closed and must survive the next open and close.
        for (int i = 0; i < 2; i++) {
            if (i == 1) { // a visit starts: its running bar takes the start bar's place
                pa.findViewById(R.id.iv_start_record).performClick();
                shadowOf(pa.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_start).performClick();
            }
            drawer.openDrawer(Gravity.START);
            settle(pa);
            drawer.closeDrawer(Gravity.START);
            settle(pa);
        }
        // After both rounds the running bar's text is present and the start bar's text is absent.
        assertTrue(TestEnv.texts(pa.getWindow().getDecorView()).contains("进店记录中"));
        assertFalse(TestEnv.texts(pa.getWindow().getDecorView()).contains("开始记录进店客户"));
        // Cleared again so this visit does not leak into later tests through the singleton.
        RecordManager.getInstance().clear();
    }

    @Test
    public void productCaseAndTemplateWaitForTheSync() throws Exception {
        // No sync has run in this test, so the data entries are expected to refuse.
        MainActivity main = home();
        // null means no screen started; each refusal is paired with its own toast.
        assertNull(open(main, R.id.tv_product));
        assertEquals("产品正在下载", ShadowToast.getTextOfLatestToast());
        assertNull(open(main, R.id.tv_case));
        assertEquals("案例正在下载", ShadowToast.getTextOfLatestToast());
        assertNull(open(main, R.id.tv_template));
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
        // The brand entry does not wait for the sync and opens at once.
        assertEquals(BrandActivity.class, open(main, R.id.tv_brand));
    }
}
