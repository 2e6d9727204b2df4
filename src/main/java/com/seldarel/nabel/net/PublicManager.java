/*
 * Sends general requests not tied to one feature: ads, version check, region codes, account
 * checks, job titles, levels and case-site addresses. None of these requests sets the
 * Access-User-Token header, and two of them send no body at all. Each method posts once through
 * OkGo, returns at once, and leaves the answer to the given AbsCallback.
 */
package com.seldarel.nabel.net;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remark: 公共接口请求
 */
public class PublicManager {

    private static PublicManager ourInstance;


    /**
     * Lazily creates the shared instance on first call and returns the same one afterwards.
     */
    public static PublicManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new PublicManager();
        }
        return ourInstance;
    }

    public PublicManager() {

    }

    /**
     * 获取广告
     */
    public void getADList(String brandId, AbsCallback absCallback) {
        // The brand here comes from the caller rather than from Constants.BRAND_ID, so a null
        // brandId leaves the body empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id", brandId);
        } catch (JSONException e) {
            LogUtils.e("getADList 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_ADLIST))
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 检测新版本
     */
    public void checkVersion(AbsCallback absCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // type is fixed at "3"; the same value is sent by both account checks below.
            jsonObject.put("type", "3");
            jsonObject.put("brand_id", Constants.BRAND_ID);
        } catch (JSONException e) {
            LogUtils.e("checkVersion 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_CHECKVERSION))
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 获取地区筛选
     */
    public void getCityCode(AbsCallback absCallback) {
        // No body and no header: the request carries only its path.
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_CITYCODE))
                .execute(absCallback);
    }

    /**
     * 验证账号
     */
    public void checkWorkWXUse(AbsCallback absCallback) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "3");
        } catch (JSONException e) {
            LogUtils.e("checkWorkWXUse 参数错误");
        }

        // The full URL is written out here instead of built by ApiManager.createRequestURL, so a
        // change to the configured base URL does not move this call.
        OkGo.<String>post("https://www.api-server.example/smi/v2/Login_Webapi/checkWorkWXUse")
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 验证账号(V2)
     */
    public void checkWorkWXUseV2(AbsCallback absCallback) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "3");
        } catch (JSONException e) {
            LogUtils.e("checkWorkWXUse 参数错误");
        }

        // Same body as checkWorkWXUse; only the endpoint name differs.
        OkGo.<String>post("https://www.api-server.example/smi/v2/Login_Webapi/checkWorkWXUseV2")
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 获取职称列表
     */
    public void getJobTitle(AbsCallback absCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id", Constants.BRAND_ID);
        } catch (JSONException e) {
            LogUtils.e("getJobTitle 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_JOBTITLE))
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 获取等级列表
     */
    public void getLevelList(AbsCallback absCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id", Constants.BRAND_ID);
        } catch (JSONException e) {
            LogUtils.e("getLevelList 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_LEVELLIST))
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 添加案例地址列表
     */
    public void getAddCaseSite(AbsCallback absCallback) {
        // Like getCityCode, this posts with no body and no header.
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_ADDCASESITE))
                .execute(absCallback);
    }

}
