/*
 * ViewPager adapter over a list of FragmentItem entries, each holding a fragment and a title.
 * setItems swaps the list and notifies; because getItemPosition answers POSITION_NONE, the pager
 * then rebuilds its pages from the new list. setPrimaryItem records the page being shown so
 * getCurrentFragment can return it.
 */
package com.seldarel.nabel.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.seldarel.nabel.bean.FragmentItem;

import java.util.List;

/**
 * <pre>
 *     desc   : viewpager 的适配器
 * </pre>
 */

public class FragmentAdapter extends FragmentStatePagerAdapter {
    List<FragmentItem> mItems;

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public FragmentAdapter(FragmentManager fm, List<FragmentItem> mItems) {
        super(fm);
        this.mItems = mItems;
    }

    public void setItems(List<FragmentItem> mItems) {
        this.mItems = mItems;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // With no list this returns null, while getCount reports zero pages.
        return mItems == null ? null : mItems.get(position).fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mItems.get(position).title;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // 此时的 object 就是 instantiateItem() 的返回值(引用刷新)
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Set in setPrimaryItem; null until the pager chooses a primary page.
     */
    Fragment currentFragment;

    public Fragment getCurrentFragment() {
        return currentFragment;
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the pager to destroy and recreate every page on
        // notifyDataSetChanged, so fragments from setItems replace the ones shown.
        return POSITION_NONE;
    }
}
