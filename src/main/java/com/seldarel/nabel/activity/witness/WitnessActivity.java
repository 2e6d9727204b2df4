/*
 * Shows a paged feed of witness posts in a RecyclerView with pull-to-refresh and load-more, and
 * lets the user favourite, like, comment on, share, delete or report each entry. Requests are sent
 * by WitnessBaseActivity, and this subclass keeps the adapter in step by implementing its refresh
 * hooks. Those hooks either patch the tapped row at select_position in place or reload from page
 * 1. The feed runs as a plain list, a text search (search_text) or a topic list (isTopic with
 * topic_id). page, isTopic and the toolbar-versus-search-bar visibility must change together,
 * because onRefresh and onLoadMore pick the request from isTopic and back press uses the toolbar's
 * visibility to leave search or topic mode.
 */
package com.seldarel.nabel.activity.witness;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.DrawerActivity;
import com.seldarel.nabel.adapter.LinearDividerItemDecoration;
import com.seldarel.nabel.adapter.WitnessAdapter;
import com.seldarel.nabel.bean.WitnessBean;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.SpUtils;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;

import java.util.List;

/**
 * tip: 我要上报列表
 */
public class WitnessActivity extends WitnessBaseActivity implements View.OnClickListener {
    private ImageView ivMenu;
    private LinearLayout ll_search;
    private LinearLayout ll_bar_search;
    private TextView tv_bar_search;
    private LinearLayout ll_black;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smart_refresh_layout;
    private WitnessAdapter adapter;
    private TextView tv_post;
    private TextView tv_myposts;
    private TextView tv_fav;
    private LinearLayout ll_bottom_tag;
    /**
     * When true, refresh and load-more call topicGetWitnessList(topic_id) instead of
     * getWitnessList.
     */
    private boolean isTopic = false;
    /**
     * Kept so that later pages and refreshes request the same topic that was first chosen.
     */
    private String topic_id = "";
    /**
     * Request codes for activities started from this screen; onActivityResult switches on them.
     */
    private static final int CODE_SEARCH = 17;
    private static final int CODE_SEND_POST = 18;

    /**
     * Starts the feed with no extras, so it always opens as the plain list.
     */
    public static void newIntent(Context context) {
        Intent intent = new Intent(context, WitnessActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int initLayoutRes() {
        return R.layout.activity_witness;
    }

    @Override
    public void initView() {
        bindToolbar((Toolbar) findViewById(R.id.toolbar));
        ivMenu = findViewById(R.id.iv_menu);
        ll_search = findViewById(R.id.ll_search);
        smart_refresh_layout = findViewById(R.id.smart_refresh_layout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a 10dp gap, converted to pixels, between feed items.
        recyclerView.addItemDecoration(new LinearDividerItemDecoration(ConvertUtils.convertDIP2PX(this,10)));
        adapter = new WitnessAdapter(this);
        recyclerView.setAdapter(adapter);
        tv_post = findViewById(R.id.tv_post);
        tv_myposts = findViewById(R.id.tv_myposts);
        tv_fav = findViewById(R.id.tv_fav);
        // Registers this activity as the refresh and load-more listener, so the gestures arrive at
        // onRefresh and onLoadMore below.
        initSmartRefreshLayout(smart_refresh_layout);
        ll_bottom_tag = findViewById(R.id.ll_bottom_tag);
        ll_bar_search = findViewById(R.id.ll_bar_search);
        ll_black = findViewById(R.id.ll_black);
        tv_bar_search = findViewById(R.id.tv_bar_search);
        ivMenu.setOnClickListener(new DrawerActivity.MenuOnClickListener());
        ll_search.setOnClickListener(this);
        tv_post.setOnClickListener(this);
        tv_myposts.setOnClickListener(this);
        tv_fav.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        ll_black.setOnClickListener(this);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Every row action needs the network, so offline taps only show a toast and send
                // nothing.
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                WitnessBean bean = (WitnessBean) adapter.getItem(position);
                // These two shared fields are read by the base-class requests and later by the
                // refresh hooks, so they must be set before any action is called. The response
                // handlers patch whichever row select_position names when they return.
                select_witness_id = bean.getId();
                select_position = position;
                switch (view.getId()) {
                    case R.id.ll_fav:
                        witnessFav();
                        break;
                    case R.id.ll_thumb:
                        witnessGiveUp();
                        break;
                    case R.id.ll_comments:
                        showSendDialog();
                        break;
                    case R.id.ll_share:
                        shareWitness(bean);
                        break;
                    case R.id.iv_head_img:
                        TagWitnessActivity.newIntent(mActivity, bean.getUser_id(), bean.getRealname());
                        break;
                    case R.id.iv_menu:
                        // An is_mine of "1" marks the user's own post, so the menu offers delete;
                        // any other value offers report.
                        boolean isMine = "1".equals(bean.getIs_mine());
                        showMenuDialog(isMine);
                        break;
                }
            }
        });
        // A topic tap switches to topic mode: it hides the toolbar and bottom tags, shows the
        // search bar with "#name#", and restarts from page 1 so the topic list replaces the feed.
        adapter.setOnTopicClickListener(new WitnessAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(String id, String name) {
                isTopic = true;
                mToolbar.setVisibility(View.GONE);
                ll_bar_search.setVisibility(View.VISIBLE);
                ll_bottom_tag.setVisibility(View.GONE);
                tv_bar_search.setText("#" + name + "#");
                page = 1;
                topic_id = id;
                topicGetWitnessList(topic_id);
            }
        });
        adapter.setOnCommentClickListener(new WitnessAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(String id) {
                // Opens a dialog whose only action deletes the comment with this id.
                showCommentDialog(id);
            }
        });
        // First load uses page 1 and an empty search_text, which gives the unfiltered feed.
        getWitnessList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                Intent intent = new Intent(this, SearchWitnessActivity.class);
                startActivityForResult(intent, CODE_SEARCH);
                break;
            case R.id.tv_post:
                // After posting, onActivityResult with CODE_SEND_POST reloads the feed from page
                // 1.
                SendPostActivity.newIntent(mActivity, CODE_SEND_POST);
                break;
            case R.id.tv_myposts:
                MyPostActivity.newIntent(this);
                break;
            case R.id.tv_fav:
                MyFavActivity.newIntent(this);
                break;
            case R.id.ll_black:
                // ll_black acts as the back button inside the search bar and leaves search or
                // topic mode through onBackPressedSupport.
                this.onBackPressedSupport();
                break;
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // When offline, the footer spinner is closed at once and page is not advanced.
        if (!SystemUtil.isNetworkConnected(this)) {
            ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
            smart_refresh_layout.finishLoadMore();
            return;
        }
        // page is raised before the request, so refreshWitnessList sees a value above 1 and
        // appends. For example, page 1 becomes 2, and the second page is added below the first.
        page++;
        if (isTopic) {
            topicGetWitnessList(topic_id);
        } else {
            getWitnessList();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (!SystemUtil.isNetworkConnected(this)) {
            ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
            smart_refresh_layout.finishRefresh();
            return;
        }
        // Resetting to page 1 makes refreshWitnessList replace the adapter data instead of
        // appending.
        page = 1;
        if (isTopic) {
            topicGetWitnessList(topic_id);
        } else {
            getWitnessList();
        }
    }

    @Override
    protected void refreshWitnessList(List<WitnessBean> datas) {
        // page picks both the spinner to stop and how the data is used: page 1 replaces the list,
        // and any later page (for example page 3 after two load-mores) is appended.
        if (page == 1) {
            smart_refresh_layout.finishRefresh();
            adapter.setNewData(datas);
        } else {
            smart_refresh_layout.finishLoadMore();
            adapter.addData(datas);
        }
    }

    @Override
    protected void refreshGiveUp(String isGiveUp) {
        // The server returns the new like state, and the count is adjusted locally by one instead
        // of refetched. For example, a count of 4 with "1" becomes 5, and with any other value
        // becomes 3.
        adapter.getItem(select_position).setIs_giveup(isGiveUp);
        int giveup_count = adapter.getItem(select_position).getGiveup_count();
        if ("1".equals(isGiveUp)) {
            giveup_count++;
        } else {
            giveup_count--;
        }
        adapter.getItem(select_position).setGiveup_count(giveup_count);
        adapter.notifyItemChanged(select_position);
    }

    @Override
    protected void refreshWitnessFav(String isFav) {
        // Same local adjustment as likes: "1" adds one favourite and any other value removes one.
        // Then the row is redrawn.
        int count = adapter.getItem(select_position).getFav_count();
        if ("1".equals(isFav)) {
            count++;
        } else {
            count--;
        }
        adapter.getItem(select_position).setFav_count(count);
        adapter.getItem(select_position).setIs_fav(isFav);
        adapter.notifyItemChanged(select_position);
    }

    @Override
    protected void refreshSharePop(int count) {
        // Only the model is updated here, without notifyItemChanged. The new count shows once the
        // row is rebound, for example by notifyDataSetChanged in onResume.
        adapter.getItem(select_position).setShare_count(count);
    }

    /**
     * The built comment is not inserted locally; the whole list is reloaded from page 1 with the
     * search text.
     */
    @Override
    protected void refreshComment(WitnessBean.CommentListBean bean) {
        page = 1;
        getWitnessList();
    }

    @Override
    protected void refreshDelete() {
        // The base hook does nothing. The whole feed is reloaded from page 1 after a post or
        // comment is deleted.
        super.refreshDelete();
        page = 1;
        getWitnessList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored "WeiXin" value is cleared before anything else so the success tip shows only
        // once. Then the share popup is closed and all rows are rebound so the updated share count
        // appears.
        SpUtils spUtils = new SpUtils(AppApplication.getInstance().getApplicationContext());
        String share_type = spUtils.getString("WeiXin", "");
        if (share_type.equals("WeiXin")) {
            spUtils.put("WeiXin", "");
            if (sharePop != null) {
                sharePop.dismiss();
            }
            showTipWindow("分享成功");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_SEARCH:
                // With no result intent, the feed and its mode are left unchanged.
                if (data == null) return;
                mToolbar.setVisibility(View.GONE);
                ll_bar_search.setVisibility(View.VISIBLE);
                ll_bottom_tag.setVisibility(View.GONE);
                // Stored in the base field so that getWitnessList sends it with this request and
                // with every later page.
                search_text = data.getStringExtra("search");
                tv_bar_search.setText(search_text);
                page = 1;
                // An empty or missing topic_id runs a text search; otherwise the topic list is
                // loaded in topic mode, so load-more pages that topic.
                String id = data.getStringExtra("topic_id");
                if (TextUtils.isEmpty(id)) {
                    isTopic = false;
                    getWitnessList();
                } else {
                    isTopic = true;
                    topic_id = id;
                    topicGetWitnessList(topic_id);
                }
                break;
            case CODE_SEND_POST:
                // Reloads from page 1 so a new post appears in the list.
                page = 1;
                getWitnessList();
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // A hidden toolbar means search or topic mode is active. Back then clears search_text and
        // isTopic, resets page and reloads the plain list instead of closing the screen.
        if (mToolbar.getVisibility() == View.GONE) {
            mToolbar.setVisibility(View.VISIBLE);
            ll_bar_search.setVisibility(View.GONE);
            ll_bottom_tag.setVisibility(View.VISIBLE);
            search_text = "";
            isTopic = false;
            page = 1;
            getWitnessList();
        } else {
            super.onBackPressedSupport();
        }
    }
}
