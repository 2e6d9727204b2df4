/*
 * Lists the witness entries returned by getMyWitnessList on the WitnessSearchActivity screen,
 * fetched page by page with the inherited page, limit and search_text. The inherited page field
 * decides whether a response replaces the list or extends it. For that reason the comment and
 * delete refreshes reset page to 1 before fetching.
 */
package com.seldarel.nabel.activity.witness;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.bean.WitnessBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.WitnessManager;

import java.util.List;

public class MyPostActivity extends WitnessSearchActivity
        implements OnRefreshLoadMoreListener, View.OnClickListener {

    public static void newIntent(Context context) {
        Intent intent = new Intent(context, MyPostActivity.class);
        context.startActivity(intent);
    }


    /**
     * page is read when the response arrives, not when the request is sent. With page 1 the rows
     * replace the list and the refresh ends; with page 3 they are appended after the earlier pages
     * and the load-more ends.
     */
    private void getMyWitnessList() {
        WitnessManager.getInstance().getMyWitnessList(
                String.valueOf(page), limit, search_text,
                new DialogCallback<BaseRespone<ListBean<WitnessBean>>>(this) {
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


    @Override
    protected void initData() {
        getMyWitnessList();
    }

    @Override
    protected void refreshComment(WitnessBean.CommentListBean commentListBean) {
        page = 1;
        getMyWitnessList();
    }

    @Override
    protected void refreshDelete() {
        // The parent's handling runs before the list is fetched again from the first page.
        super.refreshDelete();
        page = 1;
        getMyWitnessList();
    }

    @Override
    protected String getTagTitle() {
        return "我的帖子";
    }
}
