package com.seldarel.nabel.bean;

import android.support.v4.app.Fragment;

/**
 * One page of a ViewPager: the tab title and the fragment shown under it.
 */
public class FragmentItem {
    public String title;
    /**
     * The fragment instance is created up front, before the pager asks for it.
     */
    public Fragment fragment;

    public FragmentItem(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }
}
