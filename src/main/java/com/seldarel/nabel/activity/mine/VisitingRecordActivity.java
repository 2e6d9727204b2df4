/*
 * Shows the user's customer visit records as one list grouped under sticky month headers, with a
 * keyword search and a month filter. onCreate builds the views and requests the data. initData
 * flattens the server's month groups into dataAll, copies them into dataShow for display and
 * rebuilds the month choices in date_list. Tapping a header opens a picker that refilters dataShow
 * from dataAll and rebuilds the header decoration. If a customer was edited from this screen,
 * closing it reports RESULT_OK to the caller.
 */
package com.seldarel.nabel.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gavin.com.library.PowerfulStickyDecoration;
import com.gavin.com.library.listener.OnGroupClickListener;
import com.gavin.com.library.listener.PowerGroupListener;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.VisitingRecordBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.MineManager;
import com.seldarel.nabel.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class VisitingRecordActivity extends BaseActivity implements View.OnClickListener, OnGroupClickListener {

    /**
     * Used as the request code when opening CustomerInfoActivity, and checked again in
     * onActivityResult to decide whether to reload.
     */
    public static final int RESULT_CODE = 0x0D;

    private ImageView iv_back;
    private ImageView iv_search;
    private EditText edt_search;
    private LinearLayout layout_title;
    private LinearLayout layout_search;
    private RecyclerView mRecyclerView;
    private BaseViewAdapter<VisitingRecordBean.RecordBean.MonthsDataBean> mAdapter;
    /**
     * Set once a customer screen opened from this list returns RESULT_OK; finishReset reads it to
     * pass RESULT_OK back to this screen's caller.
     */
    private boolean isEdit = false;
    /**
     * Current keyword; an empty string means no keyword. Every reload reuses it, so a refresh
     * keeps the active search.
     */
    private String search = "";
    private VisitingRecordBean visitingRecordBeans;
    private PowerfulStickyDecoration decoration;
    private PowerGroupListener listener;
    /**
     * Flattened records from every month, each tagged with its month; stays null until a non-empty
     * response arrives. The picker filters from this list.
     */
    private List<VisitingRecordBean.RecordBean.MonthsDataBean> dataAll;
    private List<String> date_list = new ArrayList<>();//时间筛选
    /**
     * The group listener reads this list by adapter position, so it must hold the same items, in
     * the same order, as the adapter shows.
     */
    private List<VisitingRecordBean.RecordBean.MonthsDataBean> dataShow = new ArrayList<>();//要显示的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visiting_record);

        // Index 0 of the picker is always the "all months" choice, even before any data has
        // loaded.
        date_list.add("全部");
        initView();
        getCustomerRecordList(null, search);
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_search = findViewById(R.id.iv_search);
        edt_search = findViewById(R.id.edt_search);
        layout_title = findViewById(R.id.layout_title);
        layout_search = findViewById(R.id.layout_search);

        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recyclerView_month);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        edt_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter runs a search with the typed text and no month. Returning false leaves the
                // key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String s = edt_search.getText().toString();
                    hiddenKeyboard();
                    search = s;
                    getCustomerRecordList(null, search);
                }
                return false;
            }
        });

        // The decoration must exist before it is attached, and the adapter is set only after that.
        initDecoration();
        mRecyclerView.addItemDecoration(decoration);
        initAdapter();
    }

    private void initDecoration() {
        // Header boundaries come from getGroupName: rows next to each other with the same month
        // string share one header, whose view shows that month.
        listener = new PowerGroupListener() {
            @Override
            public String getGroupName(int position) {
                return dataShow.get(position).getMonth();
            }

            @Override
            public View getGroupView(int position) {
                View view = getLayoutInflater().inflate(R.layout.item_visiting_group, null, false);
                TextView tv_data = view.findViewById(R.id.tv_data);
                tv_data.setText(dataShow.get(position).getMonth());
                return view;
            }
        };
        // Header taps go to onClick(int, int), which opens the month picker.
        decoration = PowerfulStickyDecoration.Builder.init(listener)
                .setGroupBackground(getColorRes(R.color.color_EEEEEE))
                .setGroupHeight(ConvertUtils.dp2px(60f, mContext))
                .setOnClickListener(this)
                .build();
    }

    private void initAdapter() {
        mAdapter = new BaseViewAdapter<VisitingRecordBean.RecordBean.MonthsDataBean>(R.layout.item_visiter_record) {
            @Override
            protected void convert(BaseViewHolder helper, final VisitingRecordBean.RecordBean.MonthsDataBean item) {
                helper.setText(R.id.tv_time, String.format("%s进店", item.getDatetime()));
                helper.setText(R.id.tv_name, String.format("%s  %s", item.getCustomer_name(), item.getSexString()));
                helper.setText(R.id.tv_is_new_customer, item.getIsNewCustomer());
                helper.setText(R.id.tv_telephone, String.format("联系方式：%s", item.getCustomer_tel()));
                helper.setText(R.id.tv_num, String.format("到店人数：%s", item.getNum()));
                helper.setText(R.id.tv_stay_time, String.format("逗留时长：%smin", item.getTime()));
                TextView tv_customer = helper.getView(R.id.tv_customer);
                TextView tv_record = helper.getView(R.id.tv_record);
                tv_customer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Started with RESULT_CODE so that onActivityResult can reload the list
                        // after the customer is edited.
                        CustomerInfoActivity.newIntent(mActivity, item.getCustomer_id(),item.getId(), RESULT_CODE);
                    }
                });
                tv_record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowseRecordActivity.newIntent(mActivity, item.getId());
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Every caller here passes a null date; month filtering happens locally in showTimeDialog and
     * never goes through this request.
     */
    private void getCustomerRecordList(String date, String search) {
        MineManager.getInstance().
                getCustomerRecordList(date, search, new DialogCallback<BaseRespone<VisitingRecordBean>>(this) {
                    @Override
                    public void onSuccess(Response response) {
                        // The cast is needed because this onSuccess takes a raw Response.
                        BaseRespone<VisitingRecordBean> body = (BaseRespone<VisitingRecordBean>) response.body();
                        visitingRecordBeans = body.data;
                        initData(visitingRecordBeans);
                    }
                });
    }

    private void initData(VisitingRecordBean visitingRecordBeans) {
        // A missing data object leaves the list, the filters and the month choices as they were.
        if (visitingRecordBeans == null)
            return;
        if (visitingRecordBeans.getList() != null && visitingRecordBeans.getList().size() > 0) {
            // A new dataAll is built on every non-empty load, so an earlier picker filter is
            // dropped and every month is shown again.
            dataAll = new ArrayList<>();
            // 重新加载时重建月份筛选项，避免重复
            date_list.clear();
            date_list.add("全部");
            // Example: months A (2 records) and B (1 record) give date_list = [全部, A, B] and
            // dataAll = [a1, a2, b1], each tagged with its month.
            for (VisitingRecordBean.RecordBean recordBean : visitingRecordBeans.getList()) {
                date_list.add(recordBean.getMonths());
                for (VisitingRecordBean.RecordBean.MonthsDataBean monthsDataBean : recordBean.getMonths_data()) {
                    // This tag is the value that getGroupName and the picker filter compare
                    // against.
                    monthsDataBean.setMonth(recordBean.getMonths());
                    dataAll.add(monthsDataBean);
                }
            }
            dataShow.clear();
            dataShow.addAll(dataAll);
            mAdapter.setNewData(dataShow);
        } else if (visitingRecordBeans.getList() != null && visitingRecordBeans.getList().size() == 0) {
            mAdapter.setNewData(null);
        }

    }

    //  弹窗选择时间
    public void showTimeDialog() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // This local list shadows the field, which is why the field is reached through
                // VisitingRecordActivity.this.
                List<VisitingRecordBean.RecordBean.MonthsDataBean> dataShow = new ArrayList<>();
                // Index 0 is "全部" and restores every record from dataAll.
                if (options1 == 0) {
                    VisitingRecordActivity.this.dataShow.clear();
                    VisitingRecordActivity.this.dataShow.addAll(dataAll);
                } else {
                    for (int i = 0; i < dataAll.size(); i++) {
                        // The picker's index is matched by month string. Picking index 2 (B) in
                        // the example keeps only b1.
                        if (date_list.get(options1).equals(dataAll.get(i).getMonth())) {
                            dataShow.add(dataAll.get(i));
                        }
                    }
                    VisitingRecordActivity.this.dataShow.clear();
                    VisitingRecordActivity.this.dataShow.addAll(dataShow);
                }
                // Detaches the old decoration and attaches a new one from initDecoration, so the
                // headers are drawn again over the filtered dataShow before the adapter refreshes.
                mRecyclerView.removeItemDecoration(decoration);
                initDecoration();
                mRecyclerView.addItemDecoration(decoration);
                mAdapter.notifyDataSetChanged();
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                    }
                })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setSubCalSize(15)//确定和取消文字大小
                .setTitleSize(18)//标题文字大小
                .setTitleColor(0xff000000)//标题文字颜色
                .setSubmitColor(Color.parseColor("#FFC1A15E"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#FF999999"))//取消按钮文字颜色
                .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                .setBgColor(0xFFFFFFFF)//滚轮背景颜色
                .setContentTextSize(18)//滚轮文字大小
                .setTextColorCenter(Color.parseColor("#FF333333"))
                .setTextColorOut(Color.parseColor("#FF999999"))
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setCyclic(false, false, false)//循环与否
                .setSelectOptions(0)  //设置默认选中项
                .setOutSideCancelable(false)//点击外部是否dismiss
                .isDialog(false)//是否显示为对话框样式
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .build();
        pvOptions.setTitleText("");
        // A single column whose choices are date_list; the second and third columns are unused.
        pvOptions.setPicker(date_list, null, null);
        pvOptions.show();
    }

    @Override
    public void onClick(View v) {
        // The back icon goes through the same path as the system back key. The search icon swaps
        // the title bar for the search bar.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressedSupport();
                break;
            case R.id.iv_search:
                layout_search.setVisibility(View.VISIBLE);
                layout_title.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(int groupPosition, int position) {
        showTimeDialog();
    }

    @Override
    public void onBackPressedSupport() {
        // When the search bar is open, back closes it first. The list is fetched again only if a
        // keyword was in use, which clears that keyword.
        if (layout_search.getVisibility() == View.VISIBLE) {
            layout_search.setVisibility(View.GONE);
            layout_title.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(search)) {
                search = "";
                getCustomerRecordList(null, search);
            }
        }else {
            finishReset();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CODE && RESULT_OK == resultCode) {// 客户信息有修改则刷新列表
            getCustomerRecordList(null, search);
            // Marks the change so that closing this screen returns RESULT_OK.
            isEdit = true;
        }
    }


    private void finishReset() {
        // Without an edit, no result is set, so the caller gets the default result.
        if (isEdit){
            setResult(RESULT_OK);
        }
        finish();
    }

}
