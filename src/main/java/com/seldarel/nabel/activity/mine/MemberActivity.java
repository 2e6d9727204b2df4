/*
 * Shows staff as a tree built from a flat server list. Each row has a level_id, a parent plevel_id
 * and a type, where type 1 is a group and any other value is a member. getMemberList stores the
 * whole list in allList and shows only the root rows. Tapping a group pushes the current rows onto
 * oldList and shows that group's children, and tapping a member opens MemberInfoActivity. Back,
 * from the system or from the bar button, pops oldList one level at a time and leaves the screen
 * only when the stack is empty. At every level, groups are listed before members.
 */
package com.seldarel.nabel.activity.mine;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.MemberBean;
import com.seldarel.nabel.bean.MemberList;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.MineManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 员工管理
 */
public class MemberActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_black;
    private TextView iv_bar_title;
    private LinearLayout ll_search;
    private RecyclerView recycler_view;
    /**
     * The full flat list from the last response. getSuperiorData and getLowerData both search it.
     */
    private List<MemberBean> allList;
    /**
     * A stack of the rows shown at earlier levels, newest at the end. Its size is how many group
     * levels deep the view currently is.
     */
    private List<List<MemberBean>> oldList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        iv_bar_title = (TextView) findViewById(R.id.iv_bar_title);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_divier_gray));
        recycler_view.addItemDecoration(itemDecoration);
        recycler_view.setAdapter(mAdapter);
        mAdapter.setEmptyView(getEmptyView());
        iv_bar_title.setText("员工管理");
        ll_black.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MemberBean bean = (MemberBean) adapter.getItem(position);
                // Only type 1 rows drill down. The current rows are saved first so that back can
                // restore them.
                if (bean.getTypes() == 1) {
                    oldList.add(mAdapter.getData());
                    mAdapter.setNewData(getLowerData(bean.getLevel_id()));
                } else {
                    MemberInfoActivity.newIntent(mActivity,bean.getId());
                }
            }
        });
        getMemberList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_black:
                // The bar's back button also goes through onBackPressedSupport, so it climbs one
                // level instead of closing the screen.
                onBackPressedSupport();
                break;

            case R.id.ll_search:
                MemberSearchActivity.newIntent(this);
                break;
        }
    }

    protected void getMemberList() {
        MineManager.getInstance().getMemberList("", new DialogCallback<BaseRespone<MemberList>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<MemberList>> response) {
                MemberList memberList = response.body().data;
                allList = memberList.getList();
                List<MemberBean> group = new ArrayList<>();
                List<MemberBean> child = new ArrayList<>();
                List<MemberBean> finalList = new ArrayList<>();
                // A row is a root when no row in allList has a level_id equal to its plevel_id.
                // Example: group A (level 1, parent 0), group B (level 2, parent 1) and member C
                // (parent 0) give roots A and C, shown as [A, C]. B appears only after tapping A.
                for (int i = 0; i < allList.size(); i++) {
                    MemberBean bean = allList.get(i);
                    List<MemberBean> superior = getSuperiorData(bean.getPlevel_id());
                    if (superior.isEmpty()) {
                        if (bean.getTypes() == 1) {
                            group.add(bean);
                        } else {
                            child.add(bean);
                        }
                    }
                }
                if (!group.isEmpty()) {
                    finalList.addAll(group);
                }
                if (!child.isEmpty()) {
                    finalList.addAll(child);
                }
                mAdapter.setNewData(finalList);
            }
        });
    }


    /**
     * Returns the rows whose level_id equals the given parent id. getMemberList uses only whether
     * the result is empty.
     */
    private List<MemberBean> getSuperiorData(String plevel_id) {
        List<MemberBean> group = new ArrayList<>();
        List<MemberBean> child = new ArrayList<>();
        List<MemberBean> finalList = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            MemberBean bean = allList.get(i);
            String level_id = bean.getLevel_id();
            // plevel_id is the receiver of equals, so a row with a null level_id simply fails to
            // match.
            if (plevel_id.equals(level_id)) {
                if (bean.getTypes() == 1) {
                    group.add(bean);
                } else {
                    child.add(bean);
                }
            }
        }
        // Groups are appended before members, which keeps every level group-first.
        if (!group.isEmpty()) {
            finalList.addAll(group);
        }
        if (!child.isEmpty()) {
            finalList.addAll(child);
        }
        return finalList;
    }

    /**
     * Children of a level: rows whose plevel_id equals level_id, groups first.
     */
    private List<MemberBean> getLowerData(String level_id) {
        List<MemberBean> group = new ArrayList<>();
        List<MemberBean> child = new ArrayList<>();
        List<MemberBean> finalList = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            MemberBean bean = allList.get(i);
            String plevel_id = bean.getPlevel_id();
            // Because level_id is the receiver of equals, a row with a null plevel_id never counts
            // as a child.
            if (level_id.equals(plevel_id)) {
                if (bean.getTypes() == 1) {
                    group.add(bean);
                } else {
                    child.add(bean);
                }
            }
        }
        if (!group.isEmpty()) {
            finalList.addAll(group);
        }
        if (!child.isEmpty()) {
            finalList.addAll(child);
        }
        return finalList;
    }

    @Override
    public void onBackPressedSupport() {
        // With nothing stacked, the normal back handling runs. Otherwise the last saved rows are
        // restored and popped. After going from the root into group A and then group B, the stack
        // holds two lists, so two backs return to the root and a third leaves.
        if (oldList.isEmpty()) {
            super.onBackPressedSupport();
        } else {
            mAdapter.setNewData(oldList.get(oldList.size() - 1));
            oldList.remove(oldList.size() - 1);
        }
    }

    BaseViewAdapter<MemberBean> mAdapter = new BaseViewAdapter<MemberBean>(R.layout.item_member) {
        @Override
        protected void convert(BaseViewHolder helper, MemberBean item) {

            LinearLayout ll_group = helper.getView(R.id.ll_group);
            LinearLayout ll_child = helper.getView(R.id.ll_child);
            // Each bind sets the visibility of both layouts, because a recycled row may have shown
            // the other type. Groups show only a name, and members show a name, a job title and a
            // head image.
            if (item.getTypes() == 1) {
                ll_group.setVisibility(View.VISIBLE);
                ll_child.setVisibility(View.GONE);
                helper.setText(R.id.tv_group_name, item.getName());
            } else {
                ll_group.setVisibility(View.GONE);
                ll_child.setVisibility(View.VISIBLE);
                ImageView iv_child_head = helper.getView(R.id.iv_child_head);
                helper.setText(R.id.tv_child_name, item.getName());
                helper.setText(R.id.tv_child_job, item.getJobtitle());
                Glide.with(mActivity).load(ApiManager.createImgURL(item.getHeadimg(), ApiManager.IMG_T)).apply(getHeadImgRoundOptions()).into(iv_child_head);
            }
        }
    };
}
