/*
 * Shows a searchable, drill-down list of members and groups fetched through MineManager. onCreate
 * requests the full unfiltered list, which is kept in allList and used for drilling into groups;
 * each later request, made as the user types, replaces the visible list with its results, groups
 * ahead of members. Tapping a group pushes the current page onto oldList and shows the entries
 * whose parent level id matches that group's level id, while tapping a member opens its info
 * screen. Back pops oldList one page at a time before leaving the screen, and typing a new search
 * drops that history.
 */
package com.seldarel.nabel.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

public class MemberSearchActivity extends BaseActivity {
    private EditText et_search;
    private ImageView iv_delete;
    private TextView tv_cancel;
    private RecyclerView recycler_view;

    /**
     * Stack of pages shown before each drill-down; the last element is the most recent and is the
     * one restored by back.
     */
    private List<List<MemberBean>> oldList = new ArrayList<>();
    /**
     * Null until the first response arrives; from then on it holds the unfiltered list that
     * getLowerData searches.
     */
    private List<MemberBean> allList=null;

    /**
     * Starts the screen with no extras; all state is built in onCreate.
     */
    public static void newIntent(Context context) {
        Intent intent = new Intent(context, MemberSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_search);
        et_search = findViewById(R.id.et_search);
        iv_delete = findViewById(R.id.iv_delete);
        tv_cancel = findViewById(R.id.tv_cancel);
        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration deDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        deDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_divier_gray));
        recycler_view.addItemDecoration(deDecoration);
        // mAdapter is a field initializer, so it already exists when this runs during onCreate.
        recycler_view.setAdapter(mAdapter);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String search = editable.toString();
                if (TextUtils.isEmpty(search)) {
                    // Clearing the text empties the list rather than showing all members.
                    mAdapter.setNewData(null);
                } else {
                    getMemberList(search);
                    // A new search starts again from the top, so the drill-down history is dropped
                    // and back then leaves the screen.
                    oldList.clear();
                }
            }
        });
        tv_cancel.setOnClickListener(new OnBackClickListener());
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                MemberBean memberBean = (MemberBean) adapter.getItem(i);
                // Type 1 marks a group, matching the group row layout in mAdapter.
                if (memberBean.getTypes() == 1) {
                    // The page is saved as it is currently displayed, before the text is cleared.
                    oldList.add(mAdapter.getData());
                    // Clearing the text runs the watcher, which sets null data, so the lower level
                    // has to be set after this line or it would be wiped.
                    et_search.setText("");
                    mAdapter.setNewData(getLowerData(memberBean.getLevel_id()));
                } else {
                    MemberInfoActivity.newIntent(mActivity, memberBean.getId());
                }
            }
        });

        // With allList still null, this response is only stored, so nothing is listed until the
        // user types.
        getMemberList("");
    }

    protected void getMemberList(String search) {
        MineManager.getInstance().getMemberList(search, new DialogCallback<BaseRespone<MemberList>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<MemberList>> response) {
                // On the first response the list is only stored, not displayed. Later responses
                // are sorted into groups first and then members in dest, which the adapter shows.
                List<MemberBean> list =  response.body().data.getList();
                if (allList==null){
                    allList=list;
                }else {
                    // Each entry goes to one of two buckets and the buckets are joined, so within
                    // each bucket the server order is kept; e.g. [M1, G1, M2, G2] becomes [G1, G2,
                    // M1, M2].
                    List<MemberBean> gruop = new ArrayList<>();
                    List<MemberBean> child = new ArrayList<>();
                    List<MemberBean> dest = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        MemberBean dto = list.get(i);

                        if (dto.getTypes() == 1) {
                            gruop.add(dto);
                        }else {
                            child.add(dto);
                        }

                    }
                    if (!gruop.isEmpty()){
                        dest.addAll(gruop);
                    }
                    if (!child.isEmpty()){
                        dest.addAll(child);
                    }

                    mAdapter.setNewData(dest);
                }
            }
        });
    }
    /**
     * Picks from allList the entries whose parent level id equals pId, groups first and then
     * members, each in allList order; e.g. with pId "5" and allList [A group p5, B member p5, C
     * group p5, D member p7] the result is [A, C, B]. allList must be loaded and pId must not be
     * null, since equals is called on it; no match gives an empty list.
     */
    private List<MemberBean> getLowerData(String pId){
        List<MemberBean> gruop = new ArrayList<>();
        List<MemberBean> child = new ArrayList<>();
        List<MemberBean> dest = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            MemberBean dto = allList.get(i);
            if (pId.equals(dto.getPlevel_id())){
                if (dto.getTypes() == 1) {
                    gruop.add(dto);
                }else {
                    child.add(dto);
                }
            }
        }
        if (!gruop.isEmpty()){
            dest.addAll(gruop);
        }
        if (!child.isEmpty()){
            dest.addAll(child);
        }
        return dest;
    }
    @Override
    public void onBackPressedSupport() {


        // With no saved pages the normal back behaviour runs; otherwise the latest page is shown
        // again and removed from the stack.
        if (oldList.isEmpty()){
            super.onBackPressedSupport();
        }else {
            mAdapter.setNewData(oldList.get(oldList.size()-1));
            oldList.remove(oldList.size()-1);
        }
    }
    /**
     * Groups and members share one item layout, and the two branches switch which half is visible.
     */
    BaseViewAdapter<MemberBean> mAdapter = new BaseViewAdapter<MemberBean>(R.layout.item_member) {
        @Override
        protected void convert(BaseViewHolder helper, MemberBean data) {
            LinearLayout ll_group = helper.getView(R.id.ll_group);
            LinearLayout ll_child = helper.getView(R.id.ll_child);
            // Both halves are set in each branch because row views are recycled and may still
            // carry the other type's visibility.
            if (data.getTypes() == 1) {
                ll_group.setVisibility(View.VISIBLE);
                ll_child.setVisibility(View.GONE);
                helper.setText(R.id.tv_group_name, data.getName());
            } else {
                ll_group.setVisibility(View.GONE);
                ll_child.setVisibility(View.VISIBLE);
                ImageView imageView = helper.getView(R.id.iv_child_head);
                helper.setText(R.id.tv_child_name, data.getName());
                helper.setText(R.id.tv_child_job, data.getJobtitle());

                // Head images use the IMG_T size and the shared round options.
                Glide.with(mActivity).load(ApiManager.createImgURL(data.getHeadimg(), ApiManager.IMG_T)).apply(getHeadImgRoundOptions()).into(imageView);
            }
        }
    };

}
