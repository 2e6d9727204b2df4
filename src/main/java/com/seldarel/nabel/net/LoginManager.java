/*
 * Sends the login-related requests and keeps the signed-in user's data both in memory and in
 * AppApplication's key-value store. The requests made before a user is logged in (workWXLogin,
 * login, getSms) send no token. up_login_log and setAlias, like the other managers, attach
 * getUserToken as Access-User-Token. After a successful login, setLoginBean must be called to save
 * the bean, token and alias. Until then getUserToken returns "" and token-bearing requests go out
 * with an empty header.
 */
package com.seldarel.nabel.net;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.bean.LoginBean;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    /**
     * Storage keys for the serialized LoginBean, the token and the alias, all written together by
     * setLoginBean.
     */
    public static final String SP_CODE_LOGIN_INFO = "sp_code_login_info";
    public static final String SP_CODE_USER_TOKEN = "sp_code_user_token";
    public static final String SP_CODE_USER_ALIAS = "sp_code_user_alias";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final LoginManager ourInstance = new LoginManager();

    public static LoginManager getInstance() {
        return ourInstance;
    }

    /**
     * In-memory copy of the login data. It stays null until setLoginBean runs or getLoginBean
     * loads it from storage.
     */
    private LoginBean loginBean;

    /**
     * 企业微信登录
     *
     * @param code
     * @param callBack
     */
    public void workWXLogin(String code, AbsCallback callBack) {
        // The authorization code is sent with brand_id and no token header, because this call is
        // what obtains a session.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("brand_id", Constants.BRAND_ID);
        } catch (JSONException e) {
            LogUtils.e("getADList 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_WORK_WXLogin))
                .upJson(jsonObject)
                .execute(callBack);
    }

    /**
     * 上传登录时间
     *
     * @param type
     * @param callBack
     */
    public void up_login_log(String type, AbsCallback callBack) {
        // The type parameter is sent under the key "time".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", type);
        } catch (JSONException e) {
            LogUtils.e("up_login_log 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.up_login_log))
                .headers("Access-User-Token", getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(callBack);
    }

    /**
     * 上传别名
     *
     * @param alias
     * @param callBack
     */
    public void setAlias(String alias, AbsCallback callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("alias", alias);
        } catch (JSONException e) {
            LogUtils.e("setAlias 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SET_ALIAS))
                .headers("Access-User-Token", getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(callBack);
    }

    /**
     * 登录
     *
     * @param userName
     * @param pwd
     * @param code
     * @param callBack
     */
    public void login(String userName, String pwd, String code, AbsCallback callBack) {
        // The code parameter is sent under the key alias, not as a verification code.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_name", userName);
            jsonObject.put("password", pwd);
            jsonObject.put("alias", code);
            jsonObject.put("brand_id", Constants.BRAND_ID);
        } catch (JSONException e) {
            LogUtils.e("login 参数错误");
        }
        // Sends an App-Type header of "3" instead of a user token.
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_LOGIN))
                .headers("App-Type", "3")
                .upJson(jsonObject)
                .execute(callBack);
    }

    /**
     * 短信登录获取验证码
     *
     * @param tel
     * @param type
     * @param callBack
     */
    public void getSms(String tel, String type, AbsCallback callBack) {
        // NO_CACHE makes each request reach the server rather than reuse an earlier response.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tel", tel);
            jsonObject.put("type", type);
            jsonObject.put("brand_id", Constants.BRAND_ID);
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_SMS))
                .cacheMode(CacheMode.NO_CACHE)
                .upJson(jsonObject)
                .execute(callBack);
    }

    /**
     * Updates the memory copy and writes three stored values. The token is stored on its own, so
     * getUserToken can read it without deserializing the bean. The alias is the phone number plus
     * "_", so tel "123" stores "123_".
     */
    public void setLoginBean(LoginBean loginBean) {
        this.loginBean = loginBean;
        AppApplication.getInstance().getSpUtils().putString(SP_CODE_LOGIN_INFO, ConvertGson.toJson(loginBean));
        AppApplication.getInstance().getSpUtils().putString(SP_CODE_USER_TOKEN, loginBean.getAccess_user_token());
        AppApplication.getInstance().getSpUtils().putString(SP_CODE_USER_ALIAS, loginBean.getTel() + "_");
    }

    /**
     * Loads the bean from storage only on first use. An empty stored string gives a blank
     * LoginBean instead of null. After that the cached object is returned until setLoginBean
     * replaces it.
     */
    public LoginBean getLoginBean() {
        if (loginBean == null) {
            String string = AppApplication.getInstance().getSpUtils().getString(SP_CODE_LOGIN_INFO, "");
            if (TextUtils.isEmpty(string)) {
                loginBean = new LoginBean();
            } else {
                loginBean = ConvertGson.fromJson(string, LoginBean.class);
            }
        }
        return loginBean;
    }

    /**
     * Reads storage on every call rather than the cached bean, and returns "" when no token has
     * been saved.
     */
    public String getUserToken() {
        return AppApplication.getInstance().getSpUtils().getString(SP_CODE_USER_TOKEN, "");
    }

    /**
     * Returns the alias stored by setLoginBean, or "" if none was saved.
     */
    public String getUserAlias() {
        return AppApplication.getInstance().getSpUtils().getString(SP_CODE_USER_ALIAS, "");
    }
}
