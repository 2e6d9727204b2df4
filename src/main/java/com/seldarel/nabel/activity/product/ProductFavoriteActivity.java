/*
 * Lists the user's favourite products from the server in a two-column grid, using the search,
 * adapter and item-click hooks of FavoriteActivity. onSearch asks the server for favourites
 * matching a key and replaces the adapter's data. Tapping a card's heart removes that favourite: a
 * removal entry is added to the offline queue in shared preferences, the queue is sent, and the
 * local Realm product is marked as not favourited. When the server accepts it, the queue is
 * cleared and the list reloads with an empty key. Tapping a card opens the product detail screen
 * for a result.
 */
package com.seldarel.nabel.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.home.FavoriteActivity;
import com.seldarel.nabel.adapter.GridDividerItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.FavOffLineBean;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.bean.ProductBean;
import com.seldarel.nabel.bean.ProductFav;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.net.ProductManager;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.SpUtils;
import com.seldarel.nabel.utils.ToastUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品收藏
 */
public class ProductFavoriteActivity extends FavoriteActivity<ProductFav> {

    public static void newIntent(Activity activity) {
        activity.startActivity(new Intent(activity, ProductFavoriteActivity.class));
    }

    @Override
    protected void onSearch(String key) {
        // The key goes to the server; each response replaces the whole grid.
        ProductManager.getInstance().getProductFav(key, new DialogCallback<BaseRespone<ListBean<ProductFav>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<ProductFav>>> response) {
                List<ProductFav> data = response.body().data.getList();
                getAdapter().setNewData(data);
            }
        });
    }

    @Override
    public RecyclerView.ItemDecoration getDecoration() {
        // 3dp spacing between grid cells.
        return new GridDividerItemDecoration(ConvertUtils.dp2px(3f, this));
    }

    @Override
    protected RecyclerView.LayoutManager setLayoutManager() {
        return new GridLayoutManager(this, 2);
    }

    @Override
    protected BaseQuickAdapter<ProductFav, BaseViewHolder> setAdapter() {
        return new BaseQuickAdapter<ProductFav, BaseViewHolder>(R.layout.item_product) {
            @Override
            protected void convert(final BaseViewHolder helper, final ProductFav item) {
                ImageView iv_fav = helper.getView(R.id.iv_fav);
                // Every card in this list is a favourite, so the heart is always shown as
                // selected.
                iv_fav.setImageResource(R.mipmap.list_fav_select);

                // The boolean passed to setGone is visibility, so "1" shows the VR badge and any
                // other value hides it; the CAD badge below follows the same rule.
                if ("1".equals(item.getIsVR()))
                    helper.setGone(R.id.tv_vr, true);
                else
                    helper.setGone(R.id.tv_vr, false);
                if ("1".equals(item.getIsCAD()))
                    helper.setGone(R.id.tv_cad, true);
                else
                    helper.setGone(R.id.tv_cad, false);

                helper.setText(R.id.tv_name, item.getModel_number());
                helper.setText(R.id.tv_type, item.getProduct_name());
                // The cover is read from the local storage path built from the preview, not from a
                // remote URL.
                displayCacheImgBig(Constants.SDCARD_HIDE_PATH + item.getPreview(), helper.getView(R.id.iv_cover));

                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // State "2" means remove, the same queue entry format the detail screen
                        // uses.
                        FavOffLineBean offLineBean = new FavOffLineBean();
                        offLineBean.setProduct_id("" + item.getId());
                        offLineBean.setToken(LoginManager.getInstance().getUserToken());
                        offLineBean.setState("2");
                        favOffLine(offLineBean);
                        // The local record is marked "2" at once, without waiting for the server;
                        // nothing changes if this product has no Realm record.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                ProductBean productBean = realm.where(ProductBean.class).equalTo("id", item.getId()).findFirst();
                                if (productBean != null)
                                    productBean.setIs_fav("2");
                            }
                        });
                    }
                });
            }
        };
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ProductFav item = getAdapter().getItem(position);
        // CODE_FAV is passed as the request code so the favourites screen can handle the result
        // when the detail screen closes.
        ProductDetailActivity.newIntent(this, item.getId(), FavoriteActivity.CODE_FAV);
    }

    private void favOffLine(FavOffLineBean offLineBean) {
        SpUtils spUtils = AppApplication.getInstance().getSpUtils();
        String favJson = spUtils.getString("sp_product_fav", "");
        List<FavOffLineBean> dataOffLine = null;
        if (!TextUtils.isEmpty(favJson))
            dataOffLine = ConvertGson.fromJson(favJson, new TypeToken<List<FavOffLineBean>>() {
            }.getType());
        if (dataOffLine == null)
            dataOffLine = new ArrayList<>();
        dataOffLine.add(offLineBean);
        // The queue is saved before the request, so the removal stays stored if the request fails,
        // and it is cleared only on success.
        spUtils.putString("sp_product_fav", ConvertGson.toJson(dataOffLine));
        ProductManager.getInstance().productFavOffLine(ConvertGson.toJson(dataOffLine), new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                AppApplication.getInstance().getSpUtils().putString("sp_product_fav", "");
                ToastUtils.showShortToast("产品取消收藏成功");
                // Reloading with an empty key replaces the grid, which drops the removed product.
                onSearch("");
            }
        });
    }
}
