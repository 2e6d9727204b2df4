/*
 * Base for list screens that builds its view in code: a full-size SwipeRefreshLayout holding one
 * RecyclerView, with the fragment itself as the refresh listener. Subclasses set up the
 * RecyclerView in initView, which runs inside onCreateView, and load data in onRefresh. onRefresh
 * is called once from onActivityCreated and again on every pull, so anything it uses must already
 * be set up by initView.
 */
package com.seldarel.nabel.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldarel.nabel.activity.base.BaseFragment;

public abstract class ListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRv;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        swipeRefreshLayout = new SwipeRefreshLayout(mContext);
        initSwipeRefreshColors(swipeRefreshLayout);
        swipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mRv = new RecyclerView(mContext);
        swipeRefreshLayout.addView(mRv);
        swipeRefreshLayout.setOnRefreshListener(this);
        // This runs before the view is returned, so a subclass's adapter exists before
        // onActivityCreated triggers the first load.
        initView(mRv);
        return swipeRefreshLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onRefresh();
    }

    protected abstract void initView(RecyclerView mRv);

    /**
     * The base method does nothing; subclasses load their data here and stop the spinner through
     * getSwipeRefreshLayout.
     */
    @Override
    public void onRefresh() {

    }

    public RecyclerView getRv() {
        return mRv;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
}
