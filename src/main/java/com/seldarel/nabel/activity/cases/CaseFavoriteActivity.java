/*
 * Shows the user's favorited cases in a two-column grid, filled from the server by keyword through
 * CaseManager. The base FavoriteActivity owns the screen, the search bar and the Realm instance,
 * and calls back into onSearch, the layout manager, the decoration and the adapter hooks defined
 * here. Tapping a card's heart removes the favorite in two places. It queues the change in shared
 * preferences and sends it to the server, and it marks the matching cached CaseBean in Realm as
 * not favorited.
 */
package com.seldarel.nabel.activity.cases;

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
import com.seldarel.nabel.bean.CaseBean;
import com.seldarel.nabel.bean.CaseFav;
import com.seldarel.nabel.bean.FavOffLineBean;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.CaseManager;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.ToastUtils;
import com.willy.ratingbar.ScaleRatingBar;

import io.realm.Realm;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CaseFavoriteActivity extends FavoriteActivity<CaseFav> {

    public static void newIntent(Activity activity) {
        Intent intent = new Intent(activity, CaseFavoriteActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSearch(String s) {
        // Replaces the whole adapter list with the server's answer for keyword s. An empty s is
        // what the base class passes on first load and what the unfavorite flow passes, so it
        // loads the unfiltered list.
        CaseManager.getInstance().getCaseFav(s, new DialogCallback<BaseRespone<ListBean<CaseFav>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CaseFav>>> response) {
                List<CaseFav> caseFavs = response.body().data.getList();
                getAdapter().setNewData(caseFavs);
            }
        });
    }

    @Override
    public RecyclerView.ItemDecoration getDecoration() {
        // Converts a 3dp gap to pixels for the current screen density before handing it to the
        // grid divider.
        return new GridDividerItemDecoration(ConvertUtils.dp2px(3, this));
    }

    @Override
    protected RecyclerView.LayoutManager setLayoutManager() {
        return new GridLayoutManager(this, 2);
    }


    @Override
    protected BaseQuickAdapter<CaseFav, BaseViewHolder> setAdapter() {
        BaseQuickAdapter<CaseFav, BaseViewHolder> adapter = new BaseQuickAdapter<CaseFav, BaseViewHolder>(R.layout.item_case) {
            @Override
            protected void convert(BaseViewHolder helper, final CaseFav item) {
                ImageView iv_fav = helper.getView(R.id.iv_fav);
                // Every row on this screen is already a favorite, so the heart is always drawn in
                // its selected state.
                iv_fav.setImageResource(R.mipmap.list_fav_select);
                // The VR tag is shown only when isVR is exactly "1". Any other value, including
                // null, removes it from the layout; the CAD tag below follows the same rule.
                if ("1".equals(item.getIsVR())) {
                    helper.setGone(R.id.tv_vr, true);
                } else {
                    helper.setGone(R.id.tv_vr, false);
                }
                if ("1".equals(item.getIsCAD())) {
                    helper.setGone(R.id.tv_cad, true);
                } else {
                    helper.setGone(R.id.tv_cad, false);
                }

                helper.setText(R.id.tv_name, item.getCase_name());
                ScaleRatingBar rb = helper.getView(R.id.srb_score);
                rb.setRating(item.getStar());
                ImageView imageView = helper.getView(R.id.iv_cover);
                // The cover is read from the app's local image folder, using the preview value as
                // a path relative to Constants.SDCARD_HIDE_PATH.
                displayCacheImgSmall(Constants.SDCARD_HIDE_PATH + item.getPreview(), imageView);

                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the unfavorite record: state "2", the current user's token, and
                        // the case id turned into its text form, e.g. 42 becomes "42".
                        FavOffLineBean favOffLineBean = new FavOffLineBean();
                        favOffLineBean.setCase_id(item.getId() + "");
                        favOffLineBean.setToken(LoginManager.getInstance().getUserToken());
                        favOffLineBean.setState("2");
                        favOffLine(favOffLineBean);
                        // Mirrors the change in the local Realm cache so other screens reading
                        // CaseBean see is_fav "2". If no cached case has this id, nothing is
                        // written.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                CaseBean realmResults = realm.where(CaseBean.class)
                                        .equalTo("id", item.getId())
                                        .findFirst();
                                if (realmResults != null) {
                                    realmResults.setIs_fav("2");
                                }
                            }
                        });
                    }
                });
            }
        };
        return adapter;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Passes CODE_FAV so that FavoriteActivity.onActivityResult reloads the list when the
        // detail screen returns, picking up any favorite change made there.
        CaseDetailActivity.newIntent(this, getAdapter().getItem(position).getId(), FavoriteActivity.CODE_FAV);
    }

    //离线收藏取消
    private void favOffLine(FavOffLineBean favOffLineBean) {
        String fav_case = AppApplication.getInstance().getSpUtils().getString("sp_case_fav", "");
        List<FavOffLineBean> favOffLineBeans = null;
        if (!TextUtils.isEmpty(fav_case)) {
            Type type = new TypeToken<List<FavOffLineBean>>() {
            }.getType();
            favOffLineBeans = ConvertGson.fromJson(fav_case, type);
        }
        if (favOffLineBeans == null) {
            favOffLineBeans = new ArrayList<>();
        }
        // The new record is appended and saved before the request is sent. If the request fails,
        // the queue keeps it and the next call resends it, e.g. one stale record plus one new
        // record sends a list of two.
        favOffLineBeans.add(favOffLineBean);
        AppApplication.getInstance().getSpUtils().putString("sp_case_fav", ConvertGson.toJson(favOffLineBeans));
        CaseManager.getInstance().caseFavOffLine(ConvertGson.toJson(favOffLineBeans), new DialogCallback<BaseRespone>(this) {

            @Override
            public void onSuccess(Response<BaseRespone> response) {
                // The queue is cleared only after the server accepts the batch. A success toast is
                // shown and the unfiltered list is reloaded so the removed case disappears.
                AppApplication.getInstance().getSpUtils().putString("sp_case_fav", "");
                ToastUtils.showShortToast("案例取消收藏成功");
                onSearch("");

            }
        });

    }
}
