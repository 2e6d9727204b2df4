/*
 * Lists the witness entries tied to one tagged user, identified by the tag_user_id extra, on the
 * WitnessSearchActivity screen. Entries are paged by the inherited page, limit and search_text.
 * newIntent supplies the user id and display name, and initData copies them into fields before the
 * first fetch. The stored name becomes the screen title.
 */
package com.seldarel.nabel.activity.witness;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.bean.WitnessBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.WitnessManager;

import java.util.List;

public class TagWitnessActivity extends WitnessSearchActivity
        implements OnRefreshLoadMoreListener, View.OnClickListener {


    /**
     * Read from the Intent once and then kept; it is also sent with every list request.
     */
    private String tag_user_id;
    private String realname;

    public static void newIntent(Context context, String tagUserId, String realname) {
        Intent intent = new Intent(context, TagWitnessActivity.class);
        intent.putExtra("tag_user_id", tagUserId);
        intent.putExtra("realname", realname);
        context.startActivity(intent);
    }

    @Override
    protected String getTagTitle() {
        // Stays null until initData copies the realname extra.
        return realname;
    }

    @Override
    protected void initData() {
        // Extras are read only while the id is still empty, so later calls keep the stored values.
        if (TextUtils.isEmpty(tag_user_id)) {
            tag_user_id = getIntent().getStringExtra("tag_user_id");
            realname = getIntent().getStringExtra("realname");
        }
        getTagWitnessList();
    }

    @Override
    protected void refreshComment(WitnessBean.CommentListBean commentListBean) {
        // Reset to 1 so the list fetched again replaces the current rows.
        page = 1;
        getTagWitnessList();
    }

    @Override
    protected void refreshDelete() {
        super.refreshDelete();
        page = 1;
        getTagWitnessList();
    }


    /**
     * page 1 replaces the rows and ends the refresh. Any other page, such as 2, appends after the
     * current rows and ends the load-more. page is read when the reply arrives, not when the
     * request is sent.
     */
    private void getTagWitnessList() {
        WitnessManager.getInstance().getTagWitnessList(
                String.valueOf(page), limit, search_text,
                tag_user_id, new DialogCallback<BaseRespone<ListBean<WitnessBean>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseRespone<ListBean<WitnessBean>>> response) {
                        List<WitnessBean> witness_list = response.body().data.getList();
                        if (page == 1) {
                            smart_refresh_layout.finishRefresh();
                            adapter.setNewData(witness_list);
                        } else {
                            smart_refresh_layout.finishLoadMore();
                            adapter.addData(witness_list);
                        }
                    }
                });
    }
}
