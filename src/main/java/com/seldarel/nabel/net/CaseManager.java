/*
 * Builds JSON request bodies for the case endpoints and posts them with OkGo. Each method resolves
 * its URL through ApiManager and sends the current user token from LoginManager as the
 * Access-User-Token header. It then hands the asynchronous response to the caller's AbsCallback,
 * so the caller parses the result. The only state is the lazily created singleton. The token is
 * read fresh on every call, so requests made before a login is saved carry an empty token. If
 * building the body throws a JSONException, the error is logged and the request is still sent with
 * whatever fields were already put.
 */
package com.seldarel.nabel.net;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.utils.ConvertGson;
import com.seldarel.nabel.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseManager {

    /**
     * Created on the first getInstance call and reused afterwards. It holds no fields, so every
     * call depends only on its arguments and LoginManager's stored token.
     */
    private static CaseManager ourInstance;

    public static CaseManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new CaseManager();
        }
        return ourInstance;
    }

    /**
     * 获取案例更新
     *
     * @param page
     * @param pageCount
     * @param caseVs
     * @param brand
     * @param callBack
     */
    public void getCaseUpdate(int page, int pageCount, String caseVs, String brand, AbsCallback callBack) {
        // The brand parameter goes into update_type and caseVs into otime, while brand_id always
        // comes from Constants. For example, (1, 20, "v", "b") sends page 1, limit 20, otime "v"
        // and update_type "b".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id", Constants.BRAND_ID);
            jsonObject.put("page", page);
            jsonObject.put("limit", pageCount);
            jsonObject.put("otime", caseVs);
            jsonObject.put("update_type", brand);
        } catch (JSONException e) {
            // The request below still runs after this log, without the fields that were not put.
            LogUtils.e("getCaseUpdate 参数错误");
        }
        // No cacheMode is set here, so OkGo's default cache mode applies, unlike the methods that
        // force NO_CACHE.
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_CaseUpdate))
                .headers("Access-User-Token", LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(callBack);
    }

    /**
     * 案例列表离线下载
     *
     * @param caseFavList
     * @param callBack
     */
    public void caseFavOffLine(String caseFavList, AbsCallback callBack) {
        // The list is put as one string value, so the server receives casefav_list as a JSON
        // string rather than a nested array. Any encoding of the list is the caller's job.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("casefav_list", caseFavList);
        } catch (JSONException e) {
            LogUtils.e("caseFavOffLine 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SEND_CaseFavOffLine))
                .headers("Access-User-Token", LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(callBack);
    }

    /**
     * 获得模特收藏
     *
     * @param searchText
     * @param callBack
     */
    public void getCaseFav(String searchText, AbsCallback callBack) {
        // Sends only the search text under searchtxt, with no brand_id, unlike the update and
        // attribute requests.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("searchtxt", searchText);
        } catch (JSONException e) {
            LogUtils.e("getCaseFav 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_CaseFav))
                .headers("Access-User-Token", LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(callBack);
    }

    /**
     * 获得模特分类
     *
     * @param callBack
     */
    public void getCaseAttr(AbsCallback callBack) {
        // The body holds only the fixed brand_id, so every call sends the same body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id", Constants.BRAND_ID);
        } catch (JSONException e) {
            LogUtils.e("getCaseAttr 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_CaseAttr))
                .headers("Access-User-Token", LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(callBack);
    }

    /**
     * 发送模特卡
     *
     * @param mail
     * @param caseId
     * @param callBack
     */
    public void sendCaseCAD(String mail, String caseId, AbsCallback callBack) {
        // The recipient mail and case id are sent together with brand_id. NO_CACHE below makes
        // every call go to the server.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id", Constants.BRAND_ID);
            jsonObject.put("mail", mail);
            jsonObject.put("case_id", caseId);
        } catch (JSONException e) {
            LogUtils.e("sendCaseCAD 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SEND_CaseCAD))
                .headers("Access-User-Token", LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callBack);
    }

    /**
     * Requests share data for one case by case_id. NO_CACHE keeps responses from being reused
     * across calls.
     */
    public void caseShare(String caseId, AbsCallback callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("case_id", caseId);
        } catch (JSONException e) {
            LogUtils.e("caseShare 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_CaseShare))
                .headers("Access-User-Token", LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callBack);
    }

    /**
     * 获取case 图片
     *
     * @param tab
     * @param brand
     * @param callBack
     */
    public void getCaseImgUpdate(String tab, String brand, AbsCallback callBack) {
        // Uses the same otime/update_type mapping as getCaseUpdate (tab to otime, brand to
        // update_type), but with no paging fields. It also posts to STR_SEND_CaseUpdate rather
        // than STR_GET_CaseUpdate.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id", Constants.BRAND_ID);
            jsonObject.put("otime", tab);
            jsonObject.put("update_type", brand);
        } catch (JSONException e) {
            LogUtils.e("getCaseImgUpdate 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SEND_CaseUpdate))
                .headers("Access-User-Token", LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callBack);
    }

    /**
     * 申请模特退场
     *
     * @param caseId   模特id
     * @param reason 退场原因
     * @param callBack
     */
    public void backCase(String caseId, String reason, AbsCallback callBack) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("case_id", caseId);
                // The reason key is added only for a non-empty reason, so null or "" yields a body
                // containing just case_id.
                if (!TextUtils.isEmpty(reason))
                jsonObject.put("reason", reason);
            } catch (JSONException e) {
                LogUtils.e("backCase 参数错误");
            }
            OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SEND_BackCase))
                    .headers("Access-User-Token", LoginManager.getInstance().getUserToken())
                    .upJson(jsonObject)
                    .execute(callBack);
    }

    /**
     * 删除模特
     *
     * @param caseid
     * @param callBack
     */
    public void delCase(String caseid, AbsCallback callBack) {
        // Posts only case_id to the delete endpoint, with no cacheMode override.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("case_id", caseid);
        } catch (JSONException e) {
            LogUtils.e("getSms 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SEND_DelCase))
                .headers("Access-User-Token", LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(callBack);
    }

    /**
     * 模特查看计数
     *
     * @param caseId
     * @param callBack
     */
    public void addCaseClick(String caseId, AbsCallback callBack) {
        // Posts case_id to the click-count endpoint. NO_CACHE sends each view to the server
        // instead of answering from cache.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("case_id", caseId);
        } catch (JSONException e) {
            LogUtils.e("addCaseClick 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_ADD_CASECLICK))
                .headers("Access-User-Token", LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callBack);
    }

    /**
     * 保存模特搜索关键字
     *
     * @param key
     * @param callBack
     */
    public void saveCaseSearchtxt(String key, AbsCallback callBack) {
        // Builds the body from a Map serialized by ConvertGson instead of a JSONObject, so there
        // is no JSONException path. The keyword is sent as a JSON string body.
        Map<String, Object> params = new HashMap<>();
        params.put("searchtxt", key);
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SAVE_CaseSearchtxt))
                .headers("Access-User-Token", LoginManager.getInstance().getUserToken())
                .upJson(ConvertGson.toJson(params))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callBack);
    }

    /**
     * 保存模特筛选条件
     *
     * @param str
     * @param callBack
     */
    public void saveCaseAttr(String str, AbsCallback callBack) {
        // The filter selection is passed through as a single attr_id_str string. Any joining of
        // several ids must happen before this call.
        Map<String, Object> params = new HashMap<>();
        params.put("attr_id_str", str);
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SAVE_CaseAttr))
                .headers("Access-User-Token", LoginManager.getInstance().getUserToken())
                .upJson(ConvertGson.toJson(params))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callBack);
    }
}
