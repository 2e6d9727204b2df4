/*
 * Shows the customer address book as a letter-grouped list with a side index. onCreate sets up the
 * RecyclerView, a hover header fed from showBeans and the index view, then initAdapter loads the
 * list through MineManager. On each load, every customer gets an uppercase initial taken from the
 * pinyin of its name, or "#", and the matching customers are sorted into showBeans and handed to
 * the adapter. Tapping a row opens the detail screen and the add icon opens CustomerAddActivity,
 * both under CUSTOMERADDCODE, and an OK result from either one reloads the list.
 */
package com.seldarel.nabel.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.adapter.HoverItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.CustomerBean;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.bean.PinyinComparator;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.MineManager;
import com.seldarel.nabel.utils.CharacterParser;
import com.seldarel.nabel.widget.IndexView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录
 */
public class CustomerCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code shared by the add and detail screens; onActivityResult reloads only when this
     * code comes back with RESULT_OK.
     */
    public static final int CUSTOMERADDCODE = 110;
    private LinearLayout ll_black;
    private RecyclerView mRecyclerview;
    private IndexView mIndexView;
    private TextView mShowTextDialog;
    private ImageView iv_add_customer;

    private BaseViewAdapter<CustomerBean> mAdapter;
    /**
     * customerBeans holds the last full list from the server. showBeans is the filtered, sorted
     * subset that the adapter, the hover header and the index lookup all read by position.
     */
    private List<CustomerBean> customerBeans = new ArrayList<>();
    private List<CustomerBean> showBeans = new ArrayList<>();
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_center);
        ll_black = findViewById(R.id.ll_black);
        mRecyclerview = findViewById(R.id.recyclerview);
        mShowTextDialog = findViewById(R.id.show_text_dialog);
        iv_add_customer = findViewById(R.id.iv_add_customer);
        mIndexView = findViewById(R.id.index_view);
        linearLayoutManager = new LinearLayoutManager(CustomerCenterActivity.this);
        mRecyclerview.setLayoutManager(linearLayoutManager);
        // The decoration asks for the sort letter at each position, so showBeans must stay in step
        // with the adapter's data.
        HoverItemDecoration mHoverItemDecoration = new HoverItemDecoration(this, new HoverItemDecoration.BindItemTextCallback() {
            @Override
            public String getItemText(int position) {
                return showBeans.get(position).getSortLetters();
            }
        });
        mRecyclerview.addItemDecoration(mHoverItemDecoration);

        // characterParser must be set before the first load reaches filledData, and creating it
        // here, ahead of initAdapter, keeps that order.
        initIndexView();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        ll_black.setOnClickListener(this);
        iv_add_customer.setOnClickListener(this);

        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new BaseViewAdapter<CustomerBean>(R.layout.item_customer_center) {
            @Override
            protected void convert(BaseViewHolder helper, CustomerBean item) {
                helper.setText(R.id.tv_name, item.getCustomer_name());
                helper.setText(R.id.tv_telephone, item.getCustomer_tel());
                helper.setText(R.id.jobtitle, "" + item.getJobtitle() + " " + item.getRealname());
            }
        };

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CustomerBean customerBean = mAdapter.getItem(position);
                // A null item sends a null id to the detail screen; the request code lets
                // onActivityResult reload after changes made there.
                CustomerDtlActivity.newIntent(mActivity, customerBean == null ? null : customerBean.getId(), CUSTOMERADDCODE);
            }
        });
        mRecyclerview.setAdapter(mAdapter);

        getCustomerList();
    }

    /**
     * 加载数据
     */
    private void getCustomerList() {
        MineManager.getInstance().getCustomerList(new DialogCallback<BaseRespone<ListBean<CustomerBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CustomerBean>>> response) {
                ListBean<CustomerBean> data = response.body().data;

                initData(data);
            }
        });
    }

    private void initData(ListBean<CustomerBean> data) {
        // A response with a null list leaves both the stored data and the adapter as they were.
        if (data.getList() != null) {
            customerBeans = data.getList();
            // An empty filter keeps every customer.
            mAdapter.setNewData(filledData(customerBeans, ""));
        }
    }


    private void initIndexView() {
        mIndexView.setShowTextDialog(mShowTextDialog);
        mIndexView.setOnTouchingLetterChangedListener(new IndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = getPositionForSection(s);
                // -1 means no customer has this letter, so the list does not scroll; otherwise the
                // first row for that letter is scrolled to the top.
                if (position != -1) {
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);
                    linearLayoutManager.setStackFromEnd(false);
                }
            }
        });
    }

    /**
     * 为客户list填充数据
     *
     * @param customerBeans
     * @return
     */
    private List<CustomerBean> filledData(List<CustomerBean> customerBeans, String filter) {
        // showBeans is reused and cleared on each call, so the list the adapter already holds is
        // the same object that gets refilled.
        if (showBeans != null && showBeans.size() > 0) {
            showBeans.clear();
        }

        for (int i = 0; i < customerBeans.size(); i++) {
            // A customer is kept when the filter is empty or is a substring of its phone or its
            // name; for example, the filter "138" keeps the phone 13800138000.
            if (TextUtils.isEmpty(filter) ||
                    (!TextUtils.isEmpty(customerBeans.get(i).getCustomer_tel()) && customerBeans.get(i).getCustomer_tel().contains(filter)) ||
                    (!TextUtils.isEmpty(customerBeans.get(i).getCustomer_name()) && customerBeans.get(i).getCustomer_name().contains(filter))) {
                //汉字转换成拼音
                if (TextUtils.isEmpty(customerBeans.get(i).getCustomer_name())) {
                    customerBeans.get(i).setSortLetters("#");
                } else {
                    String pinyin = characterParser.getSelling(customerBeans.get(i).getCustomer_name());
                    // Takes the first character of the pinyin in uppercase, so a pinyin starting
                    // with "zhang" gives "Z", while a first character outside A–Z, such as a
                    // digit, gives "#".
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        customerBeans.get(i).setSortLetters(sortString.toUpperCase());
                    } else {
                        customerBeans.get(i).setSortLetters("#");
                    }
                }
                showBeans.add(customerBeans.get(i));
            }

        }
        // 根据a-z进行排序
        Collections.sort(showBeans, pinyinComparator);
        // The returned list is showBeans itself, sorted in place by PinyinComparator.
        return showBeans;
    }

    /**
     * 该字母首次出现的位置
     *
     * @param section
     */
    public int getPositionForSection(String section) {
        // Returns the index of the first row in showBeans whose sort letter equals the section, or
        // -1 when no row matches.
        for (int i = 0; i < showBeans.size(); i++) {
            String sortStr = showBeans.get(i).getSortLetters();
            if (sortStr.equals(section)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_black:
                finish();
                break;
            case R.id.iv_add_customer://添加客户
                CustomerAddActivity.newIntent(mActivity, CustomerAddActivity.TYPE_ADD, CUSTOMERADDCODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the whole list from the server when the add or detail screen returns OK under
        // CUSTOMERADDCODE; any other result is ignored.
        if (requestCode == CUSTOMERADDCODE && resultCode == RESULT_OK) {
            getCustomerList();
        }
    }
}
