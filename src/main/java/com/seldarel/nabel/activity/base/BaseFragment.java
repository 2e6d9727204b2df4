/*
 * Base fragment for the app's screens. It keeps the host activity on attach, and when the view is
 * created it forces portrait, then calls the subclass hooks getBundle and initData. fetchData runs
 * lazily behind three flags: isVisible comes from the user-visible hint, isViewInitiated is set in
 * onActivityCreated, and isDataInitiated blocks repeats. Whichever of the hint or activity
 * creation arrives last triggers the first fetch, and onDestroyView clears the last two flags. It
 * also offers a cached empty-list view, image loading, and a progress HUD and toasts that post
 * their work to the UI thread.
 */
package com.seldarel.nabel.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.seldarel.nabel.R;
import com.seldarel.nabel.utils.ConvertUtils;
import com.seldarel.nabel.utils.ImgGlideLoader;
import com.seldarel.nabel.utils.ToastUtils;

import me.yokeyword.fragmentation.SupportFragment;

public abstract class BaseFragment extends SupportFragment {
    protected String TAG;
    protected Activity mActivity;
    protected Context mContext;
    private ImgGlideLoader mImgLoader;
    private View mEmptyView;
    protected boolean isVisible;
    protected boolean isViewInitiated = false;
    protected boolean isDataInitiated = false;
    private RequestOptions options;
    private KProgressHUD mProgress;

    @Override
    public void onAttach(Context context) {
        // The cast assumes the fragment is attached to an Activity context; any other Context
        // throws ClassCastException.
        mActivity = (Activity) context;
        mContext = context;
        super.onAttach(context);
    }

    /***
     * 初始化 SwipeRefreshLayout 的颜色
     */
    protected void initSwipeRefreshColors(SwipeRefreshLayout mSwipeRefresh) {
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setColorSchemeResources(R.color.color_72497C,
                    android.R.color.holo_red_light, android.R.color.holo_blue_light,
                    R.color.color_72497C);
        }
    }

    /***
     * 插入一个空的底部 view
     */
    protected View getSpaceView() {
        Space view = new Space(mContext);
        // The view is 1 px wide and 30 dp tall, converted to pixels for the screen density, so it
        // pads the end of a list without taking width.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(1,
                ConvertUtils.dp2px(30.0F, mContext));
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back, not taken from the argument, and the fetch is retried; if the
        // view is not ready yet, prepareFetchData returns false and onActivityCreated tries again.
        isVisible = getUserVisibleHint();
        prepareFetchData();
    }

    /**
     * 获取空列表显示view
     */
    protected View getEmptyView() {
        // Inflated once with no parent and reused on every later call.
        if (mEmptyView == null) {
            mEmptyView = getLayoutInflater().inflate(R.layout.layout_emptyview, null);
        }
        //防止重复引用同一个资源或者缓存时View已经被引用的情况
        ViewGroup parent = (ViewGroup) mEmptyView.getParent();
        if (parent != null) {
            // This removes every child of the old parent, not only this view. The cached instance
            // can then be added to a new list, since Android rejects a child that already has a
            // parent.
            parent.removeAllViews();
        }
        return mEmptyView;
    }

    public ImgGlideLoader getImgLoader() {
        if (mImgLoader == null) {
            mImgLoader = new ImgGlideLoader();
        }
        return mImgLoader;
    }

    public void displayImg(Object url, View target) {
        // Targets that are not ImageView are ignored; loading goes through the lazily created
        // loader with the support activity.
        if (target instanceof ImageView)
            getImgLoader().dispalyImg(_mActivity, url, (ImageView) target);
    }

    public boolean prepareFetchData() {
        return prepareFetchData(false);
    }

    /**
     * Fetches only when visible and the view is ready, and at most once per view unless
     * forceUpdate is true; returns whether fetchData ran.
     */
    public boolean prepareFetchData(boolean forceUpdate) {
        // Example: the first call while visible with a ready view runs fetchData and returns true.
        // A second call returns false until forceUpdate is true or onDestroyView clears
        // isDataInitiated.
        if (isVisible && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            fetchData();
            // The flag is set only after fetchData returns, so if fetchData throws, the flag stays
            // false and the next call tries again.
            isDataInitiated = true;
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the view ready; if the fragment is already visible, this call triggers the first
        // fetch.
        isViewInitiated = true;
        prepareFetchData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 强制竖屏
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Holds the simple name of the runtime subclass, not of this base class.
        TAG = getClass().getSimpleName();
        // 加载拓展数据
        getBundle(getArguments());
        // getBundle runs just before this, so initData can use values parsed from the arguments.
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pager may destroy this view and build a new one later: that view needs its own fetch.
        isViewInitiated = false;
        isDataInitiated = false;
    }

    /**
     * 加载数据
     */
    public void fetchData() {
    }

    /**
     * 初始化数据
     */
    public void initData() {
    }

    /**
     * 获取参数
     */
    public void getBundle(Bundle bundle) {
    }

    /**
     * 在Activity上显示
     */
    public void showToast(final String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the posted runnable because the activity may be destroyed
                // by the time it executes.
                if (!mActivity.isDestroyed()) {
                    ToastUtils.showLongToast(mActivity, msg);
                }
            }
        });
    }

    /***
     * 根据资源id显示
     */
    public void showToast(@StringRes int resId) {
        showToast(getResources().getString(resId));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /***
     * 返回栈多于一个时出栈
     */
    @Override
    public boolean onBackPressedSupport() {
        int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
        // Example: with 2 entries the top fragment is popped and true means back was handled; with
        // 1 or 0 it returns false, leaving back to the activity.
        if (backStackEntryCount > 1) {
            pop();
            return true;
        }
        return false;
    }

    /***
     * 获取布局对象
     */
    public View getLayoutView() {
        return null;
    }

    /**
     * 进度条等待框
     */
    protected void showProgress() {
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The HUD is created on the first show and reused after that.
                if (mProgress == null) {
                    mProgress = KProgressHUD.create(_mActivity)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                }
                // Skips a second show while one is visible and never shows over a finishing
                // activity.
                if (!mProgress.isShowing() && !mActivity.isFinishing()) {
                    mProgress.show();
                }
            }
        });
    }

    protected void hideProgress() {
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mProgress is null if showProgress never ran, so hiding before any show does
                // nothing.
                if (mProgress != null && mProgress.isShowing() && !_mActivity.isDestroyed()) {
                    mProgress.dismiss();
                }
            }
        });
    }
}
