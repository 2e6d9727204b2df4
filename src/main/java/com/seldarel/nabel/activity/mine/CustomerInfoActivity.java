/*
 * Shows a single visit record for a customer and opens the editor for it. On startup it reads a
 * cached list of record items from shared preferences. It then sends two independent requests, one
 * for the customer and one for the record, which can finish in either order. When the record
 * arrives, its selected attributes are merged into the cached item list, and that merged list
 * becomes both the rows shown and the record's item_arr. A successful edit reloads everything and
 * makes finishReset return RESULT_OK.
 */
package com.seldarel.nabel.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.adapter.LinearDividerItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.CustomerBean;
import com.seldarel.nabel.bean.CustomerRecordBean;
import com.seldarel.nabel.bean.ItemArrBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.MineManager;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomerInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Serves as the request code for the editor and is checked again in onActivityResult.
     */
    public static final int RESULT_CODE=12;
    private TextView mTvCustomerTel, mTvCustomerName, mTvNum, mTvCustomerType, mTvRemark;
    private RecyclerView mRecyclerView;
    private LinearLayout ll_black;
    private TextView tv_edit;
    private String record_id, customer_id;
    private BaseViewAdapter<ItemArrBean> mAdapter;
    private CustomerBean customerBean;
    private CustomerRecordBean customerRecordBean;
    /**
     * loadData fills this list in place, and the same list also becomes the record's item_arr.
     */
    private List<ItemArrBean> recorItemBeanList = new ArrayList<>();//记录项目列表
    private boolean isEdit=false;
    public static void newIntent(Activity activity, String customer_id, String record_id, int requestCode) {
        Intent intent = new Intent(activity, CustomerInfoActivity.class);
        intent.putExtra("customer_id", customer_id);
        intent.putExtra("record_id", record_id);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_information);
        // Missing extras become whatever null2Length0 returns instead of null, and that value is
        // what gets sent in both requests.
        record_id = StringUtils.null2Length0(getIntent().getStringExtra("record_id"));
        customer_id = StringUtils.null2Length0(getIntent().getStringExtra("customer_id"));
        initView();
        initData();
    }

    private void initView() {
        mTvCustomerTel = (TextView) findViewById(R.id.tv_customer_tel);
        mTvCustomerName = (TextView) findViewById(R.id.tv_customer_name);
        mTvNum = (TextView) findViewById(R.id.tv_num);
        mTvCustomerType = (TextView) findViewById(R.id.tv_customer_type);
        mTvRemark = (TextView) findViewById(R.id.tv_remark);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new LinearDividerItemDecoration(ConvertUtils.convertDIP2PX(mContext, 1)));
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        ll_black.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        // This placeholder is shown until the record response replaces it with the record's own
        // value.
        mTvCustomerType.setText("新客户");

        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new BaseViewAdapter<ItemArrBean>(R.layout.item_record_item1) {
            @Override
            protected void convert(BaseViewHolder helper, ItemArrBean item) {
                helper.setText(R.id.tv_title, StringUtils.null2Length0(item.getItem_name()));
                helper.setText(R.id.tv_value, StringUtils.null2Length0(item.getSelectName()));
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initData() {
        // Each call re-reads the stored list, so selections merged by an earlier load are dropped
        // before the new record is applied. If nothing is stored, the list keeps its current
        // contents, which start out empty.
        String json= AppApplication.getInstance().getSpUtils().getString("sp_record_item","");
        if(!TextUtils.isEmpty(json)){
            recorItemBeanList= ConvertGson.fromJson(json,new TypeToken<List<ItemArrBean>>(){}.getType());
        }

        getCustomerInfo();
        // Both requests are issued back to back without waiting for each other; the edit button
        // checks that both results have arrived.
        getCustomerRecord(record_id);
    }

    private void getCustomerInfo() {
        if (customer_id == null) {
            return;
        }
        MineManager.getInstance().getCustomerInfo(customer_id, new DialogCallback<BaseRespone<CustomerBean>>(this) {
            @Override
            public void onSuccess(Response response) {
                BaseRespone<CustomerBean> respone = (BaseRespone<CustomerBean>) response.body();
                customerBean = respone.data;
                if (customerBean == null) {
                    return;
                }
                customerBean.setId(customer_id);
                mTvCustomerTel.setText(customerBean.getCustomer_tel());
                // Only the exact string "1" maps to 先生; any other value, including null, shows 女生.
                String sex = "1".equals(customerBean.getCustomer_sex()) ? "先生" : "女生";
                mTvCustomerName.setText(String.format("%s  %s", customerBean.getCustomer_name(), sex));
            }
        });
    }

    private void getCustomerRecord(String record_id) {
        MineManager.getInstance().getCustomerRecord(record_id, new DialogCallback<BaseRespone<CustomerRecordBean>>(this) {
            @Override
            public void onSuccess(Response response) {
                BaseRespone<CustomerRecordBean> respone = (BaseRespone<CustomerRecordBean>) response.body();
                customerRecordBean = respone.data;
                mTvRemark.setText(customerRecordBean.getRecord_remark());
                mTvNum.setText(customerRecordBean.getNum());
                mTvCustomerType.setText(customerRecordBean.getIs_new_customer());
                loadData();
            }
        });
    }


    /**
     * For each item in the record, finds the cached item with the same id and copies the record
     * item's first attribute into it as the selection. Record items with no attributes are
     * skipped. For example, a record item with id "3" and attributes [a, b] marks the cached item
     * with id "3" as selecting a. Cached items with no match keep their previous selection.
     */
    private void loadData() {
        if(customerRecordBean.getItem_arr()!=null&&customerRecordBean.getItem_arr().size()>0)
        {
            for(int i=0;i<customerRecordBean.getItem_arr().size();i++)
            {
                for(int j=0;j<recorItemBeanList.size();j++)
                {
                    if(customerRecordBean.getItem_arr().get(i).getId().equals(recorItemBeanList.get(j).getId())&&customerRecordBean.getItem_arr().get(i).getItem_attrs().size()>0)
                    {
                        recorItemBeanList.get(j).setSelectId(customerRecordBean.getItem_arr().get(i).getItem_attrs().get(0).getId());
                        recorItemBeanList.get(j).setSelectName(customerRecordBean.getItem_arr().get(i).getItem_attrs().get(0).getItem_name());
                    }
                }
            }
        }

        // Replacing item_arr with the full cached list means the editor receives every item,
        // including those the record left unselected.
        customerRecordBean.setItem_arr(recorItemBeanList);
        mAdapter.setNewData(recorItemBeanList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_black:
                finishReset();
                break;
            case R.id.tv_edit:
                // Both responses must have arrived, because the editor needs the customer and the
                // merged record together.
                if(customerBean!=null&&customerRecordBean!=null)
                {
                    EditCustomerActivity.newIntent(this,record_id,customerBean,customerRecordBean,RESULT_CODE);
                }
                break;

        }
    }

    private void finishReset()
    {
        // If nothing changed, no result is set, so CustomerDtlActivity does not reload.
        if (isEdit) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==RESULT_CODE&&resultCode==RESULT_OK)
        {
            // Reloads both the customer and the record. The flag makes the return to
            // CustomerDtlActivity carry RESULT_OK, and that screen then fetches its data again.
            initData();
            isEdit=true;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back goes through finishReset, like the back bar, so an edit made here is still
        // reported.
        finishReset();
    }

}
