/*
 * Lets a user edit an existing customer record from the record id, customer and optional record
 * details the launching screen puts in the intent. onCreate binds the views first and then fills
 * them from those extras. Name, phone and sex are locked, while headcount, remark and one picker
 * choice per item row stay editable. A phone lookup through MineManager runs on open and whenever
 * the phone field loses focus; it marks the customer as new or existing and refreshes
 * customerBean. Saving sends the record to the server and returns RESULT_OK once the server
 * reports success.
 */
package com.seldarel.nabel.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.seldarel.nabel.bean.CustomerBean;
import com.seldarel.nabel.bean.CustomerRecordBean;
import com.seldarel.nabel.bean.ItemArrBean;
import com.seldarel.nabel.bean.ItemAttrsBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.MineManager;
import com.seldarel.nabel.utils.StringUtils;
import com.seldarel.nabel.utils.ToastUtils;

import java.util.List;

public class EditCustomerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys shared by newIntent and initData; the value written under each key is read back
     * under the same key.
     */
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
     * Customer read from the intent; when the lookup reports an existing customer, loadCheckData
     * overwrites its name, phone, sex and id, and edit() submits its id.
     */
    private CustomerBean customerBean;
    /**
     * Identifies the record being edited; it is read from the intent and passed unchanged to
     * editCustomerRecord.
     */
    private String recordId;
    private CustomerRecordBean customerRecordBean;
    private EditText et_remark;

    /**
     * Starts the editor for a result, so the caller learns of a successful save through RESULT_OK.
     * Any exception while building or starting the intent is printed and not rethrown.
     */
    public static void newIntent(Activity a, String recordId, CustomerBean customerBean, CustomerRecordBean customerRecordBean, int requestCode) {
        try {
            Intent intent = new Intent(a, EditCustomerActivity.class);
            intent.putExtra(RECORDID, recordId);
            intent.putExtra(CUSTOMER, customerBean);
            intent.putExtra(CUSTOMERRECORDBEAN, customerRecordBean);
            a.startActivityForResult(intent,requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer_record);
        // initView has to run before initData, because initData writes into the views and the
        // adapter that initView creates.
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
        // Losing focus on the phone field runs the lookup again, so a changed number re-decides
        // whether the customer is new or existing.
        mEdtCustomerTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    check();
                }
            }
        });

        tv_bar_title = (TextView) findViewById(R.id.tv_bar_title);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_remark = (EditText) findViewById(R.id.et_remark);


        tv_bar_title.setText("编辑客户资料");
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
        //接口判断新老顾客
        customerBean = (CustomerBean) getIntent().getSerializableExtra(CUSTOMER);
        customerRecordBean = (CustomerRecordBean) getIntent().getSerializableExtra(CUSTOMERRECORDBEAN);
        recordId = getIntent().getStringExtra(RECORDID);
        // Name, phone, sex and the new-customer button are locked before they are filled, which
        // leaves headcount, remark and item choices editable.
        setEnable(false);
        // customerBean is dereferenced without a null check, so the caller must pass a customer.
        // The record bean is optional: its items, headcount and remark are filled only when it is
        // present.
        mEdtCustomerTel.setText(StringUtils.null2Length0(customerBean.getCustomer_tel()));
        mEdtCustomerName.setText(StringUtils.null2Length0(customerBean.getCustomer_name()));
        if (customerRecordBean != null) {
            mAdapter.setNewData(customerRecordBean.getItem_arr());
            mEdtNum.setText(StringUtils.null2Length0(customerRecordBean.getNum()));
            et_remark.setText(StringUtils.null2Length0(customerRecordBean.getRecord_remark()));
        }

        // Only the value "2" checks the woman button; any other value leaves the sex buttons as
        // the layout sets them.
        if (!TextUtils.isEmpty(customerBean.getCustomer_sex()) && customerBean.getCustomer_sex().equals("2")) {
            mRbtWoman.setChecked(true);
        }
        // Runs the lookup once on open, so the customer-type buttons and customerBean reflect the
        // server's answer for the prefilled phone.
        check();

    }

    /**
     * Sets the customer detail inputs as a group; the old-customer button is not changed here, so
     * it stays disabled from initView.
     */
    public void setEnable(boolean isEnable) {
        mEdtCustomerName.setEnabled(isEnable);
        mEdtCustomerTel.setEnabled(isEnable);
        mRgpSex.setEnabled(isEnable);
        mRbtnNewCustomer.setEnabled(isEnable);
        mRbtMan.setEnabled(isEnable);
        mRbtWoman.setEnabled(isEnable);

    }

    /**
     * A new picker is built on every value tap in showItemPick, and only the latest one is kept
     * here.
     */
    private OptionsPickerView<ItemAttrsBean> pvOptions;

    /**
     * Builds a single-column picker over the tapped row's attribute options and writes the chosen
     * option back into that row. When the row has no attribute list the picker is built but never
     * shown, so the tap has no visible effect.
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
     * Stores the chosen id and name on the row's bean and redraws the list; edit() submits the id,
     * and convert() displays the name.
     */
    private void setSelctData(int position, String id, String name) {
        mAdapter.getItem(position).setSelectId(id);
        mAdapter.getItem(position).setSelectName(name);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Does nothing when the phone field is empty. Otherwise it asks the server about that number
     * and passes the reply to loadCheckData; only the success path is handled here.
     */
    private void check() {
        if (TextUtils.isEmpty(mEdtCustomerTel.getText())) {
            return;
        }
        MineManager.getInstance().checkCustomer(mEdtCustomerTel.getText().toString(), new DialogCallback<BaseRespone<CheckCustomerBean>>(this) {

            @Override
            public void onSuccess(Response<BaseRespone<CheckCustomerBean>> response) {
                CheckCustomerBean customerBean = response.body().data;
                loadCheckData(customerBean);

            }

        });
    }

    /**
     * An is_new of "2" marks an existing customer: the old-customer button is checked, the
     * server's name and sex replace the form's, and customerBean takes the server's id so that
     * edit() submits it. Any other value, empty included, checks the new-customer button and
     * leaves customerBean unchanged.
     */
    private void loadCheckData(CheckCustomerBean checkCustomerBean) {
        //判断新老顾客
        if (!TextUtils.isEmpty(checkCustomerBean.getIs_new()) && checkCustomerBean.getIs_new().equals("2")) {
            mRbtnOldCustomer.setChecked(true);
            mEdtCustomerName.setText(StringUtils.null2Length0(checkCustomerBean.getCustomer_name()));
            // A sex of "2" checks the woman button; every other value, empty included, checks the
            // man button.
            if (!TextUtils.isEmpty(checkCustomerBean.getCustomer_sex()) && checkCustomerBean.getCustomer_sex().equals("2")) {
                mRbtWoman.setChecked(true);
            } else {
                mRbtMan.setChecked(true);
            }
            if (customerBean == null) {
                customerBean = new CustomerBean();
            }
            customerBean.setCustomer_name(checkCustomerBean.getCustomer_name());
            customerBean.setCustomer_tel(mEdtCustomerTel.getText().toString());
            customerBean.setCustomer_sex(checkCustomerBean.getCustomer_sex());
            customerBean.setId(checkCustomerBean.getCustomer_id());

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
                edit();
                break;

        }
    }

    /**
     * Headcount is the only field checked. If it is filled in, the record is sent, and the screen
     * closes only after the server reports success.
     */
    private void edit() {
        String new_customer_type;
        // The customer type comes from the radio state that loadCheckData set: "2" when old is
        // checked, otherwise "1", including when neither button is checked.
        if (mRbtnOldCustomer.isChecked()) {
            new_customer_type = "2";
        } else {
            new_customer_type = "1";
        }

        if (TextUtils.isEmpty(mEdtNum.getText())) {
            ToastUtils.showToast("请填写人数");
            return;
        }

        // Joins the chosen item ids with commas and skips rows with no selection. For example, ids
        // "3", none and "7" give "3,7,", and the trailing comma is then cut to "3,7". With no
        // selections, taps stays an empty string.
        StringBuffer buffer = new StringBuffer();

        for (ItemArrBean itemArrBean : mAdapter.getData()) {
            if (itemArrBean.getSelectId() != null) {
                buffer.append(itemArrBean.getSelectId()).append(",");
            }
        }
        String taps = buffer.toString();
        if (taps.length() > 0)
            taps = taps.substring(0, taps.length() - 1);

        //编辑
        MineManager.getInstance().editCustomerRecord(recordId, mEdtNum.getText().toString().trim(), customerBean.getId(), new_customer_type,taps,et_remark.getText().toString().trim(), new DialogCallback<BaseRespone<String>>(this) {
            // On success the caller, which started this screen for a result, receives RESULT_OK
            // and the screen closes; nothing here closes the screen when the request fails.
            @Override
            public void onSuccess(Response<BaseRespone<String>> response) {
                ToastUtils.showToast("客户资料提交成功");
                setResult(RESULT_OK);
                finish();
            }
        });


    }

}
