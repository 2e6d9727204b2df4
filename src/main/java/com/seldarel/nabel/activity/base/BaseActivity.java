/*
 * Shared base for the app's screens. onCreate registers the activity with AppMgr and sets up
 * ImmersionBar, the orientation and the keyboard mode, and the class supplies toolbar, toast,
 * loading dialog and Glide option helpers. Its main job is a floating bottom bar for recording a
 * visit. initRecord runs after setContentView and in onResume, reads RecordManager's start time,
 * and shows a start bar or a recording bar, but only on screens whose showRecordLayout or
 * showRecordingLayout returns true. The start bar opens AddCustomerPop, whose callback calls
 * startRecord. The recording bar shows elapsed time refreshed every second by a Timer and opens
 * MineSubmitPop; the Timer is cancelled in onStop and onDestroy and rebuilt through initRecord on
 * the next resume.
 */
package com.seldarel.nabel.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.mine.BrowseRecordActivity;
import com.seldarel.nabel.activity.mine.EditCustomerRecordActivity;
import com.seldarel.nabel.bean.ItemArrBean;
import com.seldarel.nabel.interfaces.BaseCallback;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.utils.AppMgr;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.DensityUtils;
import com.seldarel.nabel.utils.ImgGlideLoader;
import com.seldarel.nabel.utils.RecordManager;
import com.seldarel.nabel.utils.RoundedCornersTransform;
import com.seldarel.nabel.utils.ScreenUtils;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.TimeUtils;
import com.seldarel.nabel.utils.ToastUtils;
import com.seldarel.nabel.widget.pop.AddCustomerPop;
import com.seldarel.nabel.widget.pop.MineSubmitPop;
import com.seldarel.nabel.widget.pop.TipPop;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Subclasses adjust behaviour by overriding isPortrait, translucentStatusBar, showRecordLayout,
 * showRecordingLayout and setStatusBarColor; every setContentView call also runs initRecord.
 */
public abstract class BaseActivity extends SupportActivity {

    /**
     * Both point to this activity and are set only in onCreate, so code that reads them, such as
     * changeStatusBarTextColor and the timer's hop to the UI thread, must run after that.
     */
    protected Context mContext;
    protected Activity mActivity;
    protected KProgressHUD mWaitDialog;
    private View mEmptyView;
    /**
     * Set true at the start of onDestroy; showToast, showLoadDialog and hideLoadDialog check it so
     * nothing is shown on, or dismissed from, a window that is going away.
     */
    private boolean isDestroy = false;
    /**
     * Four Glide option sets, each built on first request and then reused: the two plain ones
     * cache the decoded resource on disk, while the two cache-named ones keep nothing on disk;
     * small and big differ only in their error and placeholder images.
     */
    private RequestOptions options;
    private RequestOptions optionsBig;
    private ImgGlideLoader mImgLoader;
    private RequestOptions mCacheOptions;
    private RequestOptions mCacheOptionsBig;
    TipPop tipPop;
    protected ImmersionBar mImmersionBar;
    public static final String FORMATTERTIME = "HH:mm:ss";
    /**
     * The bar that starts a record; addRecordLayout creates it once and afterwards only shows or
     * hides it.
     */
    protected View recordLayout;
    /**
     * The bar shown while a record runs; its tv_time label is the one the timer refreshes.
     */
    protected View recordingLayout;
    /**
     * Rewritten on every tick and whenever the submit popup opens, holding the record's start time
     * and the current time in milliseconds.
     */
    long startTime;
    long endTime;
    /**
     * Replaced on each startTime call and cancelled in onStop and onDestroy.
     */
    Timer timer=new Timer();
    private TextView tv_time;

    private AddCustomerPop mAddCustomerPop;
    private MineSubmitPop mMineSubmitPop;
    /**
     * Tags compared, in the submit popup callback, against the int it passes as its object
     * argument.
     */
    public static final int FINISHCUSTOMER=1;//完善客户资料
    public static final int SEERECORD=2;//查看浏览记录
    public static final int SUBMIT=3;//提交进店记录
    public static final int CANCEL=4;//取消

    static {
        // Runs once when the class loads, letting AppCompat inflate vector drawables referenced
        // from resources before any subclass builds its views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with closeAct in onDestroy.
        AppMgr.getInstance().addAct(this);
        mContext = this;
        mActivity = this;
        // The immersion bar must be initialised here before translucentStatusBar can make the
        // status bar transparent on it.
        initImmersionBar();
        if (translucentStatusBar()) {
            mImmersionBar.transparentStatusBar();
        }
        // isPortrait defaults to true; a subclass returns false to lock landscape.
        if (isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        DensityUtils.setDefault(this);
        // 默认 Activity 启动后软键盘是隐藏状态
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Runs last because it reads mActivity, set a few lines above; true sets the
        // light-status-bar flag, so status bar text and icons turn dark.
        changeStatusBarTextColor(true);
    }

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }


    /**
     * Chooses a bar from RecordManager's start time, running after every setContentView and in
     * each onResume. A non-zero start time means a record is running: the start bar is hidden, and
     * if showRecordingLayout is true the recording bar is shown and the timer restarted. With a
     * zero start time, a true showRecordLayout brings up the start bar and hides the recording
     * bar; otherwise only the recording bar is hidden.
     */
    public void initRecord(){
        long startRecodTime = RecordManager.getInstance().getStartRecodTime();
        if (startRecodTime != 0){//开始记录，但是未上传。
            if (recordLayout !=null){
                recordLayout.setVisibility(View.GONE);
            }

            if (showRecordingLayout()) {
                addRecordingLayout();
                startTime();
            }

        }else if (showRecordLayout()){
            if (recordingLayout !=null){
                recordingLayout.setVisibility(View.GONE);
            }
            addRecordLayout();
        }else {
            if (recordingLayout !=null){
                recordingLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Adds the start bar once to the android.R.id.content FrameLayout at full width, pinned to the
     * bottom by the params built here; later calls only make it visible again.
     */
    private void addRecordLayout() {
        if (recordLayout == null) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            ViewGroup content = decorView.findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;

            recordLayout = LayoutInflater.from(this).inflate(R.layout.layout_record,content,false);
            // 将布局提升到最前面
            recordLayout.bringToFront();
            // Tapping the bar itself or its start icon both open the customer popup.
            recordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showpop();
                }
            });
            recordLayout.findViewById(R.id.iv_start_record).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showpop();
                }
            });
            // 尝试将布局添加到最上层
                content.addView(recordLayout,params);
        } else {
            recordLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like addRecordLayout for the recording bar and also keeps its tv_time label for the
     * timer; a tap anywhere on the bar opens the submit popup.
     */
    private void addRecordingLayout() {
        if (recordingLayout == null) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            ViewGroup content = decorView.findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;

            recordingLayout = LayoutInflater.from(this).inflate(R.layout.layout_recording,null);
            // 将布局提升到最前面
            recordingLayout.bringToFront();
            tv_time = recordingLayout.findViewById(R.id.tv_time);

            recordingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showSubmitPop();
                }
            });

            // 尝试将布局添加到最上层
            content.addView(recordingLayout,params);

        } else {
            recordingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void startTime() {


        // Each tick runs on the Timer's background thread, so the label update is posted to the UI
        // thread. The start time is read from RecordManager on every tick, so a record restarted
        // by startRecord counts from its new start. Example: a start of 1000000 and a now of
        // 1065000 give a distance of 65000 ms, which millis2FitTimeSpan formats for the bar label
        // and, if it exists, the submit popup's label.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // tv_time is set only once the recording bar exists, so ticks before that
                        // change nothing.
                        if (tv_time != null){
                            startTime = RecordManager.getInstance().getStartRecodTime();
                            endTime = TimeUtils.getNowTimeMills();
                            long distance = Math.abs(endTime - startTime);
                            String times = ConvertUtils.millis2FitTimeSpan(distance);
                            tv_time.setText(times);
                            if (mMineSubmitPop!=null&&mMineSubmitPop.getTvTime()!=null){
                                mMineSubmitPop.getTvTime().setText(times);
                            }
                        }

                    }
                });
            }
        };

        // A fresh Timer is made on every start because onStop and onDestroy cancel the current
        // one, and a cancelled Timer cannot schedule again; the one it replaces is cancelled here,
        // or its thread would tick on unseen. A period of 1000 ms with no delay refreshes the
        // label every second, starting at once.
        if (timer != null){
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask,0,1000);
    }


    /**
     * Returns a spacer 1 px wide and 40 dp tall, with the height converted to pixels for this
     * screen's density.
     */
    protected View getSpaceView() {
        Space space = new Space(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, ConvertUtils.dp2px(40, this));
        space.setLayoutParams(params);
        return space;
    }

    protected int getColorRes(@ColorRes int colorRes) {
        // Uses the theme-less Resources.getColor, returning the resolved ARGB value.
        return getResources().getColor(colorRes);
    }

    /**
     * Creates the customer popup once and reuses it; its callback casts the object to String for
     * startRecord, so the popup must pass a String. Each show recomputes the size from the current
     * screen: on a 1080 x 1920 screen the popup is 1004 px wide (1080 x 0.93, truncated) and sits
     * 153 px above the bottom edge (1920 x 0.08, truncated).
     */
    private void showpop() {


        if (mAddCustomerPop==null){
            View view = LayoutInflater.from(this).inflate(R.layout.layout_customer_pop, null);
            mAddCustomerPop = new AddCustomerPop(this, view);
            mAddCustomerPop.setCallback(new BaseCallback() {
                @Override
                public void callback(int tag, Object t) {
                    String num = (String) t;
                    startRecord(num);
                }
            });
        }
        int popHeight =  (int) (ScreenUtils.getScreenHeight(this)*0.08f);
        int popWidth = (int) (ScreenUtils.getScreenWidth(this)*0.93f);

        mAddCustomerPop.setWidth(popWidth);
        mAddCustomerPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, popHeight);

    }

    /**
     * Starts a fresh record. All RecordManager data is cleared first, then the current time, the
     * given number and the logged-in user's token are stored. Item attributes kept as a JSON list
     * under sp_record_item are parsed and attached; if that preference is empty they stay unset.
     * The start bar is then hidden and the recording bar shown or created, and the timer restarts
     * in both branches.
     */
    public void startRecord(String num){
        long nowTimeMills = TimeUtils.getNowTimeMills();


        RecordManager.getInstance().clear();

        RecordManager.getInstance().setRecordTime(nowTimeMills);
        RecordManager.getInstance().setNum(num);
        RecordManager.getInstance().setToken(LoginManager.getInstance().getUserToken());

        //记录item_attr
        String record_item = AppApplication.getInstance().getSpUtils().getString("sp_record_item","");
        if (!TextUtils.isEmpty(record_item)){
            List<ItemArrBean> itemArrBeans = ConvertGson.fromJson(record_item, new TypeToken<List<ItemArrBean>>(){}.getType());
            RecordManager.getInstance().setItem_attr(itemArrBeans);
        }

        if (recordLayout != null){
            recordLayout.setVisibility(View.GONE);
        }

        if (recordingLayout != null){
            recordingLayout.setVisibility(View.VISIBLE);
            startTime();
        }else {
            addRecordingLayout();
            startTime();
        }

    }


    /**
     * Shows a confirmation toast and returns to the idle state through reStart without storing
     * anything.
     */
    private void customerRecordQuit(){//取消记录
        ToastUtils.showToast("进店记录取消成功");
        reStart();

    }

    /**
     * Submitting needs a customer_tel value: without one, the edit-customer screen opens instead
     * and the record keeps running. Otherwise the record is saved as offline data first, then
     * uploaded at once when the network is up; offline, it waits for a later onResume that has a
     * connection. Both paths end in reStart.
     */
    private void customerRecordEnd(){
        if (TextUtils.isEmpty(RecordManager.getInstance().getCustomer_tel())){
            finishCustomer();
            return;
        }

        //先记录
        RecordManager.getInstance().setOfflineData();
        //然后判断，如果有网，直接添加到服务器，如果没网，添加到本地SP,待有网络后提交
        if (SystemUtil.isNetworkConnected(this)){
            RecordManager.getInstance().addOfflineRecordList();
            ToastUtils.showToast("进店记录提交成功");
        }else {
            ToastUtils.showToast("提交成功，目前为离线模式，待有网络后在个人中心查看");
        }
        reStart();
    }
    /**
     * Returns to the idle state: dismisses the submit popup, hides the recording bar, brings back
     * the start bar if the subclass wants it, and clears RecordManager. It expects the recording
     * bar to exist, which holds whenever it is reached from that bar's popup.
     */
    private void reStart(){
        if (mMineSubmitPop!=null)mMineSubmitPop.dismiss();
        recordingLayout.setVisibility(View.GONE);
        if (showRecordLayout()) {
            addRecordLayout();
        }
        //清除记录缓存数据
        RecordManager.getInstance().clear();
    }
    /**
     * Creates the submit popup once with four action labels; its callback unboxes the object to
     * int and switches on the tag constants. After showing, the elapsed time is written at once,
     * so the label is filled immediately rather than at the next timer tick.
     */
    private void showSubmitPop(){
        if (mMineSubmitPop==null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_submit_pop, null);
            mMineSubmitPop = new MineSubmitPop(this, view);
            mMineSubmitPop.setData("", "完善客户资料", "查看浏览记录", "结束并提交", "取消记录");
            mMineSubmitPop.setCallback(new BaseCallback() {
                @Override
                public void callback(int tag, Object t) {
                    int type = (int) t;
                    switch (type){
                        case FINISHCUSTOMER://完善客户资料
                            finishCustomer();
                            break;
                        case SEERECORD://查看浏览记录
                            BrowseRecordActivity.newIntent(mContext,"");
                            break;
                        case SUBMIT://提交进店记录
                            customerRecordEnd();
                            break;
                        case CANCEL://取消记录
                            customerRecordQuit();
                            reStart();
                            mMineSubmitPop.dismiss();
                            break;
                        default:break;
                    }
                }
            });
        }
        mMineSubmitPop.showCenter(getWindow().getDecorView());
        if (mMineSubmitPop!=null&&mMineSubmitPop.getTvTime()!=null){
            startTime = RecordManager.getInstance().getStartRecodTime();
            endTime = TimeUtils.getNowTimeMills();
            long distance = Math.abs(endTime - startTime);
            mMineSubmitPop.getTvTime().setText(ConvertUtils.millis2FitTimeSpan(distance));
        }

    }
    private void finishCustomer(){
        EditCustomerRecordActivity.newIntent(mActivity);
    }

    /**
     * Created on first use and kept for the activity's lifetime.
     */
    public ImgGlideLoader getImgLoader() {
        if (mImgLoader == null) {
            mImgLoader = new ImgGlideLoader();
        }
        return mImgLoader;
    }

    /**
     * 显示图片
     *
     * @param path
     * @param view
     */
    public void displayImg(Object path, View view) {
        // Views that are not ImageViews are ignored here, while the two displayCacheImg methods
        // cast without a check and so need an ImageView.
        if (view instanceof ImageView) {
            getImgLoader().dispalyImg(this, path, (ImageView) view);
        }
    }

    public void displayCacheImgSmall(Object path, View view) {
        Glide.with(this).load(path).apply(getCacheOptionsSmall()).into((ImageView) view);
    }

    public void displayCacheImgBig(Object path, View view) {
        Glide.with(this).load(path).apply(getCacheOptionsBig()).into((ImageView) view);
    }

    public RequestOptions getGlideOptionsSmall() {
        if (options == null) {
            options = new RequestOptions()
                    .error(R.mipmap.icon_place_small)         //设置错误图片
                    .placeholder(R.mipmap.icon_place_small)   //设置占位图片
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        return options;
    }

    public RequestOptions getGlideOptionsBig() {
        if (optionsBig == null) {
            optionsBig = new RequestOptions()
                    .error(R.mipmap.icon_place_big)         //设置错误图片
                    .placeholder(R.mipmap.icon_place_big)   //设置占位图片
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        return optionsBig;
    }

    public RequestOptions getCacheOptionsSmall() {
        if (mCacheOptions == null) {
            mCacheOptions = new RequestOptions()
                    .error(R.mipmap.icon_place_small)         //设置错误图片
                    .placeholder(R.mipmap.icon_place_small)   //设置占位图片
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return mCacheOptions;
    }

    public RequestOptions getCacheOptionsBig() {
        if (mCacheOptionsBig == null) {
            mCacheOptionsBig = new RequestOptions()
                    .error(R.mipmap.icon_place_big)         //设置错误图片
                    .placeholder(R.mipmap.icon_place_big)   //设置占位图片
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return mCacheOptionsBig;
    }

    /**
     * Starts a Glide request for the path with no options applied; callers chain apply and into
     * themselves.
     */
    protected RequestBuilder Glide(Object path) {
        return Glide.with(mContext).load(path);
    }

    /**
     * Works on a clone, so the shared small options stay unchanged. It adds a center crop, the
     * default head image for error and placeholder, full disk caching, and a rounded-corner
     * transform with value 50 on all corners.
     */
    protected RequestOptions getHeadImgRoundOptions() {
        RequestOptions mGlideOptions = getGlideOptionsSmall().clone()
                .centerCrop()
                .error(R.mipmap.icon_head_normal)
                .placeholder(R.mipmap.icon_head_normal)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new RoundedCornersTransform(50, RoundedCornersTransform.CornerType.ALL));
        return mGlideOptions;
    }

    /**
     * Same pattern with a corner value of 5 and no disk cache; the big variant below differs only
     * in using the big placeholder images.
     */
    protected RequestOptions getImgRoundOptionsSmall() {
        RequestOptions mGlideOptions = getGlideOptionsSmall().clone()
                .centerCrop()
                .error(R.mipmap.icon_place_small)
                .placeholder(R.mipmap.icon_place_small)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCornersTransform(5, RoundedCornersTransform.CornerType.ALL));
        return mGlideOptions;
    }

    protected RequestOptions getImgRoundOptionsBig() {
        RequestOptions mGlideOptions = getGlideOptionsSmall().clone()
                .centerCrop()
                .error(R.mipmap.icon_place_big)
                .placeholder(R.mipmap.icon_place_big)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCornersTransform(5, RoundedCornersTransform.CornerType.ALL));
        return mGlideOptions;
    }


    @Override
    protected void onDestroy() {
        // The flag is set first so that toast and dialog calls posted after this point are
        // dropped, and the timer is cancelled so no tick runs against views being torn down.
        isDestroy = true;
        AppMgr.getInstance().closeAct(this);
        if (timer != null){
            timer.cancel();
        }
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the ticker while the screen is hidden; onResume calls initRecord, which builds a
        // new Timer if a record is still running.
        if (timer != null){
            timer.cancel();
        }
    }

    public void setCustomToolbar(Toolbar customToolbar) {
        // Unlike initTitleBar, this returns early when no action bar results and also hides the
        // overflow menu; the navigation icon acts like Back.
        setSupportActionBar(customToolbar);
        if (null == getSupportActionBar()) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        customToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        customToolbar.hideOverflowMenu();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initRecord runs right after the layout is set, so any bar added to android.R.id.content
        // comes after the layout's views and draws over them.
        initRecord();
    }

    protected View getEmptyView() {
        // Inflated without a parent once and reused, so it can sit in only one parent at a time.
        if (mEmptyView == null) {
            mEmptyView = getLayoutInflater().inflate(R.layout.layout_emptyview, null);
        }
        return mEmptyView;
    }

    /**
     * Restarts this screen with its own intent; the 0, 0 transitions around finish and the
     * NO_ANIMATION flag keep the swap from animating.
     */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * 修改状态栏文字颜色
     */
    protected void changeStatusBarTextColor(boolean isBlack) {
        // Changes only the light-status-bar bit and keeps the decor view's other system UI flags;
        // the platform honours that flag from API 23.
        View decorView =mActivity.getWindow().getDecorView();
        int vis = decorView.getSystemUiVisibility();
        if (isBlack) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(vis);
    }

    /**
     * Both toast methods post to the UI thread, so worker threads can call them; only the long
     * toast is skipped after onDestroy.
     */
    public void showShortToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(BaseActivity.this, msg);
            }
        });
    }

    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroy)
                    ToastUtils.showLongToast(BaseActivity.this, msg);
            }
        });
    }

    public void showToast(@StringRes int resId) {
        showToast(getResources().getString(resId));
    }

    /**
     * 隐藏键盘
     *
     * @return
     */
    protected boolean hiddenKeyboard() {
        // Returns false when nothing has focus; otherwise returns what the input method manager
        // reports for hiding input from that view's window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView == null) {
            return false;
        }
        return imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    protected void initTitleBar(Toolbar toolbar, String title) {
        // The title is set before setSupportActionBar so the toolbar keeps it; the action bar is
        // assumed to be non-null after that call.
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Hook for the status bar colour, defaulting to the value below.
     */
    protected int setStatusBarColor() {
        return getColorPrimary();
    }

    public int getColorPrimary() {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimaryDark attribute; the data field holds the colour when
        // the attribute is a direct colour value.
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        return typedValue.data;
    }

    public void showTipWindow(String str) {
        showTipWindow(str, 0);
    }

    public void showTipWindow(String str, int duration) {
        // The one-argument form passes a duration of 0. The popup is created once and reused, and
        // nothing is shown once the activity is finishing.
        if (this.isFinishing()) {
            return;
        }
        if (tipPop == null) {
            tipPop = new TipPop(this);
        }
        tipPop.setTipStr(str, duration);
        tipPop.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, Gravity.CENTER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-runs initRecord, restarting the timer that onStop cancelled, and, when
        // connected, retries uploading records saved while offline.
        initRecord();
        if (SystemUtil.isNetworkConnected(this)){//有网情况可以尝试添加离线数据
            RecordManager.getInstance().addOfflineRecordList();
        }
    }

    protected void showLoadDialog() {
        // A single spinner, created lazily and shared with showLoadDialog(String) and
        // hideLoadDialog.
        if (mWaitDialog == null) {
            mWaitDialog = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        }
        // Showing is skipped after onDestroy to avoid attaching a dialog to a dead window. The
        // label last given to showLoadDialog(String) stays.
        if (!isDestroy)
            mWaitDialog.show();
    }

    protected void showLoadDialog(String text) {
        if (mWaitDialog == null) {
            mWaitDialog = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        }
        // The label is set even after destruction; only the show is skipped.
        mWaitDialog.setLabel(text);
        if (!isDestroy)
            mWaitDialog.show();
    }

    protected void hideLoadDialog() {
        // Dismisses only a dialog that exists and is showing, and nothing after onDestroy.
        if (mWaitDialog != null && !isDestroy && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    protected Activity getmActivity() {
        // Returns this, the same object as mActivity, but usable even before onCreate sets that
        // field.
        return this;
    }
    protected boolean isPortrait() {
        // Defaults to portrait; return false to lock landscape.
        return true;
    }

    protected boolean translucentStatusBar() {
        // When true, onCreate makes the status bar transparent after initialising the immersion
        // bar.
        return true;
    }

    protected boolean showRecordLayout(){
        // Opt-in hooks for the two record bars; both default to false, so a screen shows no bar
        // unless it overrides them.
        return false;
    }

    protected boolean showRecordingLayout(){
        return false;
    }
    /**
     * 默认点击返回，关闭当前页面
     */
    public class OnBackClickListener implements View.OnClickListener {

        /**
         * An inner class, so finish closes the enclosing activity; set it as the click listener of
         * a back button.
         */
        @Override
        public void onClick(View v) {
            finish();
        }
    }

}
