/*
 * Generic base over BaseQuickAdapter that passes the row layout and optional initial data to the
 * library; subclasses provide the row binding.
 */
package com.seldarel.nabel.adapter;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseViewAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    public BaseViewAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    public BaseViewAdapter(@LayoutRes int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
