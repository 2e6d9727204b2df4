/*
 * Adds a new customer or edits an existing one on the same form, choosing the mode from the
 * intent's type extra. onCreate reads the type and an optional serialized CustomerBean, initView
 * binds the views and click listeners, and initData sets the bar title and, in edit mode, fills
 * the form. Saving validates the phone and name, maps the radio buttons to a sex code and calls
 * MineManager's add or edit request. On success the screen shows a toast, sets RESULT_OK and
 * finishes, so the caller can reload.
 */
package com.seldarel.nabel.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.CustomerBean;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.MineManager;
import com.seldarel.nabel.utils.StringUtils;
import com.seldarel.nabel.utils.ToastUtils;

/**
 * 添加或编辑客户
 */
public class CustomerAddActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_bar_title, tv_save;
    private LinearLayout ll_black;
    private EditText mEdtCustomerTel, mEdtCustomerName;
    private RadioGroup mRgpSex;
    private RadioButton mRbtMan, mRbtWoman;

    /**
     * Mode codes carried in the type extra; initData and onClick treat any value other than
     * TYPE_ADD as edit.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_EDIT = 2;
    private int type = TYPE_ADD;
    /**
     * The customer being edited; it is null in add mode or whenever no customer extra was sent.
     */
    private CustomerBean customerBean;

    /**
     * 添加
     *
     * @param activity
     * @param requestCode
     */
    public static void newIntent(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, CustomerAddActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 编辑
     *
     * @param activity
     * @param requestCode
     * @param customerBean
     */
    public static void newIntent(Activity activity, int type, CustomerBean customerBean, int requestCode) {
        Intent intent = new Intent(activity, CustomerAddActivity.class);
        intent.putExtra("type", type);
        // The bean travels as a Serializable extra and is read back with getSerializableExtra in
        // onCreate.
        intent.putExtra("customer", customerBean);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_add);

        // Defaults to TYPE_ADD when the intent has no type extra.
        type = getIntent().getIntExtra("type", TYPE_ADD);
        customerBean = (CustomerBean) getIntent().getSerializableExtra("customer");

        initView();
        initData();
    }

    private void initView() {
        mEdtCustomerTel = findViewById(R.id.edt_customer_tel);
        mEdtCustomerName = findViewById(R.id.edt_customer_name);
        mRgpSex = findViewById(R.id.rgp_sex);
        mRbtMan = findViewById(R.id.rbt_man);
        mRbtMan.setOnClickListener(this);


        mRbtWoman = findViewById(R.id.rbt_woman);
        mRbtWoman.setOnClickListener(this);

        ll_black = findViewById(R.id.ll_black);
        ll_black.setOnClickListener(this);

        tv_bar_title = findViewById(R.id.tv_bar_title);
        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
    }

    private void initData() {
        if (type == TYPE_ADD) {
            tv_bar_title.setText("添加客户");
        } else {
            tv_bar_title.setText("编辑客户信息");
            mEdtCustomerTel.setText(StringUtils.null2Length0(customerBean.getCustomer_tel()));
            mEdtCustomerName.setText(StringUtils.null2Length0(customerBean.getCustomer_name()));
            // Only a sex code of exactly "2" checks the woman button; an empty or null code, or
            // any other value such as "1" or "0", checks the man button.
            if (TextUtils.isEmpty(customerBean.getCustomer_sex()) || !customerBean.getCustomer_sex().equals("2")) {
                mRbtMan.setChecked(true);
            } else {
                mRbtWoman.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_black:
                finish();
                break;
            case R.id.tv_save:
                if (type == TYPE_ADD) {
                    addCustomer();
                } else {
                    editCustomer();
                }
                break;
            default:
                break;
        }
    }

    //添加客户
    private void addCustomer() {
        // The phone is accepted when it has exactly 11 characters, and which characters they are
        // is not checked; 10 or 12 characters stop here with a toast, and no request is sent.
        if (TextUtils.isEmpty(mEdtCustomerTel.getText()) || mEdtCustomerTel.getText().toString().length() != 11) {
            ToastUtils.showToast("请输入正确的手机号码");
            return;
        }
        // The name must be 1 to 16 characters long, so a 17-character name stops here. Neither
        // field is trimmed, so spaces count toward both lengths.
        if (TextUtils.isEmpty(mEdtCustomerName.getText()) || mEdtCustomerName.getText().toString().length() > 16) {
            ToastUtils.showToast("请填写客户姓名,并且不能超过16位");
            return;
        }
        String sex;
        // Sex code sent with the request: "1" when the man button is checked and "2" otherwise,
        // including when neither button is checked.
        if (mRbtMan.isChecked()) {
            sex = "1";
        } else {
            sex = "2";
        }
        // Only onSuccess is overridden, so on failure no result is set and this code does not
        // finish the screen.
        MineManager.getInstance().addCustomer(mEdtCustomerTel.getText().toString(), mEdtCustomerName.getText().toString(), sex, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                CustomerAddActivity.this.showToast("添加成功");
                CustomerAddActivity.this.setResult(RESULT_OK);
                CustomerAddActivity.this.finish();
            }
        });
    }

    //编辑客户
    private void editCustomer() {
        // Edit needs the bean's id, so if no customer extra was sent, saving stops here with a
        // toast.
        if (customerBean == null) {
            ToastUtils.showToast("数据异常");
            return;
        }
        if (TextUtils.isEmpty(mEdtCustomerTel.getText()) || mEdtCustomerTel.getText().toString().length() != 11) {
            ToastUtils.showToast("请填写11位联系方式");
            return;
        }
        if (TextUtils.isEmpty(mEdtCustomerName.getText()) || mEdtCustomerName.getText().toString().length() > 16) {
            ToastUtils.showToast("请填写客户姓名,并且不能超过16位");
            return;
        }
        String sex;
        if (mRbtMan.isChecked()) {
            sex = "1";
        } else {
            sex = "2";
        }
        // Uses the same checks and sex mapping as addCustomer, and also passes customerBean's id
        // to identify the record being edited.
        MineManager.getInstance().editCustomer(customerBean.getId(), mEdtCustomerTel.getText().toString(), mEdtCustomerName.getText().toString(), sex, new DialogCallback<BaseRespone<ListBean<String>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<String>>> response) {
                CustomerAddActivity.this.showToast("修改成功");
                CustomerAddActivity.this.setResult(RESULT_OK);
                CustomerAddActivity.this.finish();
            }
        });
    }
}
