/*
 * Shows a list of ItemBean menu rows in one of two layouts, chosen by the library from each item's
 * type. Only type 1 rows get their icon and name filled in.
 */
package com.seldarel.nabel.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seldarel.nabel.R;
import com.seldarel.nabel.bean.ItemBean;

import java.util.List;

/**
 * 菜单item 适配器
 */
public class ItemAdapter extends BaseMultiItemQuickAdapter<ItemBean, BaseViewHolder> {
    private Context context;

    public ItemAdapter(Context context, List<ItemBean> datas) {
        super(datas);
        this.context = context;
        // Type 2 rows inflate item_mine_white, but convert binds no data into them, so they show
        // the layout exactly as it is.
        addItemType(1, R.layout.item_mine);
        addItemType(2, R.layout.item_mine_white);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemBean item) {

        switch (helper.getItemViewType()) {
            case 1:
                helper.setImageResource(R.id.img, item.getImg());
                helper.setText(R.id.name, item.getName());
                break;

        }
    }

}
