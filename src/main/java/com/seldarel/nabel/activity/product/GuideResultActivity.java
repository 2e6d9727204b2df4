/*
 * Shows the products matched to a guide's attribute string in a two-column grid. newIntent starts
 * it and finishes the calling activity. onCreate reads the attribute string and builds the grid.
 * It then requests matching products through ProductManager, shows the match count in a toast and
 * fills the adapter. Tapping a product opens its detail screen, and the cancel icon closes this
 * screen.
 */
package com.seldarel.nabel.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.adapter.GridDividerItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.bean.ProductFav;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.ProductManager;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.ToastUtils;

import java.util.List;

//导购结果

public class GuideResultActivity extends BaseActivity {


    private RecyclerView recyclerView;
    private BaseQuickAdapter<ProductFav, BaseViewHolder> adapter;
    private ImageView iv_cancel;
    /**
     * The attribute string from the "arg_attr" extra, sent unchanged with the product request. It
     * is null if the screen was started without that extra.
     */
    private String extra;

    public static void newIntent(Activity activity, String attrArr) {
        Intent i = new Intent(activity, GuideResultActivity.class);
        i.putExtra("arg_attr", attrArr);
        activity.startActivity(i);
        // Finishing the caller means that leaving this screen does not go back to it.
        activity.finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_result);

        extra = getIntent().getStringExtra("arg_attr");
        initView();
        initData();
    }


    private void initView() {
        iv_cancel = findViewById(R.id.iv_cancel);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.convertDIP2PX(this,5)));
        // Builds the adapter field before it is set on the RecyclerView.
        getAdapter();
        recyclerView.setAdapter(adapter);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getAdapter() {
        adapter = new BaseQuickAdapter<ProductFav, BaseViewHolder>(R.layout.item_product) {
            @Override
            protected void convert(BaseViewHolder helper, ProductFav item) {

                // Loads the product preview through the small image cache, using an image URL
                // built with ApiManager.IMG_T.
                displayCacheImgSmall(ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_T),helper.getView(R.id.iv_cover));
                helper.setText(R.id.tv_name, item.getModel_number());
                helper.setText(R.id.tv_type, item.getProduct_name());
                // The shared product item layout is reused with its type row and favourite icon
                // hidden.
                helper.setGone(R.id.ll_type, false);
                helper.setGone(R.id.iv_fav, false);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The listener's adapter is the raw type, so the item has to be cast back to
                // ProductFav.
                ProductFav item = (ProductFav) adapter.getItem(position);
                ProductDetailActivity.newIntent(mContext, item.getId());
            }
        });
    }

    private void initData() {
        ProductManager.getInstance().getPushProduct(extra, new DialogCallback<BaseRespone<ListBean<ProductFav>>>(this) {

            @Override
            public void onSuccess(Response<BaseRespone<ListBean<ProductFav>>> response) {
                // For example, 3 matches show "匹配3个结果" and then fill the grid with those 3
                // products.
                List<ProductFav> list = response.body().data.getList();
                ToastUtils.showShortToast("匹配"+list.size()+"个结果");
                adapter.setNewData(list);
            }


        });
    }


}
