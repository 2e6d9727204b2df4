/*
 * Shows one product read from the local Realm database by the id in the intent: its name, model
 * number, text, a list of parameters and an image banner. onCreate reads the id and looks up the
 * record, reports a click when online, binds the views and then fills them, so initView must run
 * before initData. Each banner image uses a local copy when one exists or the device is offline,
 * and otherwise a remote URL; those remote paths are queued in downList and fetched on the
 * executor after the banner starts. A favourite toggle is sent to the server together with any
 * queued offline changes, and on success the handler writes the new state into the Realm record
 * and the icon on the thread the handler was created on. onDestroy closes Realm and shuts down the
 * executor.
 */
package com.seldarel.nabel.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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
import com.seldarel.nabel.activity.home.WebViewActivity;
import com.seldarel.nabel.activity.utils.ShowImageActivity;
import com.seldarel.nabel.adapter.LinearDividerItemDecoration;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.FavOffLineBean;
import com.seldarel.nabel.bean.ProductAttrsSattrBean;
import com.seldarel.nabel.bean.ProductBean;
import com.seldarel.nabel.bean.ProductFav;
import com.seldarel.nabel.bean.ProductImgBean;
import com.seldarel.nabel.bean.ProductParamsBean;
import com.seldarel.nabel.bean.ShareBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.callback.JsonCallback;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.net.ProductManager;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.FileUtils;
import com.seldarel.nabel.utils.HttpDownloader;
import com.seldarel.nabel.utils.ImgGlideLoader;
import com.seldarel.nabel.utils.RecordManager;
import com.seldarel.nabel.utils.SpUtils;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;
import com.seldarel.nabel.widget.MyBanner;
import com.seldarel.nabel.widget.dialog.CommonDialogBuilder;
import com.seldarel.nabel.widget.pop.SharePop;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 产品详情页
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    private MyBanner banner;
    private TextView tv_name, tv_number, tv_content, tv_notData, tv_cad, tv_vr, tv_case;
    private RecyclerView recyclerView;
    private ImageView iv_mark, iv_fav, iv_share;
    private List<ProductParamsBean> paramBeans;
    private LinearLayout ll_black, ll_down;
    private View line;
    private Realm realm;
    private ProductBean productBean;
    private SpUtils spUtils;
    private CommonDialogBuilder sendDialog;//下载对话框
    private SharePop sharePop;
    /**
     * Product id from the intent, 0 when the extra is missing; it is used for the Realm lookup,
     * click statistics, favourite requests and the case list.
     */
    private int id = 0;
    /**
     * Both lists are filled in the same pass over the images, one entry each per non-empty image
     * path, so banner index i always matches show_urls index i. urls holds what the banner loads
     * (a local path or a remote URL) and show_urls holds the raw paths passed to the full-screen
     * viewer.
     */
    private ArrayList<String> urls, show_urls;
    /**
     * Pool sized to the processor count; only downImage submits work to it, and onDestroy shuts it
     * down.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    public static void newIntent(Context context, int id) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("product_id", id);
        context.startActivity(intent);
    }

    /**
     * Use this overload when the caller needs a result back; the favourites list passes
     * FavoriteActivity.CODE_FAV here.
     */
    public static void newIntent(Activity activity, int id, int requestId) {
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("product_id", id);
        activity.startActivityForResult(intent, requestId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // Defaults to 0 when no id was passed.
        id = getIntent().getIntExtra("product_id", 0);
        realm = AppApplication.getRealmInstance();
        // findFirst gives a Realm-managed object, or null when no product has this id; a managed
        // object is tied to this Realm, so it is only usable until onDestroy closes it.
        productBean = realm.where(ProductBean.class).equalTo("id", id).findFirst();
        spUtils = AppApplication.getInstance().getSpUtils();
        if (SystemUtil.isNetworkConnected(this)) {
            // The click is counted only when a connection exists at creation, and the response is
            // ignored.
            addProductClick();
        }
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A WeiXin value of "WeiXin" is taken as a finished share; clearing it first makes the tip
        // show only once. The share popup is closed if it was ever opened.
        SpUtils spUtils = new SpUtils(AppApplication.getInstance().getApplicationContext());
        if (spUtils.getString("WeiXin", "").equals("WeiXin")) {
            spUtils.put("WeiXin", "");
            if (sharePop != null)
                sharePop.dismiss();
            showTipWindow("分享成功");
        }

    }

    private void initView() {
        banner = (MyBanner) findViewById(R.id.banner);
        tv_name = findViewById(R.id.tv_name);
        tv_number = findViewById(R.id.tv_number);
        tv_content = findViewById(R.id.tv_content);
        tv_cad = findViewById(R.id.tv_cad);
        tv_vr = findViewById(R.id.tv_vr);
        tv_case = findViewById(R.id.tv_case);
        recyclerView = findViewById(R.id.recyclerView);
        ll_black = findViewById(R.id.ll_black);
        iv_mark = findViewById(R.id.iv_mark);
        iv_fav = findViewById(R.id.iv_fav);
        iv_share = findViewById(R.id.iv_share);
        ll_down = findViewById(R.id.ll_down);
        line = findViewById(R.id.line);
        tv_notData = findViewById(R.id.tv_notData);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 10dp gap between parameter rows.
        recyclerView.addItemDecoration(new LinearDividerItemDecoration(ConvertUtils.convertDIP2PX(this, 10)));
        // adapter is a field created at construction, so it already exists here.
        recyclerView.setAdapter(adapter);

        tv_cad.setOnClickListener(this);
        tv_vr.setOnClickListener(this);
        tv_case.setOnClickListener(this);
        ll_black.setOnClickListener(this);
        iv_mark.setOnClickListener(this);
        iv_fav.setOnClickListener(this);
        iv_share.setOnClickListener(this);

        //轮播图的一些设置
        banner.setBannerStyle(BannerConfig.NUM_INDICATOR);
        banner.setImageLoader(new ImgGlideLoader());
        banner.isAutoPlay(false);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        // The clicked index is used directly in show_urls, which is aligned with the banner's
        // urls.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {
                ShowImageActivity.newIntent(mActivity, show_urls, i);
            }
        });

    }

    private void initData() {
        // Without a product record the views keep their layout defaults and no images are queued.
        if (productBean == null)
            return;

        String isVR = productBean.getIsVR();
        String isCAD = productBean.getIsCAD();
        // A value of "2" hides an option. When both are "2" the whole download bar is hidden;
        // otherwise only the missing button and the divider are hidden. Example: isCAD "1", isVR
        // "2" hides tv_vr and line and keeps tv_cad.
        if ("2".equals(isVR) && "2".equals(isCAD)) {
            ll_down.setVisibility(View.GONE);
        } else {
            if ("2".equals(isCAD)) {
                tv_cad.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            if ("2".equals(isVR)) {
                tv_vr.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
        }
        tv_name.setText(productBean.getProduct_name());
        tv_number.setText(productBean.getModel_number());
        tv_content.setText(productBean.getContent());
        // Only "1" counts as favourited; any other value, including null, shows the default icon.
        if ("1".equals(productBean.getIs_fav())) {
            iv_fav.setImageResource(R.mipmap.icon_fav_select);
        } else {
            iv_fav.setImageResource(R.mipmap.icon_fav_default);
        }


        // Each attribute becomes one row whose value joins its sub-attribute names with "、".
        // Example: sub-attributes A, B, C build "A、B、C、", and removing the last character gives
        // "A、B、C"; no sub-attributes gives "".
        paramBeans = new ArrayList<>();
        for (int j = 0; j < productBean.getAttrs().size(); j++) {
            ProductParamsBean paramsBean = new ProductParamsBean();
            paramsBean.setParam_name(productBean.getAttrs().get(j).getAttr_name());
            StringBuilder builder = new StringBuilder();
            for (ProductAttrsSattrBean bean : productBean.getAttrs().get(j).getSattrs())
                builder.append(bean.getAttr_name()).append("、");
            // drop the trailing separator, if any
            paramsBean.setParam_value(builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "");
            paramBeans.add(paramsBean);
        }
        // Plain params are appended after the attribute rows, so attribute rows always come first.
        if (productBean.getParams().size() > 0)
            paramBeans.addAll(productBean.getParams());

        adapter.setNewData(paramBeans);

        urls = new ArrayList<>();
        show_urls = new ArrayList<>();
        for (ProductImgBean imgBean : productBean.getProduct_img()) {
            if (!TextUtils.isEmpty(imgBean.getImg_path())) {
                show_urls.add(imgBean.getImg_path());
                // A local path is also used when offline, even if that file is missing, because
                // nothing could be downloaded. When online and the file is missing, the full-size
                // remote URL is shown and the path is queued so a later visit can use the local
                // copy.
                if (FileUtils.isFileExists(new File(Constants.SDCARD_HIDE_PATH + imgBean.getImg_path())) || !SystemUtil.isNetworkConnected(this)) {
                    urls.add(Constants.SDCARD_HIDE_PATH + imgBean.getImg_path());
                } else {
                    urls.add(ApiManager.createImgURL(imgBean.getImg_path(), ApiManager.IMG_F));
                    downList.add(imgBean.getImg_path());
                }
            }
        }
        // The no-data label shows only when no image has a non-empty path.
        if (urls.isEmpty()) {
            tv_notData.setVisibility(View.VISIBLE);
        } else {
            tv_notData.setVisibility(View.GONE);
            banner.setImages(urls);
            banner.start();
        }

        //从网络上获取图片至本地
        downImage();
    }

    @Override
    protected void onDestroy() {
        // After this the handler finds the Realm closed and skips its write, which covers a
        // favourite response that arrives after the page is gone.
        realm.close();
        // shutdown does not stop a download in progress; the download loop ends at its next
        // isFinishing check.
        executorService.shutdown();
        super.onDestroy();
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
    public void onClick(View v) {
        // Share, favourite, VR and CAD need a connection and are checked for one first; every
        // action except back also needs a loaded product.
        switch (v.getId()) {
            case R.id.tv_cad:
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                if (productBean == null)
                    return;
                showSendDialog();
                break;
            case R.id.tv_vr:
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                if (productBean == null)
                    return;
                WebViewActivity.newIntent(mContext, productBean.getVR_url(), "VR体验");
                break;
            case R.id.tv_case:
                if (productBean == null)
                    return;
                // The case screen opens only when the product has at least one case.
                if (productBean.getCase_list().size() > 0) {
                    ProductCasesActivity.newIntent(this, id);
                } else {
                    showShortToast("暂无相关案例");
                }
                break;
            case R.id.ll_black:
                finish();
                break;
            case R.id.iv_mark:
                if (productBean == null)
                    return;
                addRecord();
                break;
            case R.id.iv_fav:
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                if (productBean == null)
                    return;
                // The request asks for the opposite of the stored state: "1" sends a removal, any
                // other value sends an add.
                boolean isFav = !"1".equals(productBean.getIs_fav());//true - add fav; false - cancel fav
                favOffLine(isFav);
                break;
            case R.id.iv_share:
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                if (productBean == null)
                    return;
                shareProduct();
                break;
        }
    }


    private void addRecord() {//添加足迹

        // Recording needs a number or a token from RecordManager; only when both are empty is the
        // user asked to start store-visit recording.
        if (TextUtils.isEmpty(RecordManager.getInstance().getNum()) && TextUtils.isEmpty(RecordManager.getInstance().getToken())) {
            ToastUtils.showToast("请先开启进店记录");
        } else {
            // A snapshot of the product's list fields, stored under the product id as a string.
            ProductFav productFav = new ProductFav(productBean.getId(),
                    productBean.getProduct_name(), productBean.getModel_number(),
                    productBean.getPreview(), productBean.getIsVR(), productBean.getIsCAD());
            RecordManager.getInstance().addProductFooterList(String.valueOf(productBean.getId()), productFav);
            showTipWindow("记录成功");
        }

    }

    private void shareProduct() {
        // The share data comes from the server; DialogCallback is tied to this activity, and the
        // popup opens only on success.
        ProductManager.getInstance().productShare(productBean.getId() + "",
                new DialogCallback<BaseRespone<ShareBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseRespone<ShareBean>> response) {
                        ShareBean data = response.body().data;
                        showSharePop(data);
                    }
                });
    }

    private void showSharePop(ShareBean shareBean) {
        // The popup is created once and reused; onResume also dismisses it after a share.
        if (sharePop == null)
            sharePop = new SharePop(this);
        // The shared image is the preview path plus the IMG_T suffix, or an empty string when
        // there is no preview.
        String url = "";
        if (!TextUtils.isEmpty(productBean.getPreview()))
            url = productBean.getPreview() + ApiManager.IMG_T;
        sharePop.setData(shareBean, url, productBean.getProduct_name(), productBean.getModel_number(), productBean.getContent());
        sharePop.showCenter(getWindow().getDecorView());
    }

    private void showSendDialog() {
        // The dialog and its buttons are built on the first call only; later calls reuse the same
        // view through showDialog, so earlier email text stays in the field.
        if (sendDialog == null) {
            sendDialog = new CommonDialogBuilder();
            sendDialog.createDialog(this, R.layout.dialog_download_file, 0.98f, 0.f, Gravity.CENTER);
            sendDialog.setOnClick(R.id.btn_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDialog.cancle();
                }
            });
            sendDialog.setOnClick(R.id.btn_send, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The email is trimmed, and an empty value stops the request before anything
                    // is sent.
                    final String email = ((EditText) sendDialog.getView(R.id.edt_email)).getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        ToastUtils.showShortToast("请填写邮箱地址");
                        return;
                    }
                    // The dialog closes only when the send succeeds.
                    ProductManager.getInstance().sendProductCAD(email, productBean.getId() + "", new DialogCallback<BaseRespone>(mActivity) {
                        @Override
                        public void onSuccess(Response<BaseRespone> response) {
                            ToastUtils.showShortToast("下载成功\n附件已发至您提供的邮箱！");
                            sendDialog.cancle();
                        }
                    });
                }
            });
        } else {
            sendDialog.showDialog();
        }

    }

    private void favOffLine(boolean isFav) {//收藏/取消收藏
        // Favourite changes not yet accepted by the server are kept as a JSON list under
        // sp_product_fav. The new change is appended, and the whole list is sent. Example: stored
        // [{5, "2"}] plus a new add for product 7 sends [{5, "2"}, {7, "1"}].
        String favJson = spUtils.getString("sp_product_fav", "");
        List<FavOffLineBean> dataOffLine = null;
        if (!TextUtils.isEmpty(favJson))
            dataOffLine = ConvertGson.fromJson(favJson, new TypeToken<List<FavOffLineBean>>() {
            }.getType());
        if (dataOffLine == null)
            dataOffLine = new ArrayList<>();
        FavOffLineBean offLineBean = new FavOffLineBean();
        offLineBean.setProduct_id("" + id);
        offLineBean.setToken(LoginManager.getInstance().getUserToken());
        // "1" asks to add a favourite and "2" asks to remove it, the same format the favourites
        // list uses.
        offLineBean.setState(isFav ? "1" : "2");
        dataOffLine.add(offLineBean);
        ProductManager.getInstance().productFavOffLine(ConvertGson.toJson(dataOffLine), new JsonCallback<BaseRespone>() {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                // The message passes the requested state to the handler (1 add, 0 remove), which
                // updates Realm and the icon. The queued list is cleared only here, once the
                // server has accepted the changes.
                handler.sendEmptyMessage(isFav ? 1 : 0);
                spUtils.putString("sp_product_fav", "");
            }
        });
    }

    private void addProductClick() {//产品点击统计
        // Statistics only; an empty success handler means the result has no effect on the page.
        ProductManager.getInstance().addProductClick(id + "", new JsonCallback<BaseRespone>() {
            @Override
            public void onSuccess(Response response) {
            }
        });
    }

    /**
     * Filled by initData with paths whose local file was missing while online, and read by the
     * download task.
     */
    private List<String> downList = new ArrayList<>();

    private void downImage() {//下载图片
        // Nothing is started when no path is queued or there is no connection.
        if (downList.isEmpty() || !SystemUtil.isNetworkConnected(this))
            return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                for (String imgPath : downList) {
                    // The loop stops between files once the activity is finishing; a file already
                    // downloading still completes.
                    if (isFinishing())
                        return;
                    // Same local path scheme as initData, so the next opening of this product
                    // finds the file and shows it from disk.
                    String localPath = Constants.SDCARD_HIDE_PATH + imgPath;
                    String url = ApiManager.createImgURL(imgPath, ApiManager.IMG_F);
                    HttpDownloader.downfile(url, localPath);
                }
            }
        });
    }

    /**
     * The handler is created while the activity is constructed, so its messages run on that
     * thread, the same thread that owns this Realm and productBean.
     */
    private Handler handler = new Handler() {//请求的收藏状态（what 1：收藏，0：取消）；页面已关闭 realm 时不再写
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (realm.isClosed()) return;
            // The is_fav change is made inside a transaction, so it is saved to the Realm record
            // and later screens read the new state.
            realm.beginTransaction();
            if (msg.what == 0) {
                productBean.setIs_fav("2");
                iv_fav.setImageResource(R.mipmap.icon_fav_default);
                ToastUtils.showShortToast("产品取消收藏成功");
            } else {
                productBean.setIs_fav("1");
                iv_fav.setImageResource(R.mipmap.icon_fav_select);
                ToastUtils.showShortToast("产品收藏成功");
            }
            realm.commitTransaction();
        }
    };

    /**
     * Each row shows one parameter name and its value.
     */
    private BaseQuickAdapter<ProductParamsBean, BaseViewHolder> adapter =
            new BaseQuickAdapter<ProductParamsBean, BaseViewHolder>(R.layout.item_detail_attr) {

                @Override
                protected void convert(BaseViewHolder helper, ProductParamsBean item) {
                    helper.setText(R.id.tv_name, item.getParam_name());
                    helper.setText(R.id.tv_value, item.getParam_value());
                }
            };
}
