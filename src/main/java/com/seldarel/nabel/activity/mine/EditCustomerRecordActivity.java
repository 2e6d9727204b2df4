/*
 * Collects a customer's details for a record being entered and stores them in RecordManager
 * without sending them to a server. onCreate binds the views, and initData then prefills the
 * fields and item rows from RecordManager, so reopening the screen shows the last stored values. A
 * phone lookup through MineManager, skipped when the field is empty or the device has no network,
 * marks the customer as new or existing and may fill in name and sex. Saving validates phone, name
 * and headcount, writes the form into RecordManager and closes.
 */
package com.seldarel.nabel.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.CheckCustomerBean;
import com.seldarel.nabel.bean.ItemArrBean;
import com.seldarel.nabel.bean.ItemAttrsBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.MineManager;
import com.seldarel.nabel.utils.RecordManager;
import com.seldarel.nabel.utils.StringUtils;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;

import java.util.List;

/**
 * 录入客户资料以及之后本地保存
 */
public class EditCustomerRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts the screen without extras; all prefill data comes from RecordManager.
     */
    public static void newIntent(Activity a) {
        Intent intent = new Intent(a, EditCustomerRecordActivity.class);
        a.startActivity(intent);
    }

    public static final String CUSTOMER = "customer";
    public static final String CUSTOMERRECORDBEAN = "CustomerRecordBean";
    public static final String RECORDID = "recordId";


    private EditText mEdtCustomerTel;
    private EditText mEdtCustomerName;
    private RadioButton mRbtMan;
    private RadioButton mRbtWoman;
    private RadioGroup mRgpSex;
    private RecyclerView mRecyclerView;
    private RadioButton mRbtnNewCustomer;
    private RadioButton mRbtnOldCustomer;
    private RadioGroup mRgpCustomerTpye;
    private EditText mEdtNum;
    private BaseViewAdapter<ItemArrBean> mAdapter;
    private TextView tv_bar_title;
    private LinearLayout ll_black;
    private TextView tv_save;
    /**
     * Store obtained in initData; the form reads from it when it opens and writes back to it on
     * save, so its values outlive this screen.
     */
    private RecordManager recordManager;
    private EditText et_remark;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer_record);
        initView();
        initData();
    }

    private void initView() {
        mEdtCustomerTel = (EditText) findViewById(R.id.edt_customer_tel);
        mEdtCustomerName = (EditText) findViewById(R.id.edt_customer_name);
        mRbtMan = (RadioButton) findViewById(R.id.rbt_man);
        mRbtWoman = (RadioButton) findViewById(R.id.rbt_woman);
        mRgpSex = (RadioGroup) findViewById(R.id.rgp_sex);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initAdapter();
        mRbtMan.setOnClickListener(this);
        mRbtWoman.setOnClickListener(this);
        mRgpSex.setOnClickListener(this);
        mRbtnNewCustomer = (RadioButton) findViewById(R.id.rbtn_new_customer);
        // Both customer-type buttons are disabled, so the user cannot tap them and only
        // loadCheckData sets the type.
        mRbtnNewCustomer.setEnabled(false);
        mRbtnNewCustomer.setOnClickListener(this);
        mRbtnOldCustomer = (RadioButton) findViewById(R.id.rbtn_old_customer);
        mRbtnOldCustomer.setOnClickListener(this);
        mRbtnOldCustomer.setEnabled(false);
        mRgpCustomerTpye = (RadioGroup) findViewById(R.id.rgp_customer_tpye);
        mRgpCustomerTpye.setOnClickListener(this);
        mEdtNum = (EditText) findViewById(R.id.edt_num);
        // Leaving the phone field runs the lookup again, so a new number updates the customer type
        // and may overwrite the typed name and sex.
        mEdtCustomerTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Log.e("111", "aaa");
                    check();
                }
            }
        });

        tv_bar_title = (TextView) findViewById(R.id.tv_bar_title);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_remark = (EditText) findViewById(R.id.et_remark);

        tv_bar_title.setText("完善客户资料");
        ll_black.setOnClickListener(this);
        tv_save.setOnClickListener(this);

    }

    private void initAdapter() {
        // Each row shows an item name and its current selection, and tapping the value opens a
        // picker for that row.
        mAdapter = new BaseViewAdapter<ItemArrBean>(R.layout.item_record_item) {
            @Override
            protected void convert(final BaseViewHolder helper, ItemArrBean item) {
                helper.setText(R.id.tv_title, StringUtils.null2Length0(item.getItem_name()));
                helper.setText(R.id.tv_value,StringUtils.null2Length0(item.getSelectName()));
                TextView tv_value = helper.getView(R.id.tv_value);
                tv_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens, so a recycled holder opens
                        // the picker for the row it currently shows.
                        showItemPick(helper.getPosition());
                    }
                });
            }
        };

        mRecyclerView.setAdapter(mAdapter);
    }

    private void initData() {
        recordManager = RecordManager.getInstance();
        // Any field that RecordManager has not set shows as empty text through null2Length0.
        mEdtNum.setText(StringUtils.null2Length0(recordManager.getNum()));
        mEdtCustomerTel.setText(StringUtils.null2Length0(recordManager.getCustomer_tel()));
        mEdtCustomerName.setText(StringUtils.null2Length0(recordManager.getCustomer_name()));
        et_remark.setText(StringUtils.null2Length0(recordManager.getRecord_remark()));


        // The item rows come from RecordManager, and the picker writes its selections into these
        // same row beans.
        mAdapter.setNewData(recordManager.getItem_attr());

        // Only the value "2" checks the woman button; any other value leaves the sex buttons as
        // the layout sets them.
        if (!TextUtils.isEmpty(recordManager.getCustomer_sex()) && recordManager.getCustomer_sex().equals("2")) {
            mRbtWoman.setChecked(true);
        }
        // Runs the lookup once for the prefilled phone, so the customer-type buttons reflect the
        // server's answer.
        check();

    }

    private OptionsPickerView<ItemAttrsBean> pvOptions;

    /**
     * Builds a single-column picker over the tapped row's attribute options and writes the chosen
     * option back into that row. When the row has no attribute list the picker is built but never
     * shown.
     */
    private void showItemPick(final int position) {
        final List<ItemAttrsBean> itemAttrsBeans = mAdapter.getData().get(position).getItem_attrs();
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // options1 indexes the same list that setPicker was given, so the chosen
                        // attribute matches the entry the user saw.
                        ItemAttrsBean itemAttrsBean = itemAttrsBeans.get(options1);
                        setSelctData(position, itemAttrsBean.getId(), itemAttrsBean.getItem_name());


                    }

                }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {

                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                }).setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("请选择")
                .setSubCalSize(15)
                .setTitleSize(18)//标题文字大小
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#FFC1A15E"))
                .setCancelColor(Color.parseColor("#FF999999"))
                .setTitleBgColor(Color.WHITE)
                .setBgColor(Color.WHITE)
                .setContentTextSize(18)
                .setTextColorCenter(Color.parseColor("#FF333333"))
                .setTextColorOut(Color.parseColor("#FF999999"))
                .isCenterLabel(false)
                .setCyclic(false, false, false)
                .setSelectOptions(0, 1, 1)
                .setOutSideCancelable(false)
                .isDialog(false)
                .isRestoreItem(true)
                .build();
        if (itemAttrsBeans != null) {
            pvOptions.setPicker(itemAttrsBeans, null, null);
            pvOptions.show();
        }
    }

    /**
     * Stores the chosen id and name on the row's bean and redraws the list; the row beans
     * themselves are what saveCustomer hands to RecordManager.
     */
    private void setSelctData(int position, String id, String name) {
        mAdapter.getItem(position).setSelectId(id);
        mAdapter.getItem(position).setSelectName(name);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Returns early when the phone is empty or there is no network, so offline the type buttons
     * keep their current state. Otherwise the server's reply goes to loadCheckData.
     */
    private void check() {
        if (TextUtils.isEmpty(mEdtCustomerTel.getText())) {
            return;
        }
        if (!SystemUtil.isNetworkConnected(this)) {
            return;
        }
        MineManager.getInstance().checkCustomer(mEdtCustomerTel.getText().toString(), new DialogCallback<BaseRespone< CheckCustomerBean>>(this) {

            @Override
            public void onSuccess(Response<BaseRespone<CheckCustomerBean>> response) {
                CheckCustomerBean checkCustomerBean = response.body().data;
                loadCheckData(checkCustomerBean);

            }

        });
    }

    /**
     * An is_new of "2" checks the old-customer button and replaces the typed name and sex with the
     * server's. Any other value checks the new-customer button and keeps what the user typed. Only
     * the views change here, and saveCustomer later reads them.
     */
    private void loadCheckData(CheckCustomerBean checkCustomerBean) {
        //判断新老顾客
        if (!TextUtils.isEmpty(checkCustomerBean.getIs_new()) && checkCustomerBean.getIs_new().equals("2")) {
            mRbtnOldCustomer.setChecked(true);
            mEdtCustomerName.setText(StringUtils.null2Length0(checkCustomerBean.getCustomer_name()));
            if (!TextUtils.isEmpty(checkCustomerBean.getCustomer_sex()) && checkCustomerBean.getCustomer_sex().equals("2")) {
                mRbtWoman.setChecked(true);
            } else {
                mRbtMan.setChecked(true);
            }
        } else {
            mRbtnNewCustomer.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only back and save react. The radio buttons and groups also send their clicks here, but
        // they match no case and nothing happens.
        switch (v.getId()) {
            case R.id.ll_black:
                finish();
                break;
            case R.id.tv_save:
                saveCustomer();
                break;

        }
    }


    /**
     * Stops at the first failing check and shows a toast: the phone must be exactly 11 characters,
     * the name must be non-empty and at most 16 characters, and the headcount must be non-empty. A
     * 10-character phone fails the first check, and a 17-character name fails the second.
     */
    private void saveCustomer() {
        if (TextUtils.isEmpty(mEdtCustomerTel.getText()) || mEdtCustomerTel.getText().toString().length() != 11) {
            ToastUtils.showToast("请填写11位联系方式");
            return;
        }

        if (TextUtils.isEmpty(mEdtCustomerName.getText()) || mEdtCustomerName.getText().toString().length() > 16) {
            ToastUtils.showToast("请填写客户姓名,并且不能超过16位");
            return;
        }

        if (TextUtils.isEmpty(mEdtNum.getText())) {
            ToastUtils.showToast("请填写人数");
            return;
        }


        String customer_sex;
        // Sex is "1" only when the man button is checked and "2" otherwise, even when neither
        // button is checked.
        if (mRbtMan.isChecked()) {
            customer_sex = "1";
        } else {
            customer_sex = "2";
        }

        String new_customer_type;
        // The customer type is "2" when the old-customer button that loadCheckData set is checked,
        // otherwise "1".
        if (mRbtnOldCustomer.isChecked()) {
            new_customer_type = "2";
        } else {
            new_customer_type = "1";
        }

        /**保存当前记录**/
        recordManager.setCustomer_tel(mEdtCustomerTel.getText().toString());
        recordManager.setCustomer_name(mEdtCustomerName.getText().toString());
        recordManager.setCustomer_sex(customer_sex);
        recordManager.setNum(mEdtNum.getText().toString());
        recordManager.setIs_new_customer(new_customer_type);
        // The adapter's row list is passed over together with each row's selectId and selectName
        // from the picker.
        recordManager.setItem_attr(mAdapter.getData());
        recordManager.setRecord_remark(et_remark.getText().toString().trim());
        // No network request is made; the success toast and RESULT_OK only mean the values now sit
        // in RecordManager.
        ToastUtils.showToast("客户资料提交成功");
        setResult(RESULT_OK);
        finish();


    }

}
