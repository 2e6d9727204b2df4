/*
 * Shows the brand categories as a vertical list of images. When the device is online it fetches
 * the list through BrandManager and saves any non-empty result as JSON in SpUtils under
 * "sp_brand_list". When offline it rebuilds the list from that saved JSON, or shows a no-network
 * toast if nothing was saved. Tapping a row opens BrandListActivity with that category's id and
 * type name, but only while a network is available.
 */
package com.seldarel.nabel.activity.brand;

import android.content.Context;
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
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.adapter.LinearDividerItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.BrandItem;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.BrandManager;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.SpUtils;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;

import java.util.List;

/**
 * 品牌活动activity.
 *
 */
public class BrandActivity extends BaseActivity {

    private LinearLayout ll_black;
    private TextView iv_bar_title;
    private RecyclerView recyclerView;
    /**
     * The adapter is built when the field is initialised, so it exists before onCreate attaches
     * it. Each row binds one image, whose URL comes from ApiManager.createImgURL with the IMG_F
     * argument.
     */
    private BaseQuickAdapter<BrandItem, BaseViewHolder> adapter = new BaseQuickAdapter<BrandItem, BaseViewHolder>(R.layout.item_brand_img) {

        @Override
        protected void convert(BaseViewHolder helper, BrandItem item) {
            ImageView imageView = helper.getView(R.id.iv_item);
            displayImg(ApiManager.createImgURL(item.getImg_path(), ApiManager.IMG_F), imageView);
        }
    };
    private SpUtils spUtils;

    /**
     * Starts this screen with an empty Intent, because the category list is loaded here rather
     * than passed in.
     */
    public static void newIntent (Context context) {
        Intent intent = new Intent(context, BrandActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);

        ll_black = findViewById(R.id.ll_black);
        iv_bar_title = findViewById(R.id.iv_bar_title);
        iv_bar_title.setText("品牌中心");
        ll_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // The divider size is whatever ConvertUtils.convertPX2DIP returns for 5 in this context.
        recyclerView.addItemDecoration(new LinearDividerItemDecoration(ConvertUtils.convertPX2DIP(this, 5)));
        recyclerView.setAdapter(adapter);
        // spUtils must be assigned before initData runs, because both the offline branch and the
        // success callback read or write it.
        spUtils = AppApplication.getInstance().getSpUtils();
        initData();

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Connectivity is checked again on each tap, because the next screen loads its
                // list from the network and keeps no offline copy.
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                BrandItem item = (BrandItem) adapter.getItem(position);

                BrandListActivity.newIntent(mContext, item.getId(), item.getType_name());
            }
        });
    }

    private void initData() {
        // Connectivity decides the branch once, when the screen is created; a later change of
        // network does not reload the list.
        if (SystemUtil.isNetworkConnected(mActivity)) {
            BrandManager.getInstance().getCmsTypeList(new DialogCallback<BaseRespone<ListBean<BrandItem>>>(this) {
                @Override
                public void onSuccess(Response<BaseRespone<ListBean<BrandItem>>> response) {
                    BaseRespone<ListBean<BrandItem>> body = response.body();
                    List<BrandItem> list = body.data.getList();
                    // The adapter is updated before the empty check, so an empty or null list in
                    // the response still replaces whatever rows were shown.
                    adapter.setNewData(list);

                    // A null or empty result is not saved, so the previously stored list remains
                    // available for offline use.
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    spUtils.putString("sp_brand_list", ConvertGson.toJson(list));
                }
            });
        } else {
            // The default is an empty string, so "never saved" and "saved blank" both lead to the
            // toast.
            String toJson = spUtils.getString("sp_brand_list", "");
            if (TextUtils.isEmpty(toJson)) {
                ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
            } else {
                // The anonymous TypeToken carries the generic type List<BrandItem>, so Gson builds
                // BrandItem elements rather than untyped maps.
                List<BrandItem> list = ConvertGson.fromJson(toJson, new TypeToken<List<BrandItem>>(){}.getType());
                adapter.setNewData(list);
            }
        }
    }
}
