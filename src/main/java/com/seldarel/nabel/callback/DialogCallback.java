/*
 * Shows a spinning progress HUD while an OkGo request runs and turns request failures into toasts,
 * on top of the JSON parsing inherited from JsonCallback. The constructor builds the HUD once,
 * onStart shows it, onFinish dismisses it, and onError maps known exception messages to friendlier
 * text. The show and dismiss checks go through a weak reference, so a closed screen is not kept
 * alive for them. Passing isShow as false leaves the HUD null, and the request then runs with no
 * progress display.
 */
package com.seldarel.nabel.callback;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.activity.login.LoginActivity;
import com.seldarel.nabel.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

/**
 * Dialog回调
 *
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {

    private KProgressHUD hud;

    private AlertDialog mAlertDialog;
    private WeakReference<Activity> mReference;

    private Activity mActivity;
    private boolean isShow = true;

    public DialogCallback(Activity activity) {
        initDialog(activity);
    }
    public DialogCallback(Activity activity, Type type) {
        super(type);
        initDialog(activity);
    }
    public DialogCallback(Activity activity, boolean isShow) {
        // isShow must be set before initDialog runs, because initDialog reads it to decide whether
        // to build the HUD at all.
        this.isShow = isShow;
        initDialog(activity);
    }

    private void initDialog(Activity activity_) {
        this.mActivity = activity_;
        mReference = new WeakReference<>(activity_);
        if(mReference.get() != null) {
            if(isShow) {
                hud = KProgressHUD.create(mReference.get())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            }
        }
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        //还没执行网络请求，弹出等待对话框
        //默认为dialog
        if (getAct() != null && !getAct().isFinishing()) {
            // The isShowing check stops a second onStart on the same callback from showing the HUD
            // again.
            if (hud != null && !hud.isShowing()) {
                hud.show();
            }
        }
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);

        Throwable exception = response.getException();
        if(exception != null && !TextUtils.isEmpty(exception.getMessage())) {
            //显示，隐藏Dialog并显示错误信息
            if (getAct() != null && !getAct().isFinishing()) {
                String message = exception.getMessage();
                // The replacements run in order on the already-replaced message, so a later match
                // wins. For example, a message containing "Unable to resolve host" becomes the
                // no-network text.
                if(message.contains("http response code is 404 or 5xx")) {
                    message = "服务器出错，请稍后重试!";
                }
                if(message.contains("Unable to resolve host")) {
                    message = "当前没有网络连接，请检查网络并重试";
                }
                if(message.contains("java.lang.IllegalStateException: Expected")) {
                    message = "服务器出错，请稍后重试!";
                }
                ToastUtils.showShortToast(message);

                // The re-login check runs on the final toast text, after the replacements. A match
                // clears the stored login info and token, then opens the login screen using the
                // strong activity field.
                if(message.contains("请重新登录")) {
                    AppApplication.getInstance().getSpUtils().putString("sp_code_login_info", "");
                    AppApplication.getInstance().getSpUtils().putString("sp_code_user_token", "");
                    LoginActivity.newIntent(mActivity);
                }

            }
        }
    }

    @Override
    public void onFinish() {
        //网络请求结束，关闭对话框
        if (getAct() != null && !getAct().isDestroyed()) {
            // A finishing activity's HUD is dismissed too, so it does not outlive the window; once
            // the activity is destroyed the dismiss call is skipped.
            if (hud != null && hud.isShowing()) {
                hud.dismiss();
            }
        }
    }

    /**
     * Returns null once the activity has been collected, and every caller treats that as a reason
     * to skip the UI work.
     */
    private Activity getAct() {
        return mReference.get();
    }
}
