/*
 * Lists the content items of one brand category, identified by the "type_id" and "type_name"
 * extras that newIntent sets. onCreate reads those extras first, titles the screen with the name,
 * and then requests the items through BrandManager.getCmsList with a DialogCallback. The response
 * replaces the adapter's rows. Tapping a row while online opens BrandContentActivity with the
 * whole item bean, and that screen renders it without making another request.
 */
package com.seldarel.nabel.activity.brand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.BaseActivity;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.BrandDtlBean;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.BrandManager;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;

import java.util.List;

/**
 * 品牌活动列表展示activity.
 *
 */
public class BrandListActivity extends BaseActivity {
    private LinearLayout ll_black;
    private TextView iv_bar_title;
    private RecyclerView recyclerView;
    /**
     * The empty default is overwritten in onCreate; getStringExtra yields null when the extra is
     * absent.
     */
    private String type_id = "";
    private String type_name = "";
    /**
     * Each row binds the cover image (using IMG_F sizing), the title and the create_time string
     * exactly as received.
     */
    private BaseQuickAdapter<BrandDtlBean, BaseViewHolder> adapter = new BaseQuickAdapter<BrandDtlBean, BaseViewHolder>(R.layout.item_brand_list) {
        @Override
        protected void convert(BaseViewHolder helper, BrandDtlBean item) {
            ImageView imageView = helper.getView(R.id.iv_cover);
            displayImg(ApiManager.createImgURL(item.getCover_img_path(), ApiManager.IMG_F), imageView);
            helper.setText(R.id.iv_title, item.getTitle());
            helper.setText(R.id.iv_time, item.getCreate_time());
        }
    };

    public static void newIntent(Context context, String typeId, String typeName) {
        Intent intent = new Intent(context, BrandListActivity.class);
        intent.putExtra("type_id", typeId);
        intent.putExtra("type_name", typeName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_brand_list);
        // Both extras are read before initData, because the request needs type_id.
        type_id = getIntent().getStringExtra("type_id");
        type_name = getIntent().getStringExtra("type_name");
        ll_black = findViewById(R.id.ll_black);
        iv_bar_title = findViewById(R.id.iv_bar_title);
        iv_bar_title.setText(type_name);
        ll_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        initData();

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping is blocked when offline, because the content screen loads its images,
                // video or pages from the network.
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                BrandDtlBean item = (BrandDtlBean) adapter.getItem(position);

                // The selected bean is passed whole, so the content screen needs no id lookup.
                BrandContentActivity.newIntent(mContext, item);
            }
        });
    }

    private void initData() {
        // Unlike the category screen, this request is sent without a connectivity check, and there
        // is no cached fallback.
        BrandManager.getInstance().getCmsList(type_id, new DialogCallback<BaseRespone<ListBean<BrandDtlBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<BrandDtlBean>>> response) {
                BaseRespone<ListBean<BrandDtlBean>> body = response.body();
                List<BrandDtlBean> list = body.data.getList();
                // The whole list is replaced on success, so a null or empty response clears the
                // rows.
                adapter.setNewData(list);
            }
        });
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }
}
