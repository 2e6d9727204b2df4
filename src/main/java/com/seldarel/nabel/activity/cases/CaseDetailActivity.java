/*
 * Shows one case read from the local Realm database by the id in the launching intent: name,
 * place, description, an attribute and parameter list, and an image banner. Images already saved
 * under the hidden storage path are shown from disk. Missing ones are shown from their server URL
 * and, when online, queued in downList for a background download after initData. Favourite, share,
 * CAD e-mail and click counting go through CaseManager requests, and a favourite change reaches
 * the Realm object only after the server answers. onCreate must load caseBean before initView and
 * initData, and initData must fill downList before downImage runs.
 */
package com.seldarel.nabel.activity.cases;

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
import com.seldarel.nabel.bean.CaseAttrBean;
import com.seldarel.nabel.bean.CaseAttrSattrBean;
import com.seldarel.nabel.bean.CaseBean;
import com.seldarel.nabel.bean.CaseFav;
import com.seldarel.nabel.bean.CaseImgBean;
import com.seldarel.nabel.bean.CaseParamBean;
import com.seldarel.nabel.bean.FavOffLineBean;
import com.seldarel.nabel.bean.ShareBean;
import com.seldarel.nabel.callback.DialogCallback;
import com.seldarel.nabel.callback.JsonCallback;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.CaseManager;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.FileUtils;
import com.seldarel.nabel.utils.HttpDownloader;
import com.seldarel.nabel.utils.ImgGlideLoader;
import com.seldarel.nabel.utils.RecordManager;
import com.seldarel.nabel.utils.ScreenUtils;
import com.seldarel.nabel.utils.SpUtils;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;
import com.seldarel.nabel.widget.MyBanner;
import com.seldarel.nabel.widget.dialog.CommonDialogBuilder;
import com.seldarel.nabel.widget.pop.CaseProductWindow;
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
 * One onClick switch serves all seven views registered in initView.
 */
public class CaseDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_black, ll_down;
    private MyBanner banner;
    private ImageView iv_mark, iv_fav, iv_share, iv_menu;
    private TextView tv_name, tv_place, tv_content, tv_cad, tv_vr, tv_notData;
    private RecyclerView recyclerView;
    private View line;
    /**
     * What the banner loads, either a local file path or a remote URL. It is built in step with
     * show_urls, so banner positions match between the two lists.
     */
    private ArrayList<String> urls;
    /**
     * Raw img_path values passed to ShowImageActivity on a banner click.
     */
    private ArrayList<String> show_urls;
    private SharePop sharePop;
    private CaseProductWindow caseProductWindow;

    /**
     * Case id from the "case_id" extra. It defaults to 0 when the extra is missing and is used for
     * the Realm lookup and for the favourite and click requests.
     */
    private int id = 0;
    /**
     * Managed Realm row. It is null when no case has this id, so initData and each click branch
     * that reads it check it first.
     */
    private CaseBean caseBean;
    /**
     * Becomes true once a favourite request is sent, whether or not it succeeds, and makes a back
     * press return RESULT_OK.
     */
    private boolean isClickFav = false;

    private CommonDialogBuilder sendDialog;
    private Realm realm;
    private SpUtils spUtils;

    public static void newIntent(Context context,int cid) {
        Intent intent=new Intent(context,CaseDetailActivity.class);
        intent.putExtra("case_id",cid);
        context.startActivity(intent);
    }

    /**
     * The caller gets RESULT_OK under this request code only if the favourite icon was tapped.
     */
    public static void newIntent(Activity activity,int cid,int code) {
        Intent intent=new Intent(activity,CaseDetailActivity.class);
        intent.putExtra("case_id",cid);
        activity.startActivityForResult(intent,code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_detail);
        id = getIntent().getIntExtra("case_id", 0);
        realm = AppApplication.getRealmInstance();
        caseBean = realm.where(CaseBean.class)
                .equalTo("id", id)
                .findFirst();

        spUtils=AppApplication.getInstance().getSpUtils();

        // Each opening counts as one click, but only when a network is present; an offline view is
        // never counted later.
        if (SystemUtil.isNetworkConnected(this)) {
            addCaseClick();
        }

        // The order matters: views must exist before initData fills them, and downImage reads the
        // downList that initData builds.
        initView();
        initData();
        downImage();
    }

    /**
     * A "WeiXin" preference value is taken as a finished share. It is cleared first so the tip
     * shows only once per share, then the share popup is closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SpUtils spUtils=new SpUtils(AppApplication.getInstance().getApplicationContext());
        String state=spUtils.getString("WeiXin","");
        if(state.equals("WeiXin")){
            spUtils.put("WeiXin","");
            if(sharePop!=null){
                sharePop.dismiss();
            }
            showTipWindow("分享成功");
        }
    }

    private void initView() {
        banner = findViewById(R.id.banner);
        tv_name = findViewById(R.id.tv_name);
        tv_place = findViewById(R.id.tv_place);
        tv_content = findViewById(R.id.tv_content);
        tv_cad = findViewById(R.id.tv_cad);
        tv_vr = findViewById(R.id.tv_vr);
        recyclerView = findViewById(R.id.recyclerView);
        ll_black = findViewById(R.id.ll_black);
        iv_mark = findViewById(R.id.iv_mark);
        iv_fav = findViewById(R.id.iv_fav);
        iv_share = findViewById(R.id.iv_share);
        iv_menu = findViewById(R.id.iv_menu);
        ll_down = findViewById(R.id.ll_down);
        line = findViewById(R.id.line);
        tv_notData = findViewById(R.id.tv_notData);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LinearDividerItemDecoration(ConvertUtils.convertDIP2PX(this, 10)));
        // The adapter field is set when the object is built, so it exists here. It stays empty
        // until initData calls setNewData.
        recyclerView.setAdapter(adapter);

        tv_cad.setOnClickListener(this);
        tv_vr.setOnClickListener(this);
        ll_black.setOnClickListener(this);
        iv_mark.setOnClickListener(this);
        iv_fav.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_menu.setOnClickListener(this);

        //设置banner样式
        banner.setBannerStyle(BannerConfig.NUM_INDICATOR);
        //设置图片加载器
        banner.setImageLoader(new ImgGlideLoader());
        //设置自动轮播
        banner.isAutoPlay(false);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Gets the raw paths rather than the banner URLs; the position still lines up
                // because both lists skip the same empty entries.
                ShowImageActivity.newIntent(mActivity, show_urls, position);
            }
        });
    }


    private void initData() {
        // With no case row, every view keeps its layout defaults.
        if (caseBean == null) return;

        String isVR = caseBean.getIsVR();
        String isCAD = caseBean.getIsCAD();
        // "2" marks a missing resource. If both are missing the whole download row is hidden;
        // otherwise only the missing button and the separator line are hidden.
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

        tv_name.setText(caseBean.getCase_name());
        // Empty city or town parts are skipped, e.g. province "A", city "B" and an empty town give
        // "A·B".
        String place = caseBean.getProvince_name();
        if (!TextUtils.isEmpty(caseBean.getCity_name())) {
            place = place + "·" + caseBean.getCity_name();
        }
        if (!TextUtils.isEmpty(caseBean.getTown_name())) {
            place = place + "·" + caseBean.getTown_name();
        }

        tv_place.setText(place);
        tv_content.setText(caseBean.getContent());
        if ("1".equals(caseBean.getIs_fav())) {
            iv_fav.setImageResource(R.mipmap.icon_fav_select);
        } else {
            iv_fav.setImageResource(R.mipmap.icon_fav_default);
        }

        // Attribute rows come first, each joining its sub-attribute names, e.g. "Modern", "Simple"
        // become "Modern、Simple". The case's own parameters follow them.
        paramBeans = new ArrayList<>();
        for (int i = 0; i < caseBean.getAttrs().size(); i++) {
            CaseParamBean c = new CaseParamBean();
            c.setParam_name(caseBean.getAttrs().get(i).getAttr_name());
            StringBuilder sb = new StringBuilder();
            for (CaseAttrSattrBean s : caseBean.getAttrs().get(i).getSattrs()) {
                sb.append(s.getAttr_name()).append("、");
            }
            // drop the trailing separator
            c.setParam_value(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
            paramBeans.add(c);
        }

        if (caseBean.getParams().size() > 0) {
            paramBeans.addAll(caseBean.getParams());
        }

        adapter.setNewData(paramBeans);


        urls = new ArrayList<>();
        show_urls = new ArrayList<>();
        // Entries with an empty img_path are left out of both lists.
        for (CaseImgBean c : caseBean.getCase_img()) {
            if (!TextUtils.isEmpty(c.getImg_path())){
                show_urls.add(c.getImg_path());
                File imgFile = new File(Constants.SDCARD_HIDE_PATH + c.getImg_path());
                // A missing file is shown from the server URL and queued for download only when
                // online. In every other case the local path is used.
                if (!FileUtils.isFileExists(imgFile) && SystemUtil.isNetworkConnected(this)) {
                    urls.add(ApiManager.createImgURL(c.getImg_path(), ApiManager.IMG_F));
                    downList.add(c.getImg_path());
                } else {
                    urls.add(Constants.SDCARD_HIDE_PATH + c.getImg_path());
                }
            }
        }

        // With no usable image the banner is never started and a placeholder text is shown.
        if (urls.isEmpty()) {
            tv_notData.setVisibility(View.VISIBLE);
        } else {
            tv_notData.setVisibility(View.GONE);
            banner.setImages(urls);
            banner.start();
        }

    }

    private List<CaseParamBean> paramBeans;

    /**
     * Each row shows a parameter name and its value.
     */
    private BaseQuickAdapter<CaseParamBean, BaseViewHolder> adapter = new BaseQuickAdapter<CaseParamBean, BaseViewHolder>(R.layout.item_detail_attr) {
        @Override
        protected void convert(BaseViewHolder helper, CaseParamBean item) {
            helper.setText(R.id.tv_name, item.getParam_name());
            helper.setText(R.id.tv_value, item.getParam_value());
        }
    };

    @Override
    public void onClick(View v) {
        // Marking and the product menu work offline. Favourite, share, CAD and VR first check for
        // a network and then for caseBean.
        switch (v.getId()) {
            case R.id.ll_black:
                onBackPressedSupport();
                break;
            case R.id.iv_mark:
                if (caseBean == null) return;
                addRecord();
                break;
            case R.id.iv_fav:
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                if (caseBean == null) return;
                // Any is_fav value other than "1" counts as not favourited, so the tap asks for a
                // favourite.
                boolean fav = !"1".equals(caseBean.getIs_fav());
                favOffLine(fav);
                break;
            case R.id.iv_share:
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                if (caseBean == null) return;
                shareProduct();
                break;
            case R.id.iv_menu:
                if (caseBean == null) return;
                // The product popup opens only when the case lists at least one product.
                if (caseBean.getProduct_list().size() > 0){
                    showCaseProductPop();
                }else {
                    showShortToast("暂无相关产品");
                }

                break;
            case R.id.tv_cad:
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                if (caseBean == null) return;
                showSendDialog();
                break;
            case R.id.tv_vr:
                if (!SystemUtil.isNetworkConnected(mActivity)) {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    return;
                }
                if (caseBean == null) return;
                WebViewActivity.newIntent(mContext,caseBean.getVR_url(),"VR体验");
                break;
        }
    }

    /**
     * Recording is allowed when RecordManager holds either a non-empty number or a non-empty
     * token. The case is stored under its id as a string.
     */
    private void addRecord() {
        if (!TextUtils.isEmpty(RecordManager.getInstance().getNum()) ||
                !TextUtils.isEmpty(RecordManager.getInstance().getToken())) {
            CaseFav caseFav=new CaseFav(caseBean.getId(),caseBean.getCase_name(),caseBean.getStar(),caseBean.getPreview(),caseBean.getIsVR(),caseBean.getIsCAD());
            RecordManager.getInstance().addCaseFooterList(caseBean.getId()+"",caseFav);
            showTipWindow("记录成功");
        } else {
            ToastUtils.showToast("请先开启进店记录");
        }
    }

    /**
     * The dialog is built and wired on the first call; later calls show the same instance again.
     */
    private void showSendDialog() {
        if (sendDialog == null) {
            sendDialog = new CommonDialogBuilder();
            sendDialog.createDialog(this, R.layout.dialog_download_file, 0.98f, 0.0f, Gravity.CENTER);
            sendDialog.setOnClick(R.id.btn_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendDialog.cancle();
                }
            });

            sendDialog.setOnClick(R.id.btn_send, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an empty trimmed address is rejected; the format is not checked here.
                    EditText edtEmail = (EditText) sendDialog.getView(R.id.edt_email);
                    String email = edtEmail.getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        ToastUtils.showShortToast("请填写邮箱地址");
                        return;
                    }

                    // The dialog closes only on a successful answer, so after a failure the
                    // entered address is still there.
                    CaseManager.getInstance().sendCaseCAD(email, "" + caseBean.getId(),
                            new DialogCallback<BaseRespone>(mActivity) {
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

    /**
     * Raw image paths missing on disk, filled by initData and read by the download task.
     */
    private List<String> downList = new ArrayList<String>();

    /**
     * Runs on the main looper and only after the favourite request succeeds, so the Realm write
     * and the icon change happen on the UI thread with the thread-bound Realm instance. Each
     * message sets the state the request asked for (what 1: favourite, 0: not), so two quick taps
     * that both asked for the same state leave it so. An answer that comes after onDestroy has
     * closed the Realm changes nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (realm.isClosed()) return;
            realm.beginTransaction();
            if (msg.what == 0) {
                caseBean.setIs_fav("2");
                iv_fav.setImageResource(R.mipmap.icon_fav_default);
                ToastUtils.showShortToast("案例取消收藏成功");
            } else {
                caseBean.setIs_fav("1");
                iv_fav.setImageResource(R.mipmap.icon_fav_select);
                ToastUtils.showShortToast("案例收藏成功");
            }
            realm.commitTransaction();
        }
    };

    /**
     * Reads the pending list stored as JSON under "sp_case_fav", adds this request and sends the
     * whole list. For example, a stored entry for case 5 plus a tap on unfavourited case 7 sends
     * two entries, the second being case_id "7" with state "1". The stored list is emptied only on
     * success.
     */
    private void favOffLine(boolean fav) {
        isClickFav = true;
        String favList = spUtils.getString("sp_case_fav", "");
        List<FavOffLineBean> favOffLineList = null;
        if (!TextUtils.isEmpty(favList)) {
            favOffLineList = ConvertGson.fromJson(favList, new TypeToken<List<FavOffLineBean>>() {
            }.getType());
        }
        if (favOffLineList == null) {
            favOffLineList = new ArrayList<>();
        }

        FavOffLineBean offLineBean = new FavOffLineBean();
        offLineBean.setCase_id("" + id);
        offLineBean.setToken(LoginManager.getInstance().getUserToken());
        // Uses the same codes as is_fav: "1" favourite, "2" not.
        offLineBean.setState(fav ? "1" : "2");
        favOffLineList.add(offLineBean);

        CaseManager.getInstance().caseFavOffLine(ConvertGson.toJson(favOffLineList), new JsonCallback<BaseRespone>() {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                // The requested state travels as the message code, so the handler sets that state
                // instead of flipping the current one.
                handler.sendEmptyMessage(fav ? 1 : 0);
                spUtils.putString("sp_case_fav", "");
            }
        });
    }

    /**
     * The pool is sized by processor count, but downImage submits a single task that downloads the
     * files one after another.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    private void shareProduct() {
        // The share popup opens only when the request succeeds, using the returned ShareBean.
        CaseManager.getInstance().caseShare("" + caseBean.getId(), new DialogCallback<BaseRespone<ShareBean>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ShareBean>> response) {
                ShareBean bean = response.body().data;
                showSharePop(bean);
            }
        });
    }


    private void showSharePop(ShareBean bean) {
        if (sharePop == null) {
            sharePop = new SharePop(this);
        }
        // The preview path gets the IMG_T suffix; an empty preview sends an empty image string.
        String img = TextUtils.isEmpty(caseBean.getPreview()) ? "" : caseBean.getPreview()+ApiManager.IMG_T;
        sharePop.setData(bean,img, caseBean.getCase_name(),"", caseBean.getContent());
        sharePop.showCenter(getWindow().getDecorView());
    }


    private void showCaseProductPop(){
        if (caseProductWindow == null) {
            // Built once with the product list at first use and sized to half the screen height,
            // e.g. a 1920 px screen gives a 960 px popup.
            caseProductWindow = new CaseProductWindow(this,caseBean.getProduct_list());
            int displayHeight = ScreenUtils.getScreenHeight(this);
            caseProductWindow.setHeight((int) (0.5f * displayHeight));
        }

        caseProductWindow.show(getWindow().getDecorView());
    }

    @Override
    protected void onDestroy() {
        // Closes the Realm instance taken in onCreate. After this the handler runs no transaction.
        realm.close();
        // shutdown accepts no new tasks but lets a running download go on until its next
        // isFinishing check.
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressedSupport() {
        // Tells the caller that favourite state may have changed, so it can refresh.
        if (isClickFav) {
            setResult(RESULT_OK);
        }
        super.onBackPressedSupport();
    }

    private void addCaseClick() {
        // The answer is ignored, so a failed count is not retried.
        CaseManager.getInstance().addCaseClick("" + id, new JsonCallback<BaseRespone>() {
            @Override
            public void onSuccess(Response<BaseRespone> response) {

            }
        });
    }


    @Override
    protected boolean showRecordLayout() {
        return true;
    }


    @Override
    protected boolean showRecordingLayout() {
        return true;
    }

    private void downImage() {

        // The banner is not reloaded once downloads finish; the saved files are used the next time
        // initData finds them on disk.
        if (!downList.isEmpty() && SystemUtil.isNetworkConnected(this))
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    for (String s : downList) {
                        // Checked before each file, so a closing activity stops after the file in
                        // progress.
                        if (isFinishing()) return;
                        HttpDownloader.downfile(ApiManager.createImgURL(s, ApiManager.IMG_F),
                                Constants.SDCARD_HIDE_PATH + s);
                    }
                }
            });
    }
}
