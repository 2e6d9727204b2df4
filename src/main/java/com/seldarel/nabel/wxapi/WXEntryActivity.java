/*
 * Receives WeChat Open SDK callbacks and turns their result into a toast or a saved flag. onCreate
 * passes the launching intent to the shared API object in AppApplication, which calls back onResp
 * on this activity. A failed response shows a share or login failure toast. A successful share
 * stores a preference flag. The activity finishes in each of these cases.
 */
package com.seldarel.nabel.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.utils.LogUtils;
import com.seldarel.nabel.utils.SpUtils;
import com.seldarel.nabel.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Compared against baseResp.getType() to tell login responses from share responses.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; //分享
    /**
     * Used as both the preference key and the stored value.
     */
    public static final String SHARE_STATUS="WeiXin";       //分享到微信的status

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        LogUtils.i("WXEntryActivity  onCreate");
        // AppApplication.mWxApi must already be set up before this activity starts. This call
        // parses the intent and invokes onResp or onReq.
        AppApplication.mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.i(baseResp.errStr);
        LogUtils.i("错误码 : " + baseResp.errCode);
        // The cases are grouped by errCode value, not by their order. Only codes other than ERR_OK
        // reach the failure group, even though default is listed first.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED://拒绝
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
            default://发送失败等其他错误
                // Denied, cancelled or otherwise failed responses that are not shares are reported
                // as login failures.
                if (RETURN_MSG_TYPE_SHARE == baseResp.getType()) {
                    ToastUtils.showToast("分享失败");
                } else {
                    ToastUtils.showToast("登录失败");

                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:   //登录
                        finish();
                        break;
                    case RETURN_MSG_TYPE_SHARE:   //分享
                        // Persists the successful share under SHARE_STATUS in app-wide preferences
                        // before closing.
                        SpUtils sp = new SpUtils(AppApplication.getInstance().getApplicationContext());
                        sp.put(SHARE_STATUS, "WeiXin");
                        finish();
                        break;
                }
                break;
        }
    }
}
