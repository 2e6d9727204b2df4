/*
 * Lists topics by title, one row each. The delete icon is registered as a child click, so the host
 * removes the topic by position.
 */
package com.seldarel.nabel.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.seldarel.nabel.R;
import com.seldarel.nabel.bean.TopicBean;

public class TopicAdapter extends BaseViewAdapter<TopicBean>{

    public TopicAdapter() {
        super(R.layout.item_witness_add_topic);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicBean item) {
        helper.setText(R.id.tv_topic,item.getTitle());
        // Only the delete icon reports clicks, and tapping the title does nothing.
        helper.addOnClickListener(R.id.iv_delete);
    }


}
