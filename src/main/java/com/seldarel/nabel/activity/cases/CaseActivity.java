/*
 * Shows a two-column grid of cases read from the local Realm database and lets the user narrow and
 * reorder it. Every control (the newest, hot and rating tabs, the type popup, the filter window,
 * the city popup, a search result, reset and back) updates one of the shared filter fields attrs,
 * searchtxt, ranktype, is_type and city_code, and then calls requestDatas. requestDatas rebuilds
 * the query and the adapter from scratch each time. Tapping a case flips its favourite flag in
 * Realm and queues the change in shared preferences for upload. The Realm instance is opened in
 * initView and closed in onDestroy, so queries and favourite toggles only work between those two
 * calls.
 */
package com.seldarel.nabel.activity.cases;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.base.DrawerActivity;
import com.seldarel.nabel.activity.product.SearchActivity;
import com.seldarel.nabel.adapter.CaseAdapter;
import com.seldarel.nabel.adapter.GridDividerItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.CaseBean;
import com.seldarel.nabel.bean.CaseSiteBean;
import com.seldarel.nabel.bean.CityBean;
import com.seldarel.nabel.bean.FavOffLineBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.net.CaseManager;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.net.PublicManager;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.OtherUtils;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;
import com.seldarel.nabel.widget.dialog.CommonDialogBuilder;
import com.seldarel.nabel.widget.pop.CaseFilterWindow;
import com.seldarel.nabel.widget.pop.CityPopupWindows;
import com.seldarel.nabel.widget.pop.RankingPopupWindows;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the click listener for every control in the bar and as the callback that the type
 * popup calls with the chosen index.
 */
public class CaseActivity extends DrawerActivity implements View.OnClickListener, RankingPopupWindows.OnCaseRankingPopupListener {

    private final String TAG = "CaseActivity";
    /**
     * Static, so one pool is shared by every instance of this screen and kept for later visits.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    private ImageView ivMenu;
    private ImageView iv_upload;
    private TextView tv_screen;
    private RecyclerView recyclerView;
    private ImageView iv_favorites;


    private CaseAdapter adapter;
    private LinearLayout ll_bar;
    private View view_bottom;
    private TextView tv_type;
    private TextView tv_new;
    private TextView tv_hot;
    /**
     * Attribute filter with one inner list of ids per attribute group. requestDatas keeps a case
     * if it matches any id in a group and matches every group. For example, [[a, b], [c]] keeps
     * cases linked to a or b and also to c.
     */
    private List<List<String>> attrs;
    private LinearLayout ll_search;
    private LinearLayout ll_bar_search;
    private LinearLayout ll_black;
    private TextView tv_bar_search;
    private TextView tv_city;
    private LinearLayout ll_city;
    private ImageView iv_city_unfold;
    private LinearLayout ll_empty;
    private TextView tv_reset;
    private FrameLayout fl_empty;
    private String searchtxt;
    //new   hot  start
    private int ranktype = 1;
    //type  1vr  2cad
    private String is_type = "";
    private RankingPopupWindows caseRankingPopupWindows;
    private CaseFilterWindow caseFilterWindow;
    private CityPopupWindows cityPopupWindows;
    private CommonDialogBuilder dialogUpload;

    /**
     * Starts the screen with no extras; initView sets up its own default filters.
     */
    public static void newIntent(Context communityActivity) {
        communityActivity.startActivity(new Intent(communityActivity, CaseActivity.class));
    }


    /**
     * Opened in initView and closed in onDestroy. The shown results and their favourite writes
     * depend on it staying open.
     */
    private Realm realm;
    /**
     * The results the adapter currently shows. Item clicks index into this field by adapter
     * position, so it must be reassigned together with the adapter.
     */
    private RealmResults<CaseBean> realmResults;
    /**
     * This must match the request code that SearchActivity.newIntent is given in onClick, or
     * onActivityResult will ignore the search result.
     */
    private static final int CODE_SEARCH = 17;
    private TextView tv_start;
    /**
     * Labels for the type popup. Their index doubles as the type code: 0 is all, 1 is VR, 2 is
     * CAD.
     */
    private List<String> listCase;
    /**
     * Upload code from the server. It stays empty until the first upload tap fetches it, and later
     * taps reuse it.
     */
    private String caseSite;
    /**
     * Handed to the type popup so it opens with the current choice marked.
     */
    private int selectIndexCase = 0;
    /**
     * Empty means no city filter; otherwise it holds the code of the chosen city.
     */
    private String city_code = "";

    /**
     * Binds the views and registers this activity as their click listener, then sets default
     * filters and runs the first query.
     */
    @Override
    public void initView() {
        bindToolbar((Toolbar) findViewById(R.id.toolbar));

        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        tv_screen = (TextView) findViewById(R.id.tv_screen);
        ll_bar = (LinearLayout) findViewById(R.id.ll_bar);
        view_bottom = findViewById(R.id.view_bottom);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two columns; the divider decoration adds white spacing between cells.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridDividerItemDecoration(5, ConvertUtils.dp2px(5f, this), Color.WHITE));
        recyclerView.setHasFixedSize(true);//保证innerView的大小不受Item影响
        ivMenu.setOnClickListener(new MenuOnClickListener());
        tv_screen.setOnClickListener(this);

        iv_upload = (ImageView) findViewById(R.id.iv_upload);
        iv_favorites = (ImageView) findViewById(R.id.iv_favorites);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_new = (TextView) findViewById(R.id.tv_new);
        tv_hot = (TextView) findViewById(R.id.tv_hot);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_bar_search = (LinearLayout) findViewById(R.id.ll_bar_search);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        tv_bar_search = (TextView) findViewById(R.id.tv_bar_search);
        tv_city = (TextView) findViewById(R.id.tv_city);
        ll_city = (LinearLayout) findViewById(R.id.ll_city);
        iv_city_unfold = (ImageView) findViewById(R.id.iv_city_unfold);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        fl_empty = (FrameLayout) findViewById(R.id.fl_empty);
        tv_start = (TextView) findViewById(R.id.tv_start);

        iv_upload.setOnClickListener(this);
        iv_favorites.setOnClickListener(this);
        tv_type.setOnClickListener(this);
        tv_new.setOnClickListener(this);
        tv_hot.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        tv_bar_search.setOnClickListener(this);
        ll_black.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_start.setOnClickListener(this);

        // These defaults match the state resetData restores: no attributes, no keyword, newest
        // first, all types.
        attrs = new ArrayList<>();
        searchtxt = "";
        ranktype = 1;
        is_type = "";
        listCase = new ArrayList<>();
        listCase.add("全部案例");
        listCase.add("VR案例");
        listCase.add("CAD案例");
        // Must be assigned before the requestDatas call below, which queries it.
        realm = AppApplication.getRealmInstance();
        requestDatas(attrs, searchtxt, ranktype, is_type, city_code);

    }


    @Override
    public int initLayoutRes() {
        return R.layout.activity_case;
    }

    @Override
    protected boolean showRecordLayout() {
        return true;
    }

    @Override
    protected boolean showRecordingLayout() {
        return true;
    }

    /**
     * Each filter control changes one field and re-runs the whole query. The sort tabs also
     * recolour themselves so only the chosen tab is dark.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_favorites://收藏
                // The favourites screen is only opened when the network is up; otherwise the user
                // gets a toast.
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                } else {
                    CaseFavoriteActivity.newIntent(this);
                }
                break;
            case R.id.iv_upload://上传
                // The first tap fetches the upload code and the dialog is shown from that
                // request's callback. Later taps show the dialog directly.
                if (TextUtils.isEmpty(caseSite)) {
                    getAddCaseSite();
                } else {
                    showUploadCaseDialog();
                }
                break;
            case R.id.tv_type://类型
                showTypePopupWindows();
                break;
            case R.id.ll_search://搜索
            case R.id.tv_bar_search:
                SearchActivity.newIntent(this, CODE_SEARCH, SearchActivity.TYPE_CASE);
                break;
            case R.id.tv_hot://热门
                ranktype = 2;
                tv_hot.setTextColor(getResources().getColor(R.color.color_313131));
                tv_new.setTextColor(getResources().getColor(R.color.color_999999));
                tv_start.setTextColor(getResources().getColor(R.color.color_999999));

                requestDatas(attrs, searchtxt, ranktype, is_type, city_code);

                break;
            case R.id.tv_new://最新
                ranktype = 1;
                tv_new.setTextColor(getResources().getColor(R.color.color_313131));
                tv_hot.setTextColor(getResources().getColor(R.color.color_999999));
                tv_start.setTextColor(getResources().getColor(R.color.color_999999));

                requestDatas(attrs, searchtxt, ranktype, is_type, city_code);

                break;
            case R.id.tv_start://评分
                ranktype = 3;

                tv_hot.setTextColor(getResources().getColor(R.color.color_999999));
                tv_new.setTextColor(getResources().getColor(R.color.color_999999));
                tv_start.setTextColor(getResources().getColor(R.color.color_313131));
                requestDatas(attrs, searchtxt, ranktype, is_type, city_code);

                break;

            case R.id.tv_screen://筛选
                showFilterPop();
                break;
            case R.id.ll_city://城市
                // Darkens the city label and flips its arrow while the popup is open. The popup's
                // dismiss override restores both.
                tv_city.setTextColor(getResources().getColor(R.color.color_313131));
                iv_city_unfold.setImageResource(R.mipmap.fold_dark);
                showCityPop();

                break;
            case R.id.ll_black:
                // Leaves search mode: brings back the toolbar, hides the search bar and clears the
                // keyword along with every other filter.
                mToolbar.setVisibility(View.VISIBLE);
                ll_bar_search.setVisibility(View.GONE);
                resetData("");
                break;
            case R.id.tv_reset:
                resetData("");
                break;
            default:
                break;
        }
    }

    /**
     * Built once and reused, so its selections persist until resetData sets it to null. onDefine
     * gets the chosen attribute groups and a string that is reported to the server, then re-runs
     * the query.
     */
    private void showFilterPop() {
        if (caseFilterWindow == null) {
            caseFilterWindow = new CaseFilterWindow(mContext) {
                @Override
                public void onDefine(List<List<String>> attrList, String str) {
                    attrs = attrList;
                    saveCaseAttr(str);
                    requestDatas(attrs, searchtxt, ranktype, is_type, city_code);
                }
            };
        }
        // Sized to the current height of fl_empty before it is shown under the bar.
        caseFilterWindow.setHeight(fl_empty.getHeight());
        caseFilterWindow.show(ll_bar);
    }

    /**
     * Unlike the filter and city windows, this popup is discarded on dismiss and rebuilt on the
     * next open. It is therefore always created with the current selectIndexCase.
     */
    private void showTypePopupWindows() {

        if (caseRankingPopupWindows == null) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.layout_popup_case, null);
            tv_type.setTextColor(getResources().getColor(R.color.color_313131));
            caseRankingPopupWindows = new RankingPopupWindows(this, inflate, listCase, selectIndexCase, this);
            caseRankingPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (caseRankingPopupWindows != null) {
                        caseRankingPopupWindows.dismiss();
                        caseRankingPopupWindows = null;
                    }
                }
            });
            // A tap on the popup's root view closes it.
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    caseRankingPopupWindows.dismiss();
                }
            });
        }
        caseRankingPopupWindows.setHeight(fl_empty.getHeight());
        caseRankingPopupWindows.show(ll_bar);

    }

    /**
     * 获得案例上传码
     */
    private void getAddCaseSite() {
        // On success the code is stored in caseSite, so later taps skip this request.
        PublicManager.getInstance().getAddCaseSite(new DialogCallback<BaseRespone<CaseSiteBean>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<CaseSiteBean>> response) {
                caseSite = response.body().data.getSite();
                showUploadCaseDialog();
            }
        });
    }

    /**
     * 展示上传案例弹框
     */
    protected void showUploadCaseDialog() {
        // The dialog is built once, and later calls only re-show it. tv_line therefore keeps the
        // code that was set when the dialog was created.
        if (dialogUpload == null) {
            dialogUpload = new CommonDialogBuilder().
                    createDialog(this, R.layout.dialog_upload_case, 1, 0, Gravity.BOTTOM)
                    .setOnClick(R.id.iv_close, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogUpload.cancle();
                        }
                    })
                    .setOnClick(R.id.tv_copy, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Copies whatever text the dialog is showing, which is the upload code
                            // set at creation.
                            TextView tv_line = (TextView) dialogUpload.getView(R.id.tv_line);
                            OtherUtils.copyText(CaseActivity.this, tv_line.getText().toString());
                        }
                    });
            dialogUpload.setText(R.id.tv_line, caseSite);
        } else {
            dialogUpload.showDialog();
        }
    }

    /**
     * searchCity gets null when the city filter is cleared, which empties city_code, or a city
     * whose code becomes the filter. The window is reused until resetData drops it.
     */
    private void showCityPop() {
        if (cityPopupWindows == null) {
            cityPopupWindows = new CityPopupWindows(this) {
                @Override
                public void searchCity(CityBean bean) {
                    if (bean == null) {
                        city_code = "";
                    } else {
                        city_code = bean.getCode();
                    }
                    requestDatas(attrs, searchtxt, ranktype, is_type, city_code);

                }

                @Override
                public void dismiss() {
                    super.dismiss();
                    tv_city.setTextColor(getResources().getColor(R.color.color_999999));
                    iv_city_unfold.setImageResource(R.mipmap.unfold_default);
                }
            };
        }
        cityPopupWindows.setHeight(fl_empty.getHeight());
        cityPopupWindows.show(ll_bar);
    }


    /**
     * 获取案例列表
     */
    protected void requestDatas(List<List<String>> attrs, String searchtxt, int ranktype, String is_type, String city_code) {
        Log.e(TAG, "requestDatas==" + " searchtxt=" + searchtxt + ",ranktype=" + ranktype + ",is_type=" + is_type);
        realmResults = realm.where(CaseBean.class).equalTo("status", "1").
                equalTo("ischeck", "1").equalTo("isback", "1").findAll();
        //关键字搜索
        if (!TextUtils.isEmpty(searchtxt)) {
            // Case-insensitive substring match on the name through leading and trailing wildcards;
            // for example, "villa" matches "Lake Villa 2".
            realmResults = realmResults.where().like("case_name", "*" + searchtxt + "*", Case.INSENSITIVE).findAll();
        }
        //属性搜索
        if (attrs != null && !attrs.isEmpty()) {
            // Each group is applied as a separate in() query on linked attribute ids, so the first
            // group's survivors are filtered by the second group, and so on.
            for (int i = 0; i < attrs.size(); i++) {
                List<String> strings = attrs.get(i);
                String[] attrIds = attrs.get(i).toArray(new String[strings.size()]);
                realmResults = realmResults.where().in("attrs.sattrs.id", attrIds).findAll();
            }

        }
        //类型
        if (!TextUtils.isEmpty(is_type)) {
            if ("1".equals(is_type)) {
                realmResults = realmResults.where().equalTo("isVR", "1").findAll();
            } else {
                realmResults = realmResults.where().equalTo("isCAD", "1").findAll();
            }
        }
        //地区
        if (!TextUtils.isEmpty(city_code)) {
            realmResults = realmResults.where().equalTo("city_code", city_code).findAll();
        }
        //排序
        if (ranktype == 1) {
            realmResults = realmResults.where().sort("id", Sort.DESCENDING).findAll();
        } else if (ranktype == 2) {
            realmResults = realmResults.where().sort("click_num", Sort.DESCENDING).findAll();
        } else if (ranktype == 3) {
            realmResults = realmResults.where().sort("star", Sort.DESCENDING).findAll();
        }

        // Shows the match count as a toast; the empty layout is visible only when there are no
        // matches.
        showToast("匹配" + realmResults.size() + "个结果");
        if (realmResults.size() > 0) {
            ll_empty.setVisibility(View.GONE);
        } else {
            ll_empty.setVisibility(View.VISIBLE);
        }

        // A new adapter is created on every query, so the list starts again from the top after any
        // filter change.
        adapter = new CaseAdapter(this, realmResults, true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                } else {
                    // Toggles the favourite: an is_fav of "1" becomes "2", and anything else
                    // becomes "1". The queued state matches the new value. For example, a
                    // favourited case gets state "2", and the toast reports that it was removed
                    // from favourites.
                    CaseBean caseBean = realmResults.get(position);
                    FavOffLineBean bean = new FavOffLineBean();
                    bean.setCase_id("" + caseBean.getId());
                    bean.setToken(LoginManager.getInstance().getUserToken());
                    bean.setState("1".equals(caseBean.getIs_fav()) ? "2" : "1");
                    // Realm objects can only be changed inside a write transaction; the change is
                    // committed before the upload is queued.
                    realm.beginTransaction();
                    realmResults.get(position).setIs_fav("1".equals(caseBean.getIs_fav()) ? "2" : "1");
                    realm.commitTransaction();
                    favOffLine(bean);
                    // Reads is_fav after the commit, so the message reflects the new state.
                    ToastUtils.showShortToast("1".equals(realmResults.get(position).getIs_fav()) ? "案例收藏成功" : "案例取消收藏成功");
                }

            }
        });
    }

    //案例收藏
    private void favOffLine(FavOffLineBean bean) {
        // Pending favourite changes are kept as a JSON list in shared preferences. The new change
        // is appended and stored, and the whole list is sent. Only on success is the stored list
        // cleared, so entries saved before a failure are sent again next time.
        String sp_store = AppApplication.getInstance().getSpUtils().getString("sp_case_fav", "");
        List<FavOffLineBean> list = null;
        if (!TextUtils.isEmpty(sp_store)) {
            // If nothing is stored, or parsing yields null, a fresh list is started below.
            list = ConvertGson.fromJson(sp_store, new TypeToken<List<FavOffLineBean>>() {
            }.getType());
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(bean);
        AppApplication.getInstance().getSpUtils().putString("sp_case_fav", ConvertGson.toJson(list));

        // The whole pending list goes out as one JSON string. The progress dialog comes from
        // DialogCallback, and on failure nothing clears the stored list.
        CaseManager.getInstance().caseFavOffLine(ConvertGson.toJson(list), new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                AppApplication.getInstance().getSpUtils().putString("sp_case_fav", "");
            }
        });

    }


    /**
     * Any result for CODE_SEARCH that carries data enters search mode; resultCode is not checked.
     * The keyword is recorded on the server, and the list is re-queried with only that keyword,
     * because resetData clears the other filters.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult===" + "requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (requestCode == CODE_SEARCH && data != null) {
            String search = data.getStringExtra("search");
            mToolbar.setVisibility(View.GONE);
            ll_bar_search.setVisibility(View.VISIBLE);
            tv_bar_search.setText(search);
            saveCaseSearchtxt(search);
            resetData(search);
        }
    }

    //搜索记录上传
    private void saveCaseSearchtxt(String search) {
        // Empty keywords are not recorded.
        if (TextUtils.isEmpty(search)) {
            return;
        }
        CaseManager.getInstance().saveCaseSearchtxt(search, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response response) {
                Log.e(TAG, "案例搜索关键字记录");

            }
        });
    }

    //案例属性上传
    private void saveCaseAttr(String str) {
        // Only reports non-empty attribute strings from the filter window.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        CaseManager.getInstance().saveCaseAttr(str, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response response) {
                Log.e(TAG, "案例属性记录");

            }
        });
    }

    /**
     * Restores every filter to its default, sets the keyword to datas and re-queries. Setting the
     * filter and city windows to null makes them rebuild on their next open, so they no longer
     * show the old selections.
     */
    private void resetData(String datas) {

        attrs.clear();
        caseFilterWindow = null;
        cityPopupWindows = null;

        ranktype = 1;
        tv_new.setTextColor(getResources().getColor(R.color.color_313131));
        tv_hot.setTextColor(getResources().getColor(R.color.color_999999));
        tv_start.setTextColor(getResources().getColor(R.color.color_999999));
        selectIndexCase = 0;
        is_type = "";
        city_code = "";
        searchtxt = datas;
        tv_type.setText(listCase.get(0));
        requestDatas(attrs, searchtxt, ranktype, is_type, city_code);

    }

    @Override
    public void onBackPressedSupport() {
        // A hidden toolbar means search mode is on. In that case back leaves search mode and
        // resets the list instead of closing the screen.
        if (mToolbar.getVisibility() == View.GONE) {
            mToolbar.setVisibility(View.VISIBLE);
            ll_bar_search.setVisibility(View.GONE);
            resetData("");
        } else {
            super.onBackPressedSupport();
        }

    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy; the results held by the adapter cannot be read after
        // this.
        realm.close();
        super.onDestroy();
    }

    /**
     * Always closes the popup and restores the label colour. A null or empty list means nothing
     * was chosen, so the filters stay as they were. Index 0 clears the type filter; index 1 or 2
     * becomes "1" or "2". The label is updated and the query re-runs.
     */
    @Override
    public void onCaseRankingPopupListener(List list, int indexCase) {
        tv_type.setTextColor(getResources().getColor(R.color.color_999999));
        if (caseRankingPopupWindows != null) {
            caseRankingPopupWindows.dismiss();
            caseRankingPopupWindows = null;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        is_type = "";
        selectIndexCase = indexCase;
        if (indexCase == 0) {
            is_type = "";
        } else {
            is_type = "" + indexCase;
        }
        tv_type.setText(listCase.get(indexCase));
        requestDatas(attrs, searchtxt, ranktype, is_type, city_code);
    }
}
