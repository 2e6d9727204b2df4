/*
 * Shows one customer's details and visit list, and reports to the caller whether anything changed.
 * Setup builds the views and the adapter, then requests the customer. The response fills the
 * header and the list. The menu, the phone icon and the row buttons lead to editing, deleting,
 * dialing or the per-visit screens. The isEdit flag is set after a delete or a successful edit.
 * Every exit path goes through finishReset, so the caller gets RESULT_OK only when isEdit is set.
 */
package com.seldarel.nabel.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.adapter.LinearDividerItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.CustomerBean;
import com.seldarel.nabel.bean.CustomerRecodInfo;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.MineManager;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.StringUtils;
import com.seldarel.nabel.utils.ToastUtils;
import com.seldarel.nabel.widget.dialog.CommonDialogBuilder;

public class CustomerDtlActivity extends BaseActivity implements View.OnClickListener {
    public final static String CUSTOMER_ID = "customer_id";
    /**
     * 0x11 equals 17, the same number showMenuDialog passes as the edit request code. So
     * onActivityResult treats a RESULT_OK return from the visit screen and from the edit screen
     * alike: it reloads and marks the screen as changed.
     */
    public final static int RESULT_CODE = 0x11;
    private TextView mTvName, mTvSex;
    private RelativeLayout ll_bar;
    private ImageView mIvMenu;
    private RecyclerView mRecyclerView;
    private BaseViewAdapter<CustomerRecodInfo> mAdapter;
    private CustomerBean customerBean;
    private String customer_id;

    protected CommonDialogBuilder menuDialog;
    private ImageView mIvPhone;
    private TextView mTvTelephone;
    /**
     * Once true it is never cleared; it makes finishReset hand RESULT_OK back to the caller.
     */
    private boolean isEdit = false;


    /**
     * Opened for a result so the caller can refresh its own list when this screen reports a
     * change.
     */
    public static void newIntent(Activity context, String customer_id, int requestCode) {
        Intent intent = new Intent(context, CustomerDtlActivity.class);
        intent.putExtra(CUSTOMER_ID, customer_id);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_dtl);
        // May be null if the caller omitted the extra; getCustomerInfo then sends no request and
        // the screen stays empty.
        customer_id = getIntent().getStringExtra(CUSTOMER_ID);
        changeStatusBarTextColor(false);
        initView();


    }

    private void initView() {
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvSex = (TextView) findViewById(R.id.tv_sex);
        ll_bar = (RelativeLayout) findViewById(R.id.ll_bar);
        mIvMenu = (ImageView) findViewById(R.id.iv_menu);
        mIvPhone = (ImageView) findViewById(R.id.iv_phone);
        mTvTelephone = (TextView) findViewById(R.id.tv_telephone);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 15dp is converted to pixels so the divider keeps the same physical size on every screen
        // density.
        mRecyclerView.addItemDecoration(new LinearDividerItemDecoration(ConvertUtils.convertDIP2PX(mContext, 15), true, true, true));

        ll_bar.setOnClickListener(this);
        initAdapter();

        mIvMenu.setOnClickListener(this);
        mTvName.setOnClickListener(this);
        mTvSex.setOnClickListener(this);
        mIvPhone.setOnClickListener(this);
    }

    private void initAdapter() {
        mAdapter = new BaseViewAdapter<CustomerRecodInfo>(R.layout.item_customer_dtl) {
            @Override
            protected void convert(final BaseViewHolder helper,final CustomerRecodInfo item) {
                helper.setText(R.id.tv_arrive_time, String.format("%s进店", item.getDatetime()));
                helper.setText(R.id.tv_num, String.format("到店人数：%s", item.getNum()));
                // Values of 60 or less show as 1; larger values are divided by 60 and rounded up.
                // For example 61 gives 2, 120 gives 2 and 121 gives 3.
                int time = 0;
                if (item.getTime() <= 60) {
                    time = 1;
                } else {
                    time = (int) Math.ceil(item.getTime() / 60.00);
                }
                helper.setText(R.id.tv_stay_time, String.format("逗留时长：%smin", time));

                TextView tvCustomer = helper.getView(R.id.tv_customer);
                TextView tvRecord = helper.getView(R.id.tv_record);
                tvCustomer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured in convert, so
                        // the row clicked is resolved against the adapter's current data.
                        CustomerRecodInfo infoBean=mAdapter.getItem(helper.getAdapterPosition());
                        CustomerInfoActivity.newIntent(mActivity,customer_id,infoBean.getId(),RESULT_CODE);
                    }
                });

                tvRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the item bound when this row was last converted; each rebind
                        // installs a new listener, so the captured item stays current.
                        BrowseRecordActivity.newIntent(mContext, item.getId());
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        // The request is sent only after the adapter exists, because initData writes into mAdapter
        // when the response arrives.
        mAdapter.setEmptyView(getEmptyView());

        getCustomerInfo();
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
                if (customerBean != null) {
                    // Copies the requested id into the bean, because this same object is handed to
                    // the edit screen from the menu.
                    customerBean.setId(customer_id);
                }
                initData();
            }
        });
    }

    private void initData() {
        if (customerBean == null) {
            return;
        }
        // A null or empty list leaves whatever rows the adapter already shows, so the empty view
        // appears only before the first non-empty load.
        if (customerBean.getList() != null && customerBean.getList().size() > 0) {
            mAdapter.setNewData(customerBean.getList());
        }
        mTvName.setText(StringUtils.null2Length0(customerBean.getCustomer_name()));
        mTvSex.setText(customerBean.getSex());
        mTvTelephone.setText(String.format("电话：%s", customerBean.getCustomer_tel()));
    }

    TextView textView;
    AlertView mCallAlertView;

    /**
     * The AlertView and its TextView are built once and cached in fields. Later calls only replace
     * the text and show the same dialog again.
     */
    private void showCallPhooe(final String phoneNum) {
        String[] exit = {"取消", "呼叫"};
        if (mCallAlertView == null) {
            mCallAlertView = new AlertView(null, null, null, exit, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 1) {
                        // the dialog is reused, so dial the number currently shown
                        callPhone(textView.getText().toString());
                    }
                }
            });

            // This view is added under the alert as an extra view. It holds the number the dialog
            // displays and the one the 呼叫 button dials.
            textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.color.color_313131));
            textView.setTextSize(17);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ConvertUtils.dp2px(48, this));
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            mCallAlertView.addExtView(textView);
        }
        textView.setText(phoneNum);
        mCallAlertView.show();
    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user, so no call permission is needed.
     */
    public void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 显示菜单dialog
     */
    protected void showMenuDialog() {
        // The dialog and its three click handlers are set up only once. Later calls reuse it
        // through showDialog.
        if (menuDialog == null) {
            menuDialog = new CommonDialogBuilder();
            menuDialog.createDialog(this, R.layout.dialog_alert1, 0.9f, 0, android.view.Gravity.BOTTOM);
            menuDialog.setOnClick(R.id.tv_edit, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuDialog.cancle();
                    // Request code 17 is matched in onActivityResult. A RESULT_OK return reloads
                    // the customer and marks the screen as changed.
                    CustomerAddActivity.newIntent(mActivity,CustomerAddActivity.TYPE_EDIT,customerBean,17);


                }
            });
            menuDialog.setOnClick(R.id.tv_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuDialog.cancle();
                    delCustomer();
                }
            });
            menuDialog.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuDialog.cancle();
                }
            });

        } else {
            menuDialog.showDialog();
        }
    }

    private void delCustomer() {
        MineManager.getInstance().delCustomer(customer_id, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response response) {
                ToastUtils.showToast("删除成功");
                // The flag must be set before finishReset so the caller is told the customer was
                // removed.
                isEdit=true;
                finishReset();
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Clicks on the name and sex views reach this switch but match no case, so they do
        // nothing.
        switch (view.getId()) {
            case R.id.ll_bar:
                finishReset();
                break;
            case R.id.iv_menu:
                showMenuDialog();
                break;
            case R.id.iv_phone:
                if (customerBean != null) {
                    showCallPhooe(customerBean.getCustomer_tel());
                }
                break;
        }
    }

    /**
     * If nothing changed, no result is set and the caller receives the platform default.
     */
    private void finishReset()
    {
        if (isEdit) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Changes are tracked through the flag rather than by forwarding the returned data; the
        // customer is fetched again to refresh the screen.
        if (requestCode==17&&resultCode==RESULT_OK)
        {
            isEdit=true;
            getCustomerInfo();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Routing the back key here keeps the result-setting logic in one place with the bar
        // button.
        finishReset();
    }

}
