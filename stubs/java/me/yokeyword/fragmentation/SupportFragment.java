// Stand-in for the Fragmentation library's SupportFragment (me.yokeyword.fragmentation): a support
// Fragment that knows its host activity as _mActivity and can start/pop fragments on the stack.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class SupportFragment extends Fragment {

    protected FragmentActivity _mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (FragmentActivity) context;
    }

    /**
     * Shows the fragment above this one, in the same container.
     */
    public void start(SupportFragment toFragment) {
        SupportActivity.FragmentStack.add(getFragmentManager(), getId(), this, toFragment);
    }

    /**
     * Removes the top fragment of the stack.
     */
    public void pop() {
        getFragmentManager().popBackStack();
    }

    /**
     * Back reaches the top fragment first; return true to consume it.
     */
    public boolean onBackPressedSupport() {
        return false;
    }
}
