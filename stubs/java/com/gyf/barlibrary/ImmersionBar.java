// Stand-in for ImmersionBar (com.gyf.barlibrary): colours an activity's status bar. Settings made
// after init() take effect at once.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {

    private Activity mActivity;
    private Integer mStatusBarColor;
    private boolean mInitialized;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar transparentStatusBar() {
        mStatusBarColor = Color.TRANSPARENT;
        // In ImmersionBar, settings apply when init() is called; this stub also re-applies them at
        // once after init().
        if (mInitialized) {
            apply();
        }
        return this;
    }

    public void init() {
        mInitialized = true;
        apply();
    }

    public void destroy() {
        mActivity = null;
        mInitialized = false;
    }

    private void apply() {
        if (mActivity == null) {
            return;
        }
        Window window = mActivity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (mStatusBarColor != null) {
            window.setStatusBarColor(mStatusBarColor);
        }
    }
}
