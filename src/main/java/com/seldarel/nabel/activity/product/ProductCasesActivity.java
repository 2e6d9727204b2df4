/*
 * Lists the cases attached to one product as a two-column grid of named covers, reading the
 * product from the local Realm by the id in the launching intent. The adapter is created with the
 * activity, so onCreate can attach it and then fill it from the product's case_list. A tap opens
 * ImageViewActivity for that case. Each cover is shown from local storage when its file exists,
 * otherwise from the server.
 */
package com.seldarel.nabel.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.activity.home.ImageViewActivity;
import com.seldarel.nabel.adapter.GridDividerItemDecoration;
import com.seldarel.nabel.bean.ProductBean;
import com.seldarel.nabel.bean.ProductCaseBean;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.FileUtils;

import io.realm.Realm;

import java.io.File;

/**
 * 案例列表
 */
public class ProductCasesActivity extends BaseActivity {

    private TextView iv_bar_title;
    private LinearLayout ll_black;
    private RecyclerView recyclerView;
    /**
     * Product id taken from the intent extra; it is 0 when the extra is absent.
     */
    private int id;
    private Realm realm;

    public static void newIntent(Context context, int id) {
        Intent intent = new Intent(context, ProductCasesActivity.class);
        intent.putExtra("product_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_cases);
        realm = AppApplication.getRealmInstance();
        id = getIntent().getIntExtra("product_id", 0);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        iv_bar_title = (TextView) findViewById(R.id.iv_bar_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.convertDIP2PX(this, 2)));
        recyclerView.setAdapter(adapter);
        // When no product matches, findFirst returns null and the grid stays empty.
        ProductBean productBean = realm.where(ProductBean.class).equalTo("id", id).findFirst();
        if (productBean != null)
            adapter.setNewData(productBean.getCase_list());
        iv_bar_title.setText("相关案例");
        ll_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProductCaseBean bean = (ProductCaseBean) adapter.getItem(position);
                // The case id is stored as a string and parsed here, so it must be numeric or
                // parseInt throws.
                ImageViewActivity.newIntent(mContext, Integer.parseInt(bean.getId()), bean.getPreview());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The case_list items come from this Realm, so it is closed only when the screen is
        // destroyed.
        realm.close();
        super.onDestroy();
    }

    BaseQuickAdapter<ProductCaseBean, BaseViewHolder> adapter = new BaseQuickAdapter<ProductCaseBean, BaseViewHolder>(R.layout.item_product_case) {
        @Override
        protected void convert(BaseViewHolder helper, ProductCaseBean item) {
            helper.setText(R.id.tv_name, item.getCase_name());
            ImageView iv_cover = helper.getView(R.id.iv_cover);
            // A cover already saved under SDCARD_HIDE_PATH with the preview's name is loaded from
            // disk; otherwise an image URL is built from the preview with IMG_T.
            if (FileUtils.isFileExists(new File(Constants.SDCARD_HIDE_PATH + item.getPreview())))
                displayCacheImgBig(Constants.SDCARD_HIDE_PATH + item.getPreview(), iv_cover);
            else
                displayCacheImgBig(ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_T), iv_cover);
        }
    };
}
