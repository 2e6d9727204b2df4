/*
 * Abstract list screen for posts, where subclasses supply the header title and initData(), which
 * loads the current page. Results arrive in refreshWitnessList, which replaces the list on page 1
 * and appends on later pages. The inherited fields page, search_text, select_position and
 * select_witness_id tie things together: a row's child click records the row before starting a
 * like, favourite, comment or share action, and the matching refresh callback later edits that
 * row. Tapping a topic switches to topic mode, where refresh and load-more call
 * topicGetWitnessList with the stored topic id. Pressing back while the search bar shows closes it
 * and, if a search or topic was active, clears it and reloads through initData().
 */
package com.seldarel.nabel.activity.witness;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.seldarel.nabel.R;
import com.seldarel.nabel.adapter.LinearDividerItemDecoration;
import com.seldarel.nabel.adapter.WitnessAdapter;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.bean.WitnessBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.WitnessManager;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;

import java.util.List;

/**
 * <pre>
 *     desc   :  帖子基础界面
 * </pre>
 */

public abstract class WitnessSearchActivity extends WitnessBaseActivity implements View.OnClickListener {
    protected SmartRefreshLayout smart_refresh_layout;
    protected RecyclerView recyclerView;
    protected WitnessAdapter adapter;
    protected ImageView mIvBack, mIvSearch;
    protected TextView mTvTitle;
    protected LinearLayout mLayoutSearch, mLayoutTitle;
    protected EditText mEdtSearch;
    /**
     * When true, refresh, load-more and a favourite change fetch by topic id instead of calling
     * initData(); it is only cleared when back closes a non-empty search.
     */
    private boolean isTopic = false;
    /**
     * Topic id sent to topicGetWitnessList while isTopic is set; reset to empty when back leaves
     * topic mode.
     */
    private String topic = "";

    /*展示列表*/
    @Override
    protected void refreshWitnessList(List<WitnessBean> list) {
        // Page 1 comes from a refresh, a new search or a topic tap, so the rows are replaced and
        // the refresh header is finished; any higher page is a load-more, so rows are appended and
        // the footer is finished. For example, after two load-mores page is 3 and the result is
        // appended.
        if (page == 1) {
            smart_refresh_layout.finishRefresh();
            adapter.setNewData(list);
        } else {
            smart_refresh_layout.finishLoadMore();
            adapter.addData(list);
        }
    }

    /*点赞*/
    @Override
    protected void refreshGiveUp(String is_giveup) {
        // Edits the row recorded by the last child click in place instead of reloading the list.
        adapter.getItem(select_position).setIs_giveup(is_giveup);
        //点赞数量变化
        int giveup_count = adapter.getItem(select_position).getGiveup_count();
        // "1" means the post is now liked, so the count goes up by one; any other value goes down
        // by one. For example, a count of 5 with "1" becomes 6.
        if ("1".equals(is_giveup)) {
            giveup_count++;
        } else {
            giveup_count--;
        }
        adapter.getItem(select_position).setGiveup_count(giveup_count);
        // Rebinds only this row, so the like icon and the count redraw together.
        adapter.notifyItemChanged(select_position);
    }

    /*收藏刷新*/
    @Override
    protected void refreshWitnessFav(String is_fav) {
        // A favourite change reloads page 1 instead of editing one row: the topic's posts in topic
        // mode, else through initData().
        page = 1;
        if (isTopic) {
            topicGetWitnessList(topic);
        } else {
            initData();
        }
    }

    /*设置分享数量*/
    @Override
    protected void refreshSharePop(int InnerShareCount) {
        // The count passed in replaces the row's share count; it is not added to it.
        adapter.getItem(select_position).setShare_count(InnerShareCount);
        adapter.notifyItemChanged(select_position);
    }

    /*列表加载更多*/
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is raised before the fetch, so the request asks for the next page and
        // refreshWitnessList appends because page is above 1.
        page++;
        //判断是否为话题
        if (isTopic) {
            //获取话题列表
            topicGetWitnessList(topic);
        } else {
            initData();
        }
    }

    /*刷新列表*/
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to page 1 makes refreshWitnessList replace the rows and finish the refresh
        // header.
        page = 1;
        if (isTopic) {
            //获取话题列表
            topicGetWitnessList(topic);
        } else {
            initData();
        }
    }

    @Override
    public int initLayoutRes() {
        return R.layout.activity_my_post;
    }

    @Override
    public void initView() {
        smart_refresh_layout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        initSmartRefreshLayout(smart_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Rows are spaced by a divider of 10 dp, converted to pixels for this screen.
        LinearDividerItemDecoration decoration = new LinearDividerItemDecoration(ConvertUtils.convertDIP2PX(this, 10));
        recyclerView.addItemDecoration(decoration);
        adapter = new WitnessAdapter(this);
        recyclerView.setAdapter(adapter);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvSearch = (ImageView) findViewById(R.id.iv_search);
        mLayoutTitle = (LinearLayout) findViewById(R.id.layout_title);
        mEdtSearch = (EditText) findViewById(R.id.edt_search);
        mLayoutSearch = (LinearLayout) findViewById(R.id.layout_search);
        //搜索事件
        mEdtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key's up event searches, so one press sends one request; returning
                // false lets the EditText handle the key too.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String text = mEdtSearch.getText().toString();
                    //隐藏软键盘
                    hiddenKeyboard();
                    // The typed text goes into search_text and page is reset before initData(), so
                    // the reload starts from the first page with the new text.
                    search_text = text;
                    page = 1;
                    initData();
                }
                return false;
            }
        });
        mIvSearch.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        //加载数据
        initData();
        mTvTitle.setText(getTagTitle());

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // When offline, every child action stops here with a toast, before any row id or
                // position is recorded.
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                //获取当前展示实体类
                WitnessBean witnessBean = (WitnessBean) adapter.getItem(position);
                //赋值所选实体类id,position
                select_witness_id = witnessBean.getId();
                // The position must be stored before the action starts, because refreshGiveUp and
                // refreshSharePop read select_position when the result comes back.
                select_position = position;
                switch (view.getId()) {
                    case R.id.iv_head_img:
                        TagWitnessActivity.newIntent(mActivity, witnessBean.getUser_id(), witnessBean.getRealname());
                        break;
                    case R.id.iv_menu:
                        // The menu variant depends on comparing the header title with a fixed
                        // literal, so isMyPost is true only for a subclass whose getTagTitle
                        // returns exactly that text.
                        boolean isMyPost = "我的帖子".equals(getTagTitle());
                        showMenuDialog(isMyPost);
                        break;
                    case R.id.ll_thumb://点赞
                        witnessGiveUp();
                        break;
                    case R.id.ll_comments:
                        showSendDialog();
                        break;
                    case R.id.ll_share:
                        shareWitness(witnessBean);
                        break;
                    case R.id.ll_fav:
                        witnessFav();
                        break;
                    default:
                        break;
                }
            }
        });

        //监听话题点击entity
        adapter.setOnTopicClickListener(new WitnessAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(String id, String content) {
                //显示搜索框
                mLayoutSearch.setVisibility(View.VISIBLE);
                mLayoutTitle.setVisibility(View.GONE);
                // The topic is shown wrapped in '#' (content "x" shows "#x#") in a disabled field.
                // Because search_text is now non-empty, back will later leave topic mode.
                search_text = "#" + content + "#";
                mEdtSearch.setText(search_text);
                mEdtSearch.setEnabled(false);
                //初始化page,话题标识
                page = 1;
                // Page, flag and id are set before the first fetch, so later refreshes and
                // load-mores keep querying this topic.
                isTopic = true;
                topic = id;
                //获取话题列表
                topicGetWitnessList(topic);
            }
        });

        //监听点评点击entity
        adapter.setOnCommentClickListener(new WitnessAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(String id) {
                showCommentDialog(id);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back icon takes the same path as the system back key, so it closes an open
                // search first.
                onBackPressedSupport();
                break;
            case R.id.iv_search:
                // The search icon only reveals the bar; nothing is fetched until Enter is pressed.
                mLayoutSearch.setVisibility(View.VISIBLE);
                mLayoutTitle.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        //若顶部展示框显示搜索
        if (mLayoutSearch.getVisibility() == View.VISIBLE) {
            //显示标题
            mLayoutSearch.setVisibility(View.GONE);
            mLayoutTitle.setVisibility(View.VISIBLE);
            //重新进行列表数据加载
            if (!TextUtils.isEmpty(search_text)) {
                search_text = "";
                mEdtSearch.setText(search_text);
                mEdtSearch.setEnabled(true);
                isTopic = false;
                topic = "";
                page = 1;
                isTopic = false;
                initData();
            }
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * Text for the header, also compared with a fixed literal to choose the row menu.
     */
    protected abstract String getTagTitle();

    /**
     * Loads the current page for the current search_text; called at creation, on search, on
     * leaving a search, and on refresh or load-more outside topic mode.
     */
    protected abstract void initData();

    /*获取话题的帖子列表*/
    @Override
    protected void topicGetWitnessList(String topic) {
        // The page number is sent as a string together with the inherited limit, and the topic
        // parameter shadows the field of the same name.
        WitnessManager.getInstance().topicGetWitnessList(String.valueOf(page), limit, topic, new DialogCallback<BaseRespone<ListBean<WitnessBean>>>(WitnessSearchActivity.this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<WitnessBean>>> response) {
                // The response's list goes straight to refreshWitnessList, which uses page to
                // choose between replacing and appending.
                ListBean listBean = response.body().data;
                List<WitnessBean> mList = listBean.getList();
                refreshWitnessList(mList);
            }
        });

    }
}
