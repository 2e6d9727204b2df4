package com.seldarel.nabel.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.view.WheelView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.mine.MineActivity;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import backend.BackendServer;

/** What the MineActivity tests share: the backend replacement with 王敏 logged in, and screen steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class MineScreens {
    private BackendServer server;

    @Before
    public void setUp() {
        // Every test starts its own backend and logs in before any screen opens.
        server = TestEnv.startBackend();
        TestEnv.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen of a MineActivity menu row. */
    static <T extends Activity> T fromMine(int row, Class<T> type) {
        // Builds a new MineActivity each time; row is the position in its menu list.
        return start(type, clickRow(Robolectric.buildActivity(MineActivity.class).setup().get(), R.id.recyclerView, row, 0));
    }

    /** Clicks a row (or a view in it) once the list is laid out; returns the intent it started. */
    static Intent clickRow(Activity activity, int listId, int position, int childId) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolls and idles so the row has a view holder; without it the lookup returns null.
        list.scrollToPosition(position);
        TestEnv.idle(50);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? row : row.findViewById(childId)).performClick();
        // null when the click started no activity.
        return next(activity);
    }

    static void await(BooleanSupplier condition) {
        // Fails the test if the condition is still false after 5000 ms.
        assertTrue(TestEnv.idleUntil(condition, 5000));
    }

    static void press(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static Intent next(Activity a) {
        // Takes the intent off the queue of started activities, so a second call will not return
        // it again.
        return shadowOf(a).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected screen before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the child to finish, then hands its result to the parent that started it. */
    static void back(Activity child, Activity parent, Intent started) {
        // The two activities are built separately, so the result is handed to the parent by hand
        // once the child finishes.
        await(child::isFinishing);
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** One text per row of a list's data. */
    @SuppressWarnings("unchecked")
    static <T> List<String> rows(Activity activity, int listId, Function<T, String> text) {
        RecyclerView list = activity.findViewById(listId);
        // SwipeRecyclerView wraps the adapter, and its getOriginAdapter gives the app's adapter
        // that holds the data.
        RecyclerView.Adapter adapter = list instanceof SwipeRecyclerView ? ((SwipeRecyclerView) list).getOriginAdapter() : list.getAdapter();
        // Reads the adapter's data, not the views, so rows that are off screen count too.
        return ((BaseQuickAdapter<T, ?>) adapter).getData().stream().map(text).collect(Collectors.toList());
    }

    /** Draws the view (decorations note where they drew) and taps it at x, y. */
    static void tap(View view, float x, float y) {
        TestEnv.idle(50);
        // A view with zero width or height cannot be drawn this way, since creating the bitmap
        // throws; the view has to be laid out first.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms apart at the same point make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestEnv.idle(50);
    }

    /** Turns the shown option picker's wheel to index and confirms (the progress HUD is a dialog too). */
    static void pick(int index) {
        TestEnv.idle(50);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            WheelView wheel = find(d.getWindow().getDecorView(), WheelView.class);
            // Skips dialogs that are hidden or have no wheel, such as the progress HUD.
            if (d.isShowing() && wheel != null) {
                wheel.setCurrentItem(index);
                assertTrue(click(d.getWindow().getDecorView(), "确定"));
                return;
            }
        }
        throw new AssertionError("no picker shown");
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        // The loop condition ends at once for views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the shown text (or its nearest clickable parent). */
    static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The texts of the views, joined by spaces. */
    static String text(Activity a, int... ids) {
        // For example, ids for name, sex and phone give "张先生 先生 电话：13900000001".
        return Arrays.stream(ids).mapToObj(id -> ((TextView) a.findViewById(id)).getText().toString()).collect(Collectors.joining(" "));
    }

    static View lastDialog() {
        // The most recently created dialog, whether or not it is still showing.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
