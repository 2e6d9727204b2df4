/*
 * Sends the CMS category and CMS list requests. Each method builds a JSON body and posts it with
 * OkGo to RELEASE_HOST plus an ApiServer path, sending LoginManager's user token as
 * Access-User-Token. The response goes to the caller's AbsCallback. One lazily created instance is
 * shared through getInstance.
 */
package com.seldarel.nabel.net;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandManager {
    private static BrandManager ourInstance;

    public static BrandManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new BrandManager();
        }
        return ourInstance;
    }

    /*
     *获取文章资讯类别
     *
     */


    public void getCmsTypeList(AbsCallback jsonObjectCallback) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id", Constants.BRAND_ID);
        } catch (JSONException e) {
            // A put failure is only logged; the request below is still sent with whatever body was
            // built.
            LogUtils.e("getCmsTypeList 参数错误");
        }
        // The token is read anew on each call, so a token change after login applies to the next
        // request.
        PostRequest<JSONObject> jsonObjectPostRequest = OkGo.<JSONObject>post(ApiManager.createRequestURL(ApiServer.STR_GET_CmsTypeList)).headers("Access-User-Token", LoginManager.getInstance().getUserToken()).upJson(jsonObject);
        jsonObjectPostRequest.execute(jsonObjectCallback);
    }

    /*
     * 文章资讯列表
     *
     */


    public void getCmsList(String typeId, AbsCallback jsonObjectCallback) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type_id", typeId);
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }

        PostRequest<JSONObject> jsonObjectPostRequest = OkGo.<JSONObject>post(ApiManager.createRequestURL(ApiServer.STR_GET_CMSLIST)).headers("Access-User-Token", LoginManager.getInstance().getUserToken()).upJson(jsonObject);
        jsonObjectPostRequest.execute(jsonObjectCallback);
    }
}
