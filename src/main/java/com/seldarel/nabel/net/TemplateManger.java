/*
 * Sends the template-matching requests: image and list updates since a given time, sharing, and
 * saving the products a user matched to a template. Each method builds a JSON body and adds the
 * current Access-User-Token header. It then posts the request through OkGo to a path from
 * ApiManager.createRequestURL and leaves the response to the caller's AbsCallback. The update
 * requests name their time key updatetime, not the otime used by the product requests.
 */
package com.seldarel.nabel.net;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remark: 模版搭配接口抽离
 */
public class TemplateManger {

    private static TemplateManger ourInstance;


    /**
     * Creates the shared instance on first use and returns that same object afterwards.
     */
    public static TemplateManger getInstance() {
        if (ourInstance == null) {
            ourInstance = new TemplateManger();
        }
        return ourInstance;
    }

    public TemplateManger() {

    }

    /**
     * 获取模版搭配图片更新
     */
    public void getTemplateImgUpdate(String updateTime,String updateType,AbsCallback absCallback){
        // updateTime and updateType pass straight through as strings; a null value removes its key
        // from the body instead of sending null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id",Constants.BRAND_ID);
            jsonObject.put("updatetime",updateTime);
            jsonObject.put("update_type",updateType);
        } catch (JSONException e) {
            // Only logged; the request is still sent with the keys put so far.
            LogUtils.e("getTemplateImgUpdate 参数错误");
        }

        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_TEMPLATEIMGUPDATE))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }


    /**
     * 获取模版搭配列表更新
     */
    public void getTemplateUpdate(String updateTime,String updateType,AbsCallback absCallback){
        // Same three keys as getTemplateImgUpdate; only the endpoint differs.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id",Constants.BRAND_ID);
            jsonObject.put("updatetime",updateTime);
            jsonObject.put("update_type",updateType);
        } catch (JSONException e) {
            LogUtils.e("getTemplateUpdate 参数错误");
        }

        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_TEMPLATEUPDATE))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 模版搭配分享
     */
    public void shareCollocation(String templateStatus,AbsCallback absCallback){
        JSONObject jsonObject = new JSONObject();
        try {
            // The argument named templateStatus is sent under the key path.
            jsonObject.put("path",templateStatus);
        } catch (JSONException e) {
            LogUtils.e("shareCollocation 参数错误");
        }

        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SHARE_COLLOCATION))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 保存用户搭配操作
     * @param templateId 模版ID
     * @param productIdStr 单品ID转字符串
     */
    public void saveTemplateCollocation(String templateId,String productIdStr,AbsCallback absCallback){

        // The body is a map turned into a JSON string by ConvertGson, so no JSONException handling
        // is needed. productIdStr carries all product ids as one string value.
        Map<String, String> map = new HashMap<>();
        map.put("template_id", templateId);
        map.put("product_id_str", productIdStr);

        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SAVE_TemplateCollocation))
                .headers("Access-User-Token", LoginManager.getInstance().getUserToken())
                .upJson(ConvertGson.toJson(map))
                .execute(absCallback);
    }
}
