/*
 * Shows a two-column grid of cases, loaded on each pull-to-refresh either from the user's
 * favourites on the server (type 1) or from a customer record (any other type). The type and an
 * optional record id come from the arguments bundle built by newInstance and are read in onCreate,
 * which runs before ListFragment calls initView and the first onRefresh. Tapping a card opens the
 * case detail with CODE_FAV, and coming back from it reloads the list. Tapping the heart on a card
 * queues an unfavourite change in shared preferences, sends the whole queue, and marks the case as
 * not favourited in the local Realm database.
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
import com.seldarel.nabel.activity.cases.CaseDetailActivity;
import com.seldarel.nabel.adapter.BaseViewAdapter;
import com.seldarel.nabel.adapter.GridDividerItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.CaseBean;
import com.seldarel.nabel.bean.CaseFav;
import com.seldarel.nabel.bean.CustomerRecordBean;
import com.seldarel.nabel.bean.FavOffLineBean;
import com.seldarel.nabel.bean.ListBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.callback.JsonCallback;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.CaseManager;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.net.MineManager;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.FileUtils;
import com.seldarel.nabel.utils.RecordManager;
import com.seldarel.nabel.utils.ToastUtils;
import com.willy.ratingbar.ScaleRatingBar;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class CaseRCFragment extends ListFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Arguments key for the list type: 1 means favourites and any other value means a customer
     * record; onCreate falls back to 1 when the key is missing.
     */
    public static final String TYPE = "Type";
    private BaseViewAdapter<CaseFav> adapter;
    /**
     * Read in onRefresh to choose the data source, and in convert, where the value 2 hides the
     * heart icon.
     */
    private int type = 1;
    /**
     * Built once in onCreate and reused for every cover image the adapter loads.
     */
    private RequestOptions options;
    /**
     * Empty when the fragment was made with the one-argument newInstance; getCustomerRecord then
     * uses the locally held case list instead of a request.
     */
    private String record_id;
    public static final String RECORD_ID = "record_id";
    /**
     * Opened in onCreate and closed in onDestroy; the heart click handler writes through it, so it
     * has to stay open while the list can still be tapped.
     */
    protected Realm realm;

    public static CaseRCFragment newInstance(int type) {
        CaseRCFragment fragment = new CaseRCFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public static CaseRCFragment newInstance(int type, String record_id) {
        CaseRCFragment fragment = new CaseRCFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putString(RECORD_ID, record_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The defaults apply when the key is absent, so a missing type reads as 1 and a
            // missing record id reads as "".
            type = getArguments().getInt(TYPE, 1);
            record_id = getArguments().getString(RECORD_ID, "");
        }
        realm = AppApplication.getRealmInstance();
        // The same small icon is used while loading and on error, and Glide keeps no disk copy of
        // covers.
        options = new RequestOptions()
                .error(R.mipmap.icon_place_small)
                .placeholder(R.mipmap.icon_place_small)
                .dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE);

    }

    @Override
    public void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers a reload, because CODE_FAV is only used when onItemClick opens
        // the detail screen.
        if (requestCode == CODE_FAV) {
            onRefresh();
        }
    }

    @Override
    protected void initView(RecyclerView mRv) {
        mRv.setLayoutManager(new GridLayoutManager(mContext, 2));
        mRv.addItemDecoration(new GridDividerItemDecoration(ConvertUtils.convertDIP2PX(mContext, 5)));

        // The adapter has to exist before ListFragment's first onRefresh, which calls
        // adapter.setNewData; initView runs from onCreateView, so it comes before that call.
        getAdapter();
        mRv.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (type == 1) {
            getFavData();
        } else {
            getCustomerRecord();
        }
    }

    private void getAdapter() {
        // convert binds one card: heart icon, badges, name, star rating and cover image.
        adapter = new BaseViewAdapter<CaseFav>(R.layout.item_case) {
            @Override
            protected void convert(BaseViewHolder helper, final CaseFav item) {
                final ImageView view = helper.getView(R.id.iv_fav);
                // The heart is always drawn as selected, and only type 2 hides it.
                view.setImageResource(R.mipmap.list_fav_select);
                if (type == 2) {
                    view.setVisibility(View.GONE);
                }
                //角标
                if ("1".equals(item.getIsVR())) {
                    helper.setGone(R.id.tv_vr, true);
                } else {
                    helper.setGone(R.id.tv_vr, false);
                }
                //角标
                if ("1".equals(item.getIsCAD())) {
                    helper.setGone(R.id.tv_cad, true);
                } else {
                    helper.setGone(R.id.tv_cad, false);
                }

                helper.setText(R.id.tv_name, item.getCase_name());

                ScaleRatingBar scaleRatingBar = helper.getView(R.id.srb_score);
                scaleRatingBar.setRating(item.getStar());

                ImageView imageView = helper.getView(R.id.iv_cover);
                // A preview already on the device wins. For example, a preview "a.jpg" loads from
                // SDCARD_HIDE_PATH + "a.jpg" when that file exists; otherwise it loads from the
                // thumbnail URL built with IMG_T.
                String url = "";
                if (FileUtils.isFileExists(Constants.SDCARD_HIDE_PATH + item.getPreview())) {
                    //如果这个文件存在
                    url = Constants.SDCARD_HIDE_PATH + item.getPreview();
                } else {
                    //不存在的处理
                    url = ApiManager.createImgURL(item.getPreview(), ApiManager.IMG_T);
                }

                Glide.with(getActivity()).load(url)
                        .apply(options)
                        .into(imageView);

                //取消收藏
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FavOffLineBean favOffLineBean = new FavOffLineBean();
                        favOffLineBean.setCase_id(item.getId() + "");
                        favOffLineBean.setToken(LoginManager.getInstance().getUserToken());
                        favOffLineBean.setState("2");

                        // The change is queued and sent before the local flag changes, and the
                        // Realm update runs whether or not the request later succeeds.
                        favOffLine(favOffLineBean);

                        //本地数据库中标记为未收藏
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Only the first stored CaseBean with this id changes; when the
                                // case is not in the local database, nothing is written.
                                CaseBean caseBean = realm.where(CaseBean.class).equalTo("id", item.getId()).findFirst();
                                if (caseBean != null) {
                                    caseBean.setIs_fav("2");
                                }
                            }
                        });
                    }
                });
            }
        };
        // The empty view appears whenever setNewData receives an empty list.
        adapter.setEmptyView(getEmptyView());
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CaseFav item = (CaseFav) adapter.getItem(position);
        // Passing CODE_FAV as the request code is what makes onActivityResult reload the list
        // afterwards.
        CaseDetailActivity.newIntent(mActivity, item.getId(), CODE_FAV);
    }

    private void getFavData() {
        CaseManager.getInstance()
                .getCaseFav("", new DialogCallback<BaseRespone<ListBean<CaseFav>>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<BaseRespone<ListBean<CaseFav>>> response) {
                        // The whole adapter list is replaced with the returned page, which assumes
                        // the body and its data are present.
                        ListBean<CaseFav> data = response.body().data;
                        List<CaseFav> arrayList = data.getList();
                        adapter.setNewData(arrayList);
                    }

                    @Override
                    @SuppressLint("NewApi")
                    public void onFinish() {
                        super.onFinish();
                        getSwipeRefreshLayout().setRefreshing(false);
                    }
                });
    }

    public static final int CODE_FAV = 0x1001;

    public void getCustomerRecord() {
        // An empty record id issues no request, so the spinner is stopped right here after the
        // local list is shown.
        if (TextUtils.isEmpty(record_id)) {
            adapter.setNewData(RecordManager.getInstance().getCaseFooter());
            getSwipeRefreshLayout().setRefreshing(false);
        } else {
            MineManager.getInstance().getCustomerRecord(record_id, new JsonCallback<BaseRespone<CustomerRecordBean>>() {
                @Override
                public void onSuccess(Response<BaseRespone<CustomerRecordBean>> response) {
                    CustomerRecordBean data = response.body().data;
                    adapter.setNewData(data.getCase_list());
                }


                @Override
                @SuppressLint("NewApi")
                public void onFinish() {
                    super.onFinish();
                    getSwipeRefreshLayout().setRefreshing(false);
                }
            });
        }
    }

    /**
     * Keeps a queue of pending favourite changes under "sp_case_fav": it reads the stored JSON,
     * appends this change, saves the list back and sends the whole list. The queue is cleared only
     * on success, so a failed send keeps every earlier change for the next one. For example, after
     * two failed unfavourites, a third tap sends all three.
     */
    private void favOffLine(FavOffLineBean favOffLineBean) {
        //获取当前缓存的
        String offLineJson = AppApplication.getInstance().getSpUtils().getString("sp_case_fav", "");
        List<FavOffLineBean> offLineBeans = null;

        if (!TextUtils.isEmpty(offLineJson)) {
            // A blank stored string or a null parse result leaves the list null, and the next step
            // replaces it with an empty list.
            offLineBeans = ConvertGson.fromJson(offLineJson, new TypeToken<List<FavOffLineBean>>() {
            }.getType());
        }
        if (offLineBeans == null) {
            offLineBeans = new ArrayList<>();
        }

        offLineBeans.add(favOffLineBean);
        AppApplication.getInstance().getSpUtils().putString("sp_case_fav", ConvertGson.toJson(offLineBeans));

        CaseManager.getInstance()
                .caseFavOffLine(ConvertGson.toJson(offLineBeans), new DialogCallback<BaseRespone>(getActivity()) {
                    @Override
                    public void onSuccess(Response<BaseRespone> response) {
                        // On success the queue is emptied and the favourites are fetched again, so
                        // the removed case drops out of the grid.
                        AppApplication.getInstance().getSpUtils().putString("sp_case_fav", "");
                        ToastUtils.showShortToast("案例取消收藏成功");
                        getFavData();
                    }
                });
    }

}
