/*
 * Shows the witness entries returned by getWitnessFavList on the inherited WitnessSearchActivity
 * screen. They come from one unpaged request filtered by the inherited search_text. The first
 * load, a comment change and a deletion all repeat this same fetch and replace the whole adapter
 * list.
 */
package com.seldarel.nabel.activity.witness;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.bean.WitnessBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.WitnessManager;

import java.util.List;

public class MyFavActivity extends WitnessSearchActivity
        implements OnRefreshLoadMoreListener, View.OnClickListener {

    /**
     * Starts the screen directly instead of returning an Intent.
     */
    public static void newIntent(Context context) {
        Intent intent = new Intent(context, MyFavActivity.class);
        context.startActivity(intent);
    }


    /**
     * On success it stops the refresh spinner and replaces the adapter's rows wholesale, never
     * appending, because the request carries no page.
     */
    private void getWitnessFavList() {
        WitnessManager.getInstance().getWitnessFavList(search_text, new DialogCallback<BaseRespone<ListBean<WitnessBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<WitnessBean>>> response) {
                List<WitnessBean> witness_list = response.body().data.getList();
                smart_refresh_layout.finishRefresh();
                adapter.setNewData(witness_list);
            }
        });
    }


    // The favourites list is not paged, so loading more just ends the load.
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        smart_refresh_layout.finishLoadMore();
    }

    @Override
    protected void initData() {
        getWitnessFavList();
    }

    /**
     * The changed comment is ignored; the whole list is fetched again to pick up the change.
     */
    @Override
    protected void refreshComment(WitnessBean.CommentListBean commentListBean) {
        getWitnessFavList();
    }

    @Override
    protected void refreshDelete() {
        // The parent's handling runs before the list is fetched again.
        super.refreshDelete();
        getWitnessFavList();
    }

    @Override
    protected String getTagTitle() {
        return "我的收藏";
    }
}
