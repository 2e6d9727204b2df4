/*
 * Shows the user's cases in four tabs on top of FragmentActivity, each tab a CaseManagerFragment
 * filtered by a status string. Activity results are forwarded to whichever tab is current, so a
 * tab that launched another screen can react to what comes back.
 */
package com.seldarel.nabel.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.seldarel.nabel.activity.base.FragmentActivity;
import com.seldarel.nabel.bean.FragmentItem;
import com.seldarel.nabel.fragment.CaseManagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的案例
 */
public class CaseManagerActivity extends FragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected List<FragmentItem> initFragments() {
        List<FragmentItem> list = new ArrayList<>();
        // The all-cases tab uses the empty status, and the other three tabs pass "1", "2" and "3"
        // in the order of their titles: published, under review and rejected.
        list.add(new FragmentItem("全部", CaseManagerFragment.newInstance("")));
        list.add(new FragmentItem("已发布", CaseManagerFragment.newInstance("1")));
        list.add(new FragmentItem("审核中", CaseManagerFragment.newInstance("2")));
        list.add(new FragmentItem("被拒绝", CaseManagerFragment.newInstance("3")));
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the visible tab gets the result; if the adapter has no current fragment, the result
        // is dropped.
        Fragment currentFragment = mPagerAdapter.getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String setBarTitle() {
        return "我的案例";
    }

}
