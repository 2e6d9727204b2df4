// Stand-in for BaseRecyclerViewAdapterHelper's multi-type item (com.chad.library.adapter.base.entity.MultiItemEntity).
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    /** The view type; BaseMultiItemQuickAdapter.addItemType maps it to a layout. */
    int getItemType();
}
