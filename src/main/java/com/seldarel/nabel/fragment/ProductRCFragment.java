/*
 * Shows a two-column grid of products that is either the user's favourites (type 1) or a browsing
 * history (any other type), and lets the user remove a favourite. onRefresh picks the source: type
 * 1 fetches favourites through ProductManager. Other types read the local footprint list from
 * RecordManager when record_id is empty, or fetch a customer's record through MineManager
 * otherwise. Successful loads replace the adapter data, and each path stops the refresh spinner.
 * Tapping a heart queues an un-favourite through favOffLine and marks the cached ProductBean in
 * Realm, and coming back from a detail screen opened with CODE_FAV refreshes the list.
 */
package com.seldarel.nabel.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.product.ProductDetailActivity;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.adapter.GridDividerItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.CustomerRecordBean;
import com.seldarel.nabel.bean.FavOffLineBean;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.bean.ProductBean;
import com.seldarel.nabel.bean.ProductFav;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.callback.JsonCallback;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.net.MineManager;
import com.seldarel.nabel.net.ProductManager;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.FileUtils;
import com.seldarel.nabel.utils.RecordManager;
import com.seldarel.nabel.utils.ToastUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own item click listener, so a tap on any card opens that product's detail screen.
 */
public class ProductRCFragment extends ListFragment implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Argument key for the list type; onCreate falls back to 1 when it is absent.
     */
    public static final String TYPE = "Type";
    /**
     * Request code for ProductDetailActivity; onActivityResult refreshes on it whatever the result
     * code is.
     */
    public static final int CODE_FAV = 0x1001;
    /**
     * Opened in onCreate and closed in onDestroy; the heart click handler writes through it.
     */
    protected Realm realm;
    public final static String RECORD_ID = "record_id";
    private RequestOptions options; //属性配置
    private int type = 1;//  1:收藏 2:浏览
    /**
     * Empty means the local browsing history; a value means that customer's record from the
     * server.
     */
    private String record_id;
    private BaseViewAdapter<ProductFav> adapter;

    /**
     * Leaves record_id unset, so onCreate reads "" and a type 2 list shows the local footprint
     * list.
     */
    public static ProductRCFragment newInstance(int type) {
        ProductRCFragment fragment = new ProductRCFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ProductRCFragment newInstance(int type, String record_id) {
        ProductRCFragment fragment = new ProductRCFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        bundle.putString(RECORD_ID, record_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults when a key is missing: type 1 and record_id "", the same as the
            // one-argument factory.
            type = getArguments().getInt(TYPE, 1);
            record_id = getArguments().getString(RECORD_ID, "");
        }
        realm = AppApplication.getRealmInstance();
        // Loading and failed covers both show the same small placeholder, and disk caching is
        // turned off for these covers.
        options = new RequestOptions().error(R.mipmap.icon_place_small)
                .placeholder(R.mipmap.icon_place_small)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    public void onDestroy() {
        // Closed before super; heart clicks after this point cannot use the instance.
        realm.close();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored, so any return from the detail screen reloads the list, for
        // example after an un-favourite there.
        if (requestCode == CODE_FAV) {
            onRefresh();
        }
    }

    @Override
    protected void initView(RecyclerView mRecyclerView) {
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // The 5 dp gap is converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.convertDIP2PX(mContext, 5)));
        // Must run before setAdapter, because getProductAdapter is what assigns the adapter field.
        getProductAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (type == 1) {
            getFavData(); //网络
        } else {
            getCustomerRecord();//  客户浏览记录
        }
    }


    private void getProductAdapter() {
        adapter = new BaseViewAdapter<ProductFav>(R.layout.item_product) {
            @Override
            protected void convert(BaseViewHolder h, final ProductFav item) {
                ImageView iv_fav = h.getView(R.id.iv_fav);
                // The heart is always drawn as selected, because every card here counts as
                // favourited; history cards hide it instead.
                iv_fav.setImageResource(R.mipmap.list_fav_select);
                if (type == 2) {
                    iv_fav.setVisibility(View.GONE);
                }

                // The VR tag shows only when getIsVR is exactly "1"; any other value, including
                // null, hides it. The CAD tag below follows the same rule.
                if ("1".equals(item.getIsVR())) {
                    h.setGone(R.id.tv_vr, true);
                } else {
                    h.setGone(R.id.tv_vr, false);
                }
                if ("1".equals(item.getIsCAD())) {
                    h.setGone(R.id.tv_cad, true);
                } else {
                    h.setGone(R.id.tv_cad, false);
                }
                h.setText(R.id.tv_name, item.getModel_number());
                h.setText(R.id.tv_type, item.getProduct_name());

                // A local copy wins over the network. For preview "a/b.jpg" the code checks
                // SDCARD_HIDE_PATH + "a/b.jpg", loads that file if it exists, and otherwise loads
                // the IMG_T URL built by ApiManager.
                String path = FileUtils.isFileExists(Constants.SDCARD_HIDE_PATH + item.getPreview()) ?
                        Constants.SDCARD_HIDE_PATH + item.getPreview() :
                        ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_T);
                Glide.with(getActivity()).load(path).apply(options).into((ImageView) h.getView(R.id.iv_cover));
                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FavOffLineBean bean = new FavOffLineBean();
                        // The state "2" matches the is_fav value written to Realm just below.
                        bean.setProduct_id("" + item.getId());
                        bean.setToken(LoginManager.getInstance().getUserToken());
                        bean.setState("2");
                        // The request is sent first; its success callback runs later, after the
                        // Realm update has already been applied.
                        favOffLine(bean);
                        // The local ProductBean is updated at once, without waiting for the server
                        // to confirm. A product never cached locally (findFirst gives null) is
                        // skipped.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                ProductBean productBean = realm.where(ProductBean.class).equalTo("id", item.getId()).findFirst();
                                if (productBean != null) {
                                    productBean.setIs_fav("2");
                                }
                            }
                        });
                    }
                });
            }
        };
        //空页面
        adapter.setEmptyView(getEmptyView());
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter passed in is this fragment's own adapter, so each item is a ProductFav.
        ProductFav data = (ProductFav) adapter.getItem(position);
        // Started with CODE_FAV so the list reloads when the detail screen returns.
        ProductDetailActivity.newIntent(mActivity, data.getId(), CODE_FAV);
    }


    private void getFavData() {
        ProductManager.getInstance().getProductFav("", new DialogCallback<BaseRespone<ListBean<ProductFav>>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<ProductFav>>> response) {
                // Replaces the whole list rather than appending, so a refresh never duplicates
                // cards.
                List<ProductFav> list = response.body().data.getList();
                adapter.setNewData(list);
            }

            @SuppressLint("NewApi")
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and error, so the spinner stops even when the
                // request fails.
                getSwipeRefreshLayout().setRefreshing(false);
            }
        });
    }

    public void getCustomerRecord() {
        // Both null and an empty record_id take the local branch.
        if (TextUtils.isEmpty(record_id)) {
            List<ProductFav> list = RecordManager.getInstance().getProductFooter();
            adapter.setNewData(list);
            // The local read is synchronous, so the spinner is stopped at once instead of in a
            // callback.
            getSwipeRefreshLayout().setRefreshing(false);
        } else {
            MineManager.getInstance().getCustomerRecord(record_id, new JsonCallback<BaseRespone<CustomerRecordBean>>() {
                @Override
                public void onSuccess(Response<BaseRespone<CustomerRecordBean>> response) {
                    CustomerRecordBean bean = response.body().data;
                    // Only the record's product list is shown; the rest of CustomerRecordBean is
                    // not used here.
                    List<ProductFav> list = bean.getProduct_list();
                    adapter.setNewData(list);
                }

                @SuppressLint("NewApi")
                @Override
                public void onFinish() {
                    super.onFinish();
                    getSwipeRefreshLayout().setRefreshing(false);
                }
            });
        }


    }

    /**
     * Queues an un-favourite and sends it to the server. Earlier unsent records in
     * "sp_product_fav" are loaded, the new one is appended and stored, and the whole list is
     * posted. The stored queue is cleared only on success, and the list is then reloaded.
     */
    private void favOffLine(FavOffLineBean bean) {
        List<FavOffLineBean> list = null;
        String offLineJson = AppApplication.getInstance().getSpUtils().getString("sp_product_fav", "");
        if (!TextUtils.isEmpty(offLineJson)) {
            list = ConvertGson.fromJson(offLineJson, new TypeToken<List<FavOffLineBean>>() {
            }.getType());
        }
        // Covers both an empty preference and a parse that returns null.
        if (list == null) {
            list = new ArrayList<>();
        }
        // Nothing removes duplicates, so tapping the same heart twice before a success queues two
        // records.
        list.add(bean);
        // Saved before posting, so a failed request keeps the queue. If two earlier records are
        // stored, a new tap saves three and posts all three.
        AppApplication.getInstance().getSpUtils().putString("sp_product_fav", ConvertGson.toJson(list));
        ProductManager.getInstance().productFavOffLine(ConvertGson.toJson(list), new DialogCallback<BaseRespone>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                // Clears the whole queue, including older records that were sent in the same post.
                AppApplication.getInstance().getSpUtils().putString("sp_product_fav", "");
                ToastUtils.showShortToast("产品取消收藏成功");
                // The heart only shows on type 1 lists, so reloading favourites removes the card
                // that was just un-favourited.
                getFavData();
            }
        });
    }
}
