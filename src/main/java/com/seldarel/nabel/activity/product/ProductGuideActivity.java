/*
 * Shows a paged product-guide questionnaire. On create it fetches the shopping questions from the
 * server and wraps each one in a ProductGuideFragment page inside a view pager. The confirm button
 * appears only on the last page. Confirming collects every page's chosen attribute id into one
 * comma-separated string and opens GuideResultActivity with it, while the cancel icon just closes
 * the screen. initView must run before initData, because the response handler fills the adapter
 * and pager and shows the button that initView sets up.
 */
package com.seldarel.nabel.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.adapter.FragmentAdapter;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.FragmentItem;
import com.seldarel.nabel.bean.GuideShop;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.ProductManager;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;
import com.seldarel.nabel.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ProductGuideActivity(产品导购)
 */

public class ProductGuideActivity extends BaseActivity implements View.OnClickListener {
    private HackyViewPager mVPager;
    private FragmentAdapter mAdapter;
    private Button mBtnOk;
    private ImageView iv_cancel;

    /**
     * Holds the pages built by handleData; startResultAct later reads the fragments from this list
     * to gather the chosen answers.
     */
    private List<FragmentItem> mFragments = new ArrayList<>();

    public static void newIntent(Context mContext) {
        mContext.startActivity(new Intent(mContext, ProductGuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_guide);

        initView();
        initData();
    }

    private void initData() {
        // Only the success path is handled here; the pages are built once the question list
        // arrives.
        ProductManager.getInstance().getShoppingQuestion(new DialogCallback<BaseRespone<ListBean<GuideShop>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<GuideShop>>> response) {
                List<GuideShop> list = response.body().data.getList();
                handleData(list);
            }
        });
    }

    private void handleData(List<GuideShop> list) {
        // A null or empty list leaves the pager with no pages and the confirm button hidden, so
        // the user can only cancel.
        if (list != null && !list.isEmpty()) {
            int index = 1;
            for (GuideShop g : list) {
                // Each question gets its 1-based position and the total count, so the fragment can
                // show "index / size" and hide its tip on the last page.
                g.setIndex(index);
                g.setSize(list.size());
                // Page titles are the 1-based index in two digits: the fifth page is "05", the
                // twelfth "12".
                mFragments.add(new FragmentItem(String.format("%02d", index++), ProductGuideFragment.newInstance(g)));
            }
            mAdapter.setItems(mFragments);
            // Keeps every page alive off screen, so each fragment's answer grid and its checked
            // answer still exist when startResultAct asks for them.
            mVPager.setOffscreenPageLimit(mFragments.size());
            mVPager.setCurrentItem(0);
            if (mFragments.size() == 1) {
                mBtnOk.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {
        mVPager = findViewById(R.id.vPager);
        mAdapter = new FragmentAdapter(getSupportFragmentManager());
        mVPager.setAdapter(mAdapter);
        mVPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The confirm button appears only on the last page; onPageSelected does not fire
                // for the initial page, so handleData shows it for a single question.
                mBtnOk.setVisibility(position == mAdapter.getCount() - 1 ? View.VISIBLE : View.GONE);
            }
        });
        // The page listener above reads mBtnOk, which is only assigned here; this works because
        // the listener runs only after a page is selected, later than this method.
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnOk.setVisibility(View.GONE);
        iv_cancel = findViewById(R.id.iv_cancel);
        mBtnOk.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                startResultAct();
                break;
            case R.id.iv_cancel:
                finish();
                break;
        }
    }

    private void startResultAct() {
        // Stops with a toast when there is no network, before any answers are gathered.
        if (!SystemUtil.isNetworkConnected(mActivity)) {
            ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
            return;
        }
        // Each fragment's getSelected returns "id," or "", so two answered pages join into
        // something like "12,7,", and unanswered pages add nothing.
        StringBuilder str = new StringBuilder();
        for (FragmentItem item : mFragments) {
            if (item.fragment instanceof ProductGuideFragment) {
                str.append(((ProductGuideFragment) item.fragment).getSelected());
            }
        }
        if (TextUtils.isEmpty(str.toString())) {
            ToastUtils.showShortToast("你还未作出任何选择");
            return;
        }
        // Drops the trailing comma, so "12,7," becomes "12,7".
        GuideResultActivity.newIntent(mActivity, str.substring(0, str.length() - 1));
    }
}
