/*
 * Lists the user's submitted cases for one review status and lets them act on each. Cases in
 * states 1, 2, 3 or 6 get a revoke link that opens CaseRevocationActivity. Rejected cases (5) get
 * a link that shows the refusal reason in a bottom dialog. The status filter arrives as a fragment
 * argument and is passed to MineManager.getMyCaseList on each pull-to-refresh, and the results
 * replace the adapter data. When the revocation screen returns with CODE_REVOCATION, the list is
 * fetched again whatever the result code.
 */
package com.seldarel.nabel.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.mine.CaseRevocationActivity;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.adapter.LinearDividerItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.CheckCaseBean;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.MineManager;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.StringUtils;
import com.seldarel.nabel.widget.dialog.CommonDialogBuilder;
import com.willy.ratingbar.ScaleRatingBar;

/**
 * 案例管理
 */
public class CaseManagerFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    private BaseViewAdapter<CheckCaseBean> mAdapter;
    /**
     * This is the argument key under which newInstance stores the status filter that onCreate
     * reads back.
     */
    public static final String TYPE = "Type";
    private String type;

    CommonDialogBuilder builder;
    /**
     * This is the request code for the revocation screen, and onActivityResult refreshes only for
     * this code.
     */
    private static final int CODE_REVOCATION = 17;

    public static CaseManagerFragment newInstance(String type) {
        CaseManagerFragment fragment = new CaseManagerFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If no arguments were set, type stays null and is sent as-is to the list request.
            type = getArguments().getString(TYPE);
        }
    }

    @Override
    protected void initView(RecyclerView mView) {
        mAdapter = new BaseViewAdapter<CheckCaseBean>(R.layout.item_case_manager) {
            @Override
            protected void convert(BaseViewHolder helper, CheckCaseBean item) {
                helper.setText(R.id.tv_cases_name, StringUtils.null2Length0(item.getCase_name()));

                ImageView ivPreview = helper.getView(R.id.iv_preview);
                String url = ApiManager.createImgURL(StringUtils.null2Length0(item.getPreview()), ApiManager.IMG_T);
                displayImg(url, ivPreview);

                ScaleRatingBar ratingBar = helper.getView(R.id.srb_score);
                // For filter "3" the stars are cleared to zero, while every other filter shows the
                // case's own star value.
                if ("3".equals(type)) {//星不显示
                    ratingBar.setRating(0);
                }
                else {
                    ratingBar.setRating(item.getStar());
                }

                TextView tvChange = helper.getView(R.id.tv_change);

                {
                    TextView tvStatus = helper.getView(R.id.tv_status);
                    tvStatus.setText(getStatus(item.getIscheck()));

                    // The same status set decides both this label and the click action below, so
                    // the two checks must be changed together. Any other status, such as "4",
                    // shows an empty link whose click does nothing.
                    if (item.getIscheck().equals("1") || item.getIscheck().equals("2") || item.getIscheck().equals("3") || item.getIscheck().equals("6")) {
                        tvChange.setText("撤回");
                    }
                    else if (item.getIscheck().equals("5")) { //拒绝
                        tvChange.setText("查看拒绝理由");
                    }
                    else{
                        tvChange.setText("");
                    }
                }

                // A new listener is set on every bind, replacing the one left on a recycled row,
                // so a click always acts on this row's item.
                tvChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getIscheck().equals("1") || item.getIscheck().equals("2") || item.getIscheck().equals("3") || item.getIscheck().equals("6")) {
                            CaseRevocationActivity.newIntent(getActivity(), item.getId(), CODE_REVOCATION);
                        }
                        else if (item.getIscheck().equals("5")) {
                            showDialog(item.getReason());
                        }
                    }
                });

            }
        };

        mView.setLayoutManager(new LinearLayoutManager(mContext));
        // The spacing between items is 10dp, converted to pixels for the current screen density.
        mView.addItemDecoration(new LinearDividerItemDecoration(ConvertUtils.convertDIP2PX(mContext, 10)));
        mView.setAdapter(mAdapter);
    }

    /**
     * Maps a status code to its display label, and an unknown code yields an empty string.
     */
    private String getStatus(String status){
        String text = "";
        switch (status){
            case "1":
                text = "已通过";
                break;
            case "2":
                text = "待审核";
                break;
            case "3":
                text = "待撤回";
                break;
            case "4":
                text = "撤回成功";
                break;
            case "5":
                text = "审核拒绝";
                break;
            case "6":
                text = "撤回失败";
                break;
        }
        return text;
    }

    private void showDialog(String message) {
        // The dialog is built only once and then reused. Only later calls invoke showDialog, so
        // the first call relies on createDialog alone to display it.
        if (builder == null) {
            builder = new CommonDialogBuilder();
            builder.createDialog(getActivity(), R.layout.dialog_alert, 0.98f, 0, Gravity.BOTTOM);
            builder.setText(R.id.tv_title, "案例未通过审核");
            builder.setOnClick(R.id.btn_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.cancle();
                }
            });
        }
        else {
            builder.showDialog();
        }

        // The note is set after building or re-showing the dialog, so each opening shows the
        // reason of the row that was tapped.
        builder.setText(R.id.tv_note, "拒绝理由:" + "\n" + StringUtils.null2Length0(message));
    }


    @Override
    public void onRefresh() {
        // DialogCallback shows the progress HUD for this request. A non-200 status ends in
        // onError's toast instead of onSuccess.
        MineManager.getInstance().getMyCaseList(type,"", new DialogCallback<BaseRespone<ListBean<CheckCaseBean>>>(getActivity()) {

            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CheckCaseBean>>> response) {
                ListBean<CheckCaseBean> data = response.body().data;

                // setNewData replaces the whole list rather than appending to it, so each refresh
                // shows exactly what the latest request returned.
                mAdapter.setNewData(data.getList());
            }

            @Override
            @SuppressLint("NewApi")
            public void onFinish() {
                // onFinish runs after both success and failure, so the refresh spinner always
                // stops. The super call dismisses the HUD first.
                super.onFinish();
                getSwipeRefreshLayout().setRefreshing(false);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_REVOCATION) {
            onRefresh();
        }
    }
}
