package com.seldarel.nabel.witness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.home.MainActivity;
import com.seldarel.nabel.activity.witness.WitnessActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Steps the witness tests share: the feed opened from the drawer, its rows, drags and toasts. */
final class Feed {

    private Feed() {
    }

    /** The drawer's witness entry, clicked on the home screen, opens the feed. */
    static WitnessActivity open() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_witness).performClick();
        WitnessActivity feed = start(main, WitnessActivity.class);
        TestEnv.idleUntil(() -> count(feed) > 0, 10000);
        return feed;
    }

    /** Builds the activity the given one started last, checking its class. */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    static int count(Activity a) {
        RecyclerView.Adapter<?> adapter = list(a).getAdapter();
        if (adapter instanceof BaseQuickAdapter) return ((BaseQuickAdapter<?, ?>) adapter).getData().size();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The row view of an adapter position, scrolled into view. */
    static View row(Activity a, int position) {
        RecyclerView rv = list(a);
        rv.scrollToPosition(position);
        TestEnv.idle(50);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }

    static List<String> texts(View v) {
        return TestEnv.texts(v);
    }

    /** A finger drag by dy pixels on the refresh layout (down refreshes, up loads more). */
    static void drag(Activity a, float dy) {
        View layout = a.findViewById(R.id.smart_refresh_layout);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Runs the main looper with its clock moved on (closing animations, delayed posts). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean waitToast(String text) {
        return TestEnv.idleUntil(() -> text.equals(toast()), 10000);
    }
}
