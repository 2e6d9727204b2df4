/*
 * Base activity that wraps each main screen in a navigation drawer. onCreate loads the shared
 * drawer layout and inflates the subclass layout from initLayoutRes into the content frame. It
 * then fills the header from the logged-in user, wires the menu and finally calls initView. Menu
 * taps start the chosen screen; most also close the other activities through AppMgr, and three
 * first check a stored download flag. onResume highlights the entry for the running screen. A
 * drawer listener hides the record bottom layouts while the drawer is open, restores them on
 * close, and starts a profile screen queued by an avatar tap.
 */
package com.seldarel.nabel.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.brand.BrandActivity;
import com.seldarel.nabel.activity.cases.CaseActivity;
import com.seldarel.nabel.activity.home.MainActivity;
import com.seldarel.nabel.activity.home.VersionActivity;
import com.seldarel.nabel.activity.mine.MineActivity;
import com.seldarel.nabel.activity.product.ProductActivity;
import com.seldarel.nabel.activity.template.TemplateActivity;
import com.seldarel.nabel.activity.witness.WitnessActivity;
import com.seldarel.nabel.bean.LoginBean;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.utils.AppMgr;

/**
 * 菜单抽屉
 *
 */
public abstract class DrawerActivity extends BaseActivity {
    protected TextView tv_home;
    protected TextView tv_brand;
    protected TextView tv_product;
    protected TextView tv_case;
    protected TextView tv_template;
    protected TextView tv_witness;
    protected TextView tv_mine;
    protected TextView iv_versions;
    /**
     * Intent extra key that init reads into isStartDrawer, defaulting to false.
     */
    private static final String ARG_IS_DRAWER_START = "arg_is_drawer_start";
    private boolean isStartDrawer;//是否强制开启抽屉
    protected DrawerLayout mDrawerLayout;
    protected Toolbar mToolbar;

    private NavigationView mNavView;
    private FrameLayout mHomeContent;

    private ImageView userImg;
    /**
     * hasStarAct and intent hold a pending profile launch; onDrawerClosed starts it and then
     * clears both.
     */
    private boolean hasStarAct = false;
    private Intent intent = null;
    /**
     * Set to VISIBLE only when the drawer hid recordLayout; GONE means there is nothing to
     * restore. bottomLayoutState2 does the same for recordingLayout.
     */
    private int bottomLayoutState = View.GONE;// 底部弹框状态
    private int bottomLayoutState2 = View.GONE;// 底部弹框状态

    protected LoginBean loginBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before init, which looks up the drawer, menu and content frame in this
        // layout.
        setContentView(R.layout.activity_base_drawer);
        init();
    }

    /**
     * 初始化view
     */
    private void init() {
        isStartDrawer = getIntent().getBooleanExtra(ARG_IS_DRAWER_START, false);
        int layoutResID = initLayoutRes();
        // The subclass layout is inflated without a parent and added to the home_content frame, so
        // initLayoutRes must return a valid layout id.
        View content = getLayoutInflater().inflate(layoutResID, null);
        mHomeContent = (FrameLayout) findViewById(R.id.home_content);
        mHomeContent.addView(content);
        mNavView = (NavigationView) findViewById(R.id.nav_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new CloseDrawerListener());
        userImg = (ImageView) findViewById(R.id.iv_user_phone);
        TextView tv_user_name = (TextView) mNavView.findViewById(R.id.tv_user_name);
        TextView tv_user_job = (TextView) mNavView.findViewById(R.id.tv_user_job);

        loginBean = LoginManager.getInstance().getLoginBean();
        // The header is filled only when a login is stored; otherwise name, job and avatar keep
        // their layout defaults. Example: level "A" and job title "B" show as "A·B".
        if (loginBean != null) {
            tv_user_name.setText(loginBean.getRealname());
            tv_user_job.setText(loginBean.getLevel_name() + "·" + loginBean.getJobtitle());
            loadHeadImg(loginBean.getHeadimg());
        }

        // 点击头像进入资料
        userImg.setOnClickListener(view -> {
            // A tap only queues the profile intent, and onDrawerClosed starts it after the drawer
            // closes. If the drawer is not open, the intent waits for its next close. On
            // MineActivity itself nothing is queued.
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
            if (!(DrawerActivity.this instanceof MineActivity)) {
                hasStarAct = true;
                intent = new Intent(mContext, MineActivity.class);
            }
        });

        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_brand = (TextView) findViewById(R.id.tv_brand);
        tv_product = (TextView) findViewById(R.id.tv_product);
        tv_case = (TextView) findViewById(R.id.tv_case);
        tv_template = (TextView) findViewById(R.id.tv_template);
        tv_witness = (TextView) findViewById(R.id.tv_witness);
        iv_versions = (TextView) findViewById(R.id.iv_versions);
        tv_mine = (TextView) findViewById(R.id.tv_mine);

        BarOnClickListener barOnClickListener = new BarOnClickListener();
        tv_home.setOnClickListener(barOnClickListener);
        tv_brand.setOnClickListener(barOnClickListener);
        tv_product.setOnClickListener(barOnClickListener);
        tv_case.setOnClickListener(barOnClickListener);
        tv_template.setOnClickListener(barOnClickListener);
        tv_witness.setOnClickListener(barOnClickListener);
        iv_versions.setOnClickListener(barOnClickListener);
        tv_mine.setOnClickListener(barOnClickListener);

        iv_versions.setText("1.2.1");

        // Runs last, so subclasses can look up both the drawer views and their own content views.
        initView();
    }

    public void loadHeadImg(String url) {
        // 加载用户头像
        if (userImg != null) {
            // Before init, userImg is null and nothing loads. The path is turned into a full URL
            // by ApiManager and drawn with the round head-image options.
            Glide.with(this).load(ApiManager.createImgURL(url)).apply(getHeadImgRoundOptions()).into(userImg);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back first closes an open drawer; only a closed drawer passes back to the base handling.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressedSupport();
        }
    }

    // 抽屉监听
    private class CloseDrawerListener extends DrawerLayout.SimpleDrawerListener {
        // 当抽屉打开时调用此方法
        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            // Only a layout that is visible is recorded and hidden, so a layout that was already
            // gone stays gone after closing.
            if (recordLayout != null && recordLayout.getVisibility() == View.VISIBLE) {
                bottomLayoutState = recordLayout.getVisibility();
                recordLayout.setVisibility(View.GONE);
            }
            if (recordingLayout != null && recordingLayout.getVisibility() == View.VISIBLE) {
                bottomLayoutState2 = recordingLayout.getVisibility();
                recordingLayout.setVisibility(View.GONE);
            }
        }

        // 当抽屉关闭时调用此方法
        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
            // Starts the profile screen queued by the avatar tap, then clears it so the next close
            // starts nothing.
            if (hasStarAct && intent != null) {
                startActivity(intent);
                hasStarAct = false;
                intent = null;
            }
            // Restores the hidden layout and resets the state to GONE, so a later close without
            // another open does not show it again.
            if (recordLayout != null && bottomLayoutState == View.VISIBLE) {
                recordLayout.setVisibility(bottomLayoutState);
                bottomLayoutState = View.GONE;
            }
            if (recordingLayout != null && bottomLayoutState2 == View.VISIBLE) {
                recordingLayout.setVisibility(bottomLayoutState2);
                bottomLayoutState2 = View.GONE;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The type checks run in order and the first match wins; any other subclass keeps whatever
        // highlight it had.
        if (mActivity instanceof MainActivity) {
            selectBar(tv_home);
        } else if (mActivity instanceof BrandActivity) {
            selectBar(tv_brand);
        } else if (mActivity instanceof ProductActivity) {
            selectBar(tv_product);
        } else if (mActivity instanceof WitnessActivity) {
            selectBar(tv_witness);
        } else if (mActivity instanceof CaseActivity) {
            selectBar(tv_case);
        } else if (mActivity instanceof TemplateActivity) {
            selectBar(tv_template);
        } else if (mActivity instanceof MineActivity) {
            selectBar(tv_mine);
        }
    }

    /**
     * 抽屉菜单选中
     */
    private void selectBar(TextView tv) {
        // Clears all seven entries so exactly one stays selected; the version entry never takes
        // part.
        tv_home.setSelected(false);
        tv_brand.setSelected(false);
        tv_product.setSelected(false);
        tv_case.setSelected(false);
        tv_template.setSelected(false);
        tv_witness.setSelected(false);
        tv_mine.setSelected(false);
        tv.setSelected(true);
    }

    /**
     * 提示模板正在下载
     */
    protected void showDownTemplate() {
        showToast("正在下载");
    }

    /**
     * 抽屉菜单点击
     */
    public class BarOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_home:
                    // Each branch ignores the tap when the running screen is already the target.
                    // Home is the only screen started without closeExceptActivity, so the other
                    // activities stay open.
                    if (!(mActivity instanceof MainActivity)) {
                        selectBar(tv_home);
                        MainActivity.newIntent(mActivity);
                    }
                    break;
                case R.id.tv_brand:
                    if (!(mActivity instanceof BrandActivity)) {
                        selectBar(tv_brand);
                        BrandActivity.newIntent(mActivity);
                        AppMgr.getInstance().closeExceptActivity();
                    }
                    break;
                case R.id.tv_product:
                    if (!(mActivity instanceof ProductActivity)) {
                        selectBar(tv_product);
                        // Product opens only when the stored flag is "1". A missing key falls back
                        // to "2", so before the flag is saved the tap only shows a toast.
                        if ("1".equals(AppApplication.getInstance().getSpUtils().getString("sp_product_is", "2"))) {
                            ProductActivity.newIntent(mActivity);
                            AppMgr.getInstance().closeExceptActivity();
                        } else {
                            showToast("产品正在下载");
                        }
                    }
                    break;
                case R.id.tv_case:
                    if (!(mActivity instanceof CaseActivity)) {
                        selectBar(tv_case);
                        if ("1".equals(AppApplication.getInstance().getSpUtils().getString("sp_case_is", "2"))) {
                            CaseActivity.newIntent(mActivity);
                            AppMgr.getInstance().closeExceptActivity();
                        } else {
                            showToast("案例正在下载");
                        }
                    }
                    break;
                case R.id.tv_template: // 模板
                    if (!(mActivity instanceof TemplateActivity)) {
                        // Here the highlight moves only after the flag check passes, while product
                        // and case move it before their check, so a refused product or case tap
                        // still changes the highlight.
                        if ("1".equals(AppApplication.getInstance().getSpUtils().getString("sp_template_img_is", "2"))) {
                            selectBar(tv_template);
                            TemplateActivity.newIntent(mActivity);
                            AppMgr.getInstance().closeExceptActivity();
                        } else {
                            showDownTemplate();
                        }
                    }
                    break;
                case R.id.tv_witness:
                    if (!(mActivity instanceof WitnessActivity)) {
                        selectBar(tv_witness);
                        WitnessActivity.newIntent(mActivity);
                        AppMgr.getInstance().closeExceptActivity();
                    }
                    break;

                case R.id.tv_mine:
                    if (!(mActivity instanceof MineActivity)) {
                        selectBar(tv_mine);
                        MineActivity.newIntent(mActivity);
                        AppMgr.getInstance().closeExceptActivity();
                    }

                    break;

                case R.id.iv_versions:
                    // The version screen opens on every tap, with no highlight and no closing of
                    // other activities.
                    VersionActivity.newIntent(mActivity);
                    break;
            }
            // The drawer closes after every tap, including ignored ones.
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    public class MenuOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Toggles the drawer: closes it when open, otherwise opens it.
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        }
    }

    public void bindToolbar(Toolbar mToolbar) {
        this.mToolbar = mToolbar;
        // This must come before getSupportActionBar, which has no action bar until a toolbar is
        // set.
        setSupportActionBar(mToolbar);
        mToolbar.setTitle("");
        //remove default title style
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // add drawer listener
        final ActionBarDrawerToggle drawerListener = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(drawerListener);
        // After syncing, the toggle's own indicator is disabled, so the toolbar's navigation click
        // uses the listener below to open the drawer. mDrawerLayout must already exist, so call
        // this from initView or later.
        drawerListener.syncState();
        drawerListener.setDrawerIndicatorEnabled(false);
        drawerListener.setToolbarNavigationClickListener(view -> mDrawerLayout.openDrawer(Gravity.START));
    }


    /**
     * 添加控件 或者actionbar点击事件
     */
    public abstract void initView();

    /**
     * 布局文件
     */
    public abstract int initLayoutRes();

}
