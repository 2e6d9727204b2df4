/*
 * Filter groups, where each row shows an attribute name, a fold/unfold icon and a nested
 * three-column grid of its options, visible while the group's checked flag is set. Tapping the bar
 * flips that flag on the model and updates visibility and icon directly, without rebinding.
 * Tapping an option flips the option's checked flag; when that option's is_choice is not "1",
 * every option in the group is cleared first, so at most one stays selected. All selections live
 * in the ProductTypeAttr objects, so callers read them from the data.
 */
package com.seldarel.nabel.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seldarel.nabel.R;
import com.seldarel.nabel.bean.ProductTypeAttr;

import java.util.List;

public class ExpandableRecycleAdapter extends BaseQuickAdapter<ProductTypeAttr, BaseViewHolder> {

    public ExpandableRecycleAdapter() {
        super(R.layout.item_filter_group);
    }

    @Override
    protected void convert(BaseViewHolder holder, final ProductTypeAttr item) {
        holder.setText(R.id.name, item.getAttr_name());
        final ImageView iv_icon = holder.getView(R.id.iv_icon);
        iv_icon.setImageResource(item.isChecked() ? R.mipmap.fold_dark : R.mipmap.unfold_dark);
        final RecyclerView recyclerView = holder.getView(R.id.recyclerView);
        // Each bind builds a new layout manager and inner adapter, filled from item.getSlist().
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
        LinearLayout ll_bar = holder.getView(R.id.ll_bar);
        ll_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored on the model, so the expanded state survives a rebind of the
                // row.
                item.setChecked(!item.isChecked());
                recyclerView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
                iv_icon.setImageResource(item.isChecked() ? R.mipmap.fold_dark : R.mipmap.unfold_dark);
            }
        });
        //添加内部的数据
        final BaseQuickAdapter adapterSattr = new BaseQuickAdapter<ProductTypeAttr.Sattr, BaseViewHolder>(R.layout.item_filter_child) {
            @Override
            protected void convert(BaseViewHolder helper, ProductTypeAttr.Sattr item) {
                TextView tv = helper.getView(R.id.name);
                tv.setText(item.getAttr_name());
                tv.setSelected(item.isChecked());
            }
        };
        recyclerView.setAdapter(adapterSattr);
        adapterSattr.setNewData(item.getSlist());
        adapterSattr.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //判断是多选还是单项
                List<ProductTypeAttr.Sattr> list = adapter.getData();
                //判断是否可多选
                if (!"1".equals(list.get(position).getIs_choice())) {
                    //单项 选择背景
                    requestSelect(list);
                }
                //点击设置选中效果
                list.get(position).setChecked(!list.get(position).isChecked());
                adapterSattr.notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears the checked flag on every option in the list.
     */
    private void requestSelect(List<ProductTypeAttr.Sattr> list) {
        for (ProductTypeAttr.Sattr bean : list) {
            bean.setChecked(false);
        }
    }
}
