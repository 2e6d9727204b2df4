// Stand-in for the Fragmentation library's SupportActivity (me.yokeyword.fragmentation): an
// AppCompatActivity that keeps a stack of SupportFragments and routes Back through them.
package me.yokeyword.fragmentation;

import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {

    /**
     * Puts the first fragment of the stack into the container.
     */
    public void loadRootFragment(@IdRes int containerId, SupportFragment toFragment) {
        FragmentStack.add(getSupportFragmentManager(), containerId, null, toFragment);
    }

    /**
     * Shows the fragment above the current top one; Back returns to the previous one.
     */
    public void start(SupportFragment toFragment) {
        SupportFragment top = getTopFragment();
        if (top == null) {
            throw new IllegalStateException("start() needs a root fragment; call loadRootFragment first");
        }
        FragmentStack.add(getSupportFragmentManager(), top.getId(), top, toFragment);
    }

    /**
     * Removes the top fragment of the stack.
     */
    public void pop() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * The fragment on top of the stack, or null when no fragment was loaded.
     */
    public SupportFragment getTopFragment() {
        return FragmentStack.top(getSupportFragmentManager());
    }

    /**
     * Back goes first to the top fragment; if it does not handle it, to onBackPressedSupport.
     */
    @Override
    public void onBackPressed() {
        SupportFragment top = getTopFragment();
        if (top != null && top.onBackPressedSupport()) {
            return;
        }
        onBackPressedSupport();
    }

    /**
     * Pops the stack while more than one fragment is on it, otherwise closes the screen.
     */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /**
     * The fragment stack kept in a FragmentManager's back stack: every entry is named by the tag
     * of the fragment it added.
     */
    static final class FragmentStack {
        private static int sCounter;

        static void add(FragmentManager fm, int containerId, Fragment from, SupportFragment to) {
            String tag = to.getClass().getName() + "#" + (++sCounter);
            // No animation is played here; the library animates start and pop by default.
            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
            if (from != null) {
                ft.hide(from);
            }
            ft.add(containerId, to, tag);
            ft.addToBackStack(tag);
            ft.commit();
        }

        static SupportFragment top(FragmentManager fm) {
            int count = fm.getBackStackEntryCount();
            if (count == 0) {
                return null;
            }
            Fragment f = fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
            return f instanceof SupportFragment ? (SupportFragment) f : null;
        }
    }
}
