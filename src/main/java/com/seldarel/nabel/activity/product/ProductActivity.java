/*
 * Shows the locally stored product catalogue as a two-column grid, which the user can narrow by
 * keyword, attribute filters, product type and category, and order by upload or by popularity.
 * Every filter change writes one of ranktype, type_id_str, is_type, attrs or searchtxt and then
 * calls requestDatas, which rebuilds the Realm query from scratch and binds a new adapter. Tapping
 * a product toggles its favourite flag in Realm and appends the change to a queue kept in shared
 * preferences under sp_product_fav. That queue is sent to the server and emptied on success, and
 * any leftover queue is resent when the view is next built.
 */
package com.seldarel.nabel.activity.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.seldarel.nabel.adapter.GridDividerItemDecoration;
import com.seldarel.nabel.adapter.ProductAdapter;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.FavOffLineBean;
import com.seldarel.nabel.bean.ProductBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.callback.JsonCallback;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.net.ProductManager;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.ScreenUtils;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;
import com.seldarel.nabel.widget.pop.ProductFilterWindow;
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
 * 产品中心
 */
public class ProductActivity extends DrawerActivity implements View.OnClickListener, RankingPopupWindows.OnCaseRankingPopupListener {
    private final String TAG = ProductActivity.class.getSimpleName();

    public static void newIntent(Context context) {
        context.startActivity(new Intent(context, ProductActivity.class));
    }

    /**
     * Request code passed to SearchActivity; onActivityResult treats only results carrying this
     * code as a keyword search.
     */
    private static final int CODE_SEARCH = 0X11;//搜索
    /**
     * Shared by every instance because it is static, so it is never shut down: a second
     * ProductActivity still queues its cover downloads on it.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    private ProductFilterWindow mProductFilterWindow;
    private FrameLayout fl_empty;
    private ImageView ivMenu, iv_guide, iv_favorites;
    private LinearLayout ll_search, ll_black, ll_bar_search, ll_empty, ll_bar;
    private TextView tv_bar_search, tv_hot, tv_new, tv_screen, tv_reset, tv_type;
    private View view_bottom;
    /**
     * Result of the latest query; the item click handler indexes into this field, which at that
     * point holds the same list the current adapter shows.
     */
    private RealmResults<ProductBean> realmResults;
    private Realm realm;

    private int ranktype = 1;//排序：1:最新上传（ProductBean的id排序）、2:热度排行（click_num排序）
    private String type_id_str = "";//以逗号包围，形如:,type_id,
    private String is_type;//产品分类:VR产品、CAD产品，1:VR产品；2:CAD产品；"":所有产品
    /**
     * Attribute filter groups from ProductFilterWindow: ids within one inner list are
     * alternatives, while separate lists must all match, as applied in requestDatas.
     */
    private List<List<String>> attrs;
    private String searchtxt;//搜索关键字

    @Override
    public int initLayoutRes() {
        return R.layout.activity_product;
    }

    @Override
    protected boolean showRecordLayout() {
        return true;
    }

    @Override
    protected boolean showRecordingLayout() {
        return true;
    }

    @Override
    public void initView() {
        bindToolbar((Toolbar) findViewById(R.id.toolbar));
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        tv_screen = (TextView) findViewById(R.id.tv_screen);
        ll_bar = (LinearLayout) findViewById(R.id.ll_bar);
        view_bottom = findViewById(R.id.view_bottom);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridDividerItemDecoration(5, ConvertUtils.dp2px(5.0F, this), Color.WHITE));
        recyclerView.setHasFixedSize(true);
        ivMenu.setOnClickListener(new DrawerActivity.MenuOnClickListener());
        tv_screen.setOnClickListener(this);
        iv_guide = (ImageView) findViewById(R.id.iv_guide);
        iv_favorites = (ImageView) findViewById(R.id.iv_favorites);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_new = (TextView) findViewById(R.id.tv_new);
        tv_hot = (TextView) findViewById(R.id.tv_hot);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_bar_search = (LinearLayout) findViewById(R.id.ll_bar_search);
        ll_black = (LinearLayout) findViewById(R.id.ll_black);
        tv_bar_search = (TextView) findViewById(R.id.tv_bar_search);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        fl_empty = (FrameLayout) findViewById(R.id.fl_empty);
        iv_guide.setOnClickListener(this);
        iv_favorites.setOnClickListener(this);
        tv_type.setOnClickListener(this);
        tv_new.setOnClickListener(this);
        tv_hot.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        tv_bar_search.setOnClickListener(this);
        ll_black.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        // These starting values match what resetData sets, so the first query shows every listed
        // product, newest upload first.
        attrs = new ArrayList<>();
        searchtxt = "";
        ranktype = 1;
        is_type = "";
        // listCase must be filled before resetData or the type popup read it by index.
        initCase();
        //保存离线时的产品收藏
        String product_fav = AppApplication.getInstance().getSpUtils().getString("sp_product_fav", "");
        // A non-empty value is a JSON queue written by favOffLine that no successful send has
        // cleared yet; resending it here lets earlier toggles reach the server, and the key is
        // emptied only on success.
        if (!TextUtils.isEmpty(product_fav)) {
            ProductManager.getInstance().productFavOffLine(product_fav, new JsonCallback<BaseRespone>() {
                @Override
                public void onSuccess(Response<BaseRespone> response) {
                    //保存成功，清除本地保存的产品收藏信息
                    AppApplication.getInstance().getSpUtils().putString("sp_product_fav", "");
                }
            });
        }
        // The Realm must be open before requestDatas, which queries it directly; it is closed in
        // onDestroy.
        realm = AppApplication.getRealmInstance();
        requestDatas(attrs, searchtxt, ranktype, is_type);
    }

    /**
     * 请求结果集
     *
     * @param attrs
     * @param searchtxt
     * @param ranktype
     */
    protected void requestDatas(final List<List<String>> attrs, String searchtxt, final int ranktype, String is_type) {
        Log.e(TAG, "requestDatas== searchtxt=" + searchtxt + ",ranktype=" + ranktype + ",is_type=" + is_type + ",type_id_str=" + type_id_str);
        // Each later step re-queries the previous RealmResults, so every active filter is ANDed
        // with this base condition of status and isback both "1". An empty string or empty list
        // skips its step.
        realmResults = realm.where(ProductBean.class).equalTo("status", "1").equalTo("isback", "1").findAll();
        // The keyword matches case-insensitively anywhere in the Chinese name, English name or
        // model number: for searchtxt "ab" the pattern is *ab*, so "Tabby" matches.
        if (!TextUtils.isEmpty(searchtxt))
            realmResults = realmResults.where().like("product_name", "*" + searchtxt + "*", Case.INSENSITIVE).or().like("product_name_en", "*" + searchtxt + "*", Case.INSENSITIVE).or().like("model_number", "*" + searchtxt + "*", Case.INSENSITIVE).findAll();
        // showFilterPop wraps the id in commas so this substring test matches whole ids only:
        // ",5," is found in ",3,5," but not in ",15,".
        if (!TextUtils.isEmpty(type_id_str))
            realmResults = realmResults.where().contains("type_id_str", type_id_str).findAll();
        // Within one group, in() keeps a product holding any listed attribute id, and each pass
        // narrows the previous result, so groups [[a,b],[c]] keep products having (a or b) and c.
        if (attrs != null && !attrs.isEmpty()) {
            for (int i = 0; i < attrs.size(); i++) {
                List<String> attr = attrs.get(i);
                String[] filterAttrArr = attrs.get(i).toArray(new String[attr.size()]);
                realmResults = realmResults.where().in("attrs.sattrs.id", filterAttrArr).findAll();
            }
        }
        // Any non-empty value other than "1" selects CAD products, which is how "2" from the type
        // popup is handled.
        if (!TextUtils.isEmpty(is_type))
            if ("1".equals(is_type))
                realmResults = realmResults.where().equalTo("isVR", "1").findAll();
            else
                realmResults = realmResults.where().equalTo("isCAD", "1").findAll();

        // is_top ascending is the first sort key in both orders, so it outranks id or click_num;
        // any ranktype other than 1 sorts by click count.
        if (ranktype == 1)
            realmResults = realmResults.where().sort("is_top", Sort.ASCENDING, "id", Sort.DESCENDING).findAll();//最新上传
        else
            realmResults = realmResults.where().sort("is_top", Sort.ASCENDING, "click_num", Sort.DESCENDING).findAll();//热度排行
        showToast("匹配" + realmResults.size() + "个结果");
        if (realmResults.size() > 0) ll_empty.setVisibility(View.GONE);
        else ll_empty.setVisibility(View.VISIBLE);
        // A new adapter and click listener are bound on every query instead of updating the old
        // adapter.
        adapter = new ProductAdapter(ProductActivity.this, realmResults, true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Offline, the toggle is refused before anything is written to Realm or queued.
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                ProductBean old = realmResults.get(position);
                FavOffLineBean favOffLineBean = new FavOffLineBean();
                favOffLineBean.setProduct_id(old.getId() + "");
                favOffLineBean.setToken(LoginManager.getInstance().getUserToken());
                // The new state is derived from the current one: "1" becomes "2", while "2", null
                // or any other value becomes "1", meaning favourited.
                favOffLineBean.setState("1".equals(old.getIs_fav()) ? "2" : "1");
                // Writing to a managed Realm object needs an open transaction; after the commit
                // the object reports the new flag, so the toast below reads the updated value.
                realm.beginTransaction();
                realmResults.get(position).setIs_fav("1".equals(old.getIs_fav()) ? "2" : "1");
                realm.commitTransaction();
                favOffLine(favOffLineBean);
                ToastUtils.showShortToast("1".equals(realmResults.get(position).getIs_fav()) ? "产品收藏成功" : "产品取消收藏成功");
            }
        });
    }

    /**
     * 收藏
     *
     * @param favOffLineBean
     */
    private void favOffLine(FavOffLineBean favOffLineBean) {
        // The change is appended to the pending queue and the whole queue is sent, so earlier
        // unsent toggles travel with it: with two entries already stored, the request carries
        // three.
        String product_fav = AppApplication.getInstance().getSpUtils().getString("sp_product_fav", "");
        List<FavOffLineBean> favOffLineBeans = null;
        if (!TextUtils.isEmpty(product_fav))
            favOffLineBeans = ConvertGson.fromJson(product_fav, new TypeToken<List<FavOffLineBean>>() {
            }.getType());
        // When nothing is stored, or fromJson returns null, a fresh queue is started.
        if (favOffLineBeans == null)
            favOffLineBeans = new ArrayList<>();
        favOffLineBeans.add(favOffLineBean);
        // The queue is saved before the request so that, if the send does not succeed, initView
        // resends it the next time this screen is built.
        AppApplication.getInstance().getSpUtils().putString("sp_product_fav", ConvertGson.toJson(favOffLineBeans));
        //产品在线收藏或取消收藏
        ProductManager.getInstance().productFavOffLine(ConvertGson.toJson(favOffLineBeans), new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                // Only a successful response empties the stored queue.
                AppApplication.getInstance().getSpUtils().putString("sp_product_fav", "");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both favourites and the selection guide are blocked offline with a toast.
            case R.id.iv_favorites:
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                ProductFavoriteActivity.newIntent(this);
                break;
            case R.id.iv_guide:
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                ProductGuideActivity.newIntent(this);
                break;
            // Both entry points open SearchActivity for a result; the keyword comes back through
            // onActivityResult with CODE_SEARCH.
            case R.id.ll_search://搜索
            case R.id.tv_bar_search:
                SearchActivity.newIntent(this, CODE_SEARCH, SearchActivity.TYPE_PRODUCT);
                break;
            // Leaving search mode restores the normal toolbar and clears the keyword and every
            // filter, as onBackPressedSupport does.
            case R.id.ll_black://返回
                mToolbar.setVisibility(View.VISIBLE);
                ll_bar_search.setVisibility(View.GONE);
                resetData("");
                break;
            // Changing the order keeps all other filters; the two labels' colours mark which order
            // is active.
            case R.id.tv_new://按最新上传查询
                ranktype = 1;
                tv_new.setTextColor(getResources().getColor(R.color.color_313131));
                tv_hot.setTextColor(getResources().getColor(R.color.color_999999));
                requestDatas(attrs, searchtxt, ranktype, is_type);
                break;
            case R.id.tv_hot://按热度排行查询
                ranktype = 2;
                tv_hot.setTextColor(getResources().getColor(R.color.color_313131));
                tv_new.setTextColor(getResources().getColor(R.color.color_999999));
                requestDatas(attrs, searchtxt, ranktype, is_type);
                break;
            case R.id.tv_type:
                showTypePopupWindows();
                break;
            case R.id.tv_screen://筛选
                showFilterPop();
                break;
            case R.id.tv_reset://重置
                resetData("");
                break;
        }
    }

    /**
     * 显示产品筛选
     */
    private void showFilterPop() {
        // The window is built once and reused, so its selections persist between openings;
        // resetData sets it to null so the next opening starts blank.
        if (mProductFilterWindow == null) {
            mProductFilterWindow = new ProductFilterWindow(mContext) {
                @Override
                public void onDefine(List<List<String>> attrlist, String product_attr, int type_id) {
                    // attrs takes the window's list, and a type_id of 0 or less means no type
                    // filter; otherwise, for example, 12 becomes ",12,".
                    attrs = attrlist;
                    if (type_id > 0)
                        type_id_str = "," + type_id + ",";
                    else
                        type_id_str = "";
                    //保存产品属性查询记录
                    saveProductAttr(product_attr);
                    requestDatas(attrs, searchtxt, ranktype, is_type);
                }
            };
        }
        // The height is read from fl_empty's current size each time the window is shown.
        mProductFilterWindow.setHeight(fl_empty.getHeight());
        mProductFilterWindow.show(ll_bar);
    }

    //图片类别
    private List<String> listCase;
    /**
     * Index into listCase of the chosen category; 0, 1 and 2 map to is_type "", "1" and "2" in
     * onCaseRankingPopupListener.
     */
    protected int selectIndexCase = 0;

    /**
     * 初始化案例标签栏
     */
    private void initCase() {
        // The order matters: each label's position is the selected index that becomes is_type.
        listCase = new ArrayList<>();
        listCase.add("全部产品");
        listCase.add("VR产品");
        listCase.add("CAD产品");
    }

    protected RankingPopupWindows caseRankingPopupWindows;

    private void showTypePopupWindows() {
        if (caseRankingPopupWindows == null) {//案例类别弹窗控件初始化为空或是cancel掉所以设置为Nll为空，此时点击案例类别弹窗出来。当控件已经初始化，但被cancel，不会执行，需要手动设置caseRankingPopupWindows = null即可恢复可执行状态
            View popupView = LayoutInflater.from(this).inflate(R.layout.layout_popup_case, null);
            View viewBg = popupView.findViewById(R.id.view_bg);
            // tv_type stays highlighted while the popup is open; onCaseRankingPopupListener greys
            // it again.
            tv_type.setTextColor(getResources().getColor(R.color.color_313131));
            caseRankingPopupWindows = new RankingPopupWindows(this, popupView, listCase, selectIndexCase, this);
            // Sizes the background view from the popup's measured content before the popup is
            // first shown.
            initPopupHeight(view_bottom, viewBg, caseRankingPopupWindows);
            caseRankingPopupWindows.showAsDropDown(ll_bar);
            caseRankingPopupWindows.setOutsideTouchable(false);
            // Dismissing the popup by any route sets the field back to null, so the next tap on
            // tv_type builds a fresh popup with the current selectIndexCase.
            caseRankingPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (caseRankingPopupWindows != null) {
                        caseRankingPopupWindows.dismiss();
                        caseRankingPopupWindows = null;
                    }
                }
            });
            viewBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (caseRankingPopupWindows != null) {
                        caseRankingPopupWindows.dismiss();
                        caseRankingPopupWindows = null;
                    }
                }
            });
        } else {
            caseRankingPopupWindows.showAsDropDown(ll_bar);
        }
    }

    /**
     * 设置弹窗高度，使用匹配父窗体-目标控件位置
     *
     * @param viewPosition
     * @param popupWindow
     */
    protected void initPopupHeight(View viewPosition, View view, PopupWindow popupWindow) {
        // Any null argument leaves the layout untouched.
        if (viewPosition == null) {
            return;
        }
        if (view == null)
            return;
        if (popupWindow == null)
            return;
        final int windowHeight = ScreenUtils.getScreenHeight(this);
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the content reports its natural
        // height without a parent limit.
        popupWindow.getContentView().measure(0, 0);
        final int popupHeight = popupWindow.getContentView().getMeasuredHeight();
        final int[] location = new int[2];
        viewPosition.getLocationOnScreen(location);
        final int targetX = location[0];
        final int targetY = location[1];
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // The background gets whatever space remains below the target and the popup content: with
        // a 1920 px screen, a 600 px popup and the target at y 300, it gets 1020 px. The cast
        // requires the view's parent to be a LinearLayout.
        layoutParams.height = windowHeight - popupHeight - targetY;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 产品标签回调信息
     *
     * @param chooseCaseType 选中的案例类别项名称
     * @param selectIndex    案例类别选中项下标
     */
    @Override
    public void onCaseRankingPopupListener(List chooseCaseType, int selectIndex) {
        tv_type.setTextColor(getResources().getColor(R.color.color_999999));
        if (caseRankingPopupWindows != null) {//将案例类别对调选中项赋值到案例类别并按选择的案例类别查询相关类型
            caseRankingPopupWindows.dismiss();
            caseRankingPopupWindows = null;
        }
        // Because the popup has already been closed, an empty choice just ends here and changes no
        // filter.
        if (chooseCaseType == null || chooseCaseType.isEmpty())
            return;
        is_type = "";
        selectIndexCase = selectIndex;
        // Index 0 means all products; 1 or 2 become is_type "1" or "2", which requestDatas maps to
        // the VR or CAD flag.
        if (selectIndexCase == 0)
            is_type = "";//产品分类:VR产品、CAD产品，1:VR产品；2:CAD产品；"":所有产品
        else
            is_type = "" + selectIndexCase;
        tv_type.setText(listCase.get(selectIndexCase));
        requestDatas(attrs, searchtxt, ranktype, is_type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult===requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Returned data switches the screen into search mode; hiding the toolbar is also how
        // onBackPressedSupport later detects that mode.
        if (requestCode == CODE_SEARCH) {
            if (data != null) {
                String name = data.getStringExtra("search");
                mToolbar.setVisibility(View.GONE);
                ll_bar_search.setVisibility(View.VISIBLE);
                tv_bar_search.setText(name);
                //保存关键字
                saveProductSearchtxt(name);
                // All other filters are cleared, so the keyword becomes the only condition.
                resetData(name);
            }
        }
    }

    /**
     * 保存产品搜索关键字，无需等待结果
     *
     * @param txt
     */
    private void saveProductSearchtxt(String txt) {
        // Empty keywords are not recorded; the response is only logged.
        if (TextUtils.isEmpty(txt))
            return;
        ProductManager.getInstance().saveProductSearchtxt(txt, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response response) {
                Log.e(TAG, "产品搜索关键字记录");
            }
        });
    }

    /**
     * 保存产品筛选属性记录
     *
     * @param attrJson
     */
    private void saveProductAttr(String attrJson) {
        Log.e(TAG, attrJson);
        // An empty attribute record is not sent; the response is only logged.
        if (TextUtils.isEmpty(attrJson))
            return;
        ProductManager.getInstance().saveProductAttr(attrJson, new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response response) {
                Log.e("111", "产品属性记录");
            }
        });
    }

    /**
     * 重置查询
     */
    private void resetData(String keystr) {
        // Restores every filter to the initView defaults and sets searchtxt to keystr, so an empty
        // keystr shows the full catalogue. Dropping mProductFilterWindow discards its stored
        // selections.
        attrs.clear();
        mProductFilterWindow = null;
        ranktype = 1;
        tv_new.setTextColor(getResources().getColor(R.color.color_313131));
        tv_hot.setTextColor(getResources().getColor(R.color.color_999999));
        selectIndexCase = 0;
        is_type = "";
        type_id_str = "";
        searchtxt = keystr;
        tv_type.setText(listCase.get(0));
        requestDatas(attrs, searchtxt, ranktype, is_type);
    }

    @Override
    public void onBackPressedSupport() {
        // A hidden toolbar means search mode is active, so back leaves search mode instead of
        // closing the screen.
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
        // Closes the Realm opened in initView; the check skips the call when it is already closed.
        if (!realm.isClosed())
            realm.close();
        super.onDestroy();
    }
}
