/*
 * Builds and sends the app's product requests: list versions and image updates, filter and
 * category lists, favourites, sharing, CAD mailing, shopping-advisor questions and
 * recommendations, click counts, and records of searches and final filters. Each method puts its
 * arguments into a JSON body and sets the Access-User-Token header from LoginManager. It then
 * posts the request through OkGo to a path built by ApiManager.createRequestURL and passes the
 * response to the caller's AbsCallback. No request state is kept between calls; the only field
 * holds the shared instance.
 */
package com.seldarel.nabel.net;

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

/**
 * Function:单品管理-->抽出去方便使用
 */
public class ProductManager {

    /**
     * Shared instance, created lazily by getInstance; the class keeps no other state.
     */
    private static ProductManager ourInstance;

    /**
     * Creates the instance on the first call and returns that same object afterwards. The public
     * constructor still lets callers make separate instances, which behave the same because
     * nothing is stored per instance.
     */
    public static ProductManager getInstance() {
        if (ourInstance == null){
            ourInstance = new ProductManager();
        }
        return ourInstance;
    }

    public ProductManager() {

    }

    /**
     * 获取单品列表版本号
     */
    public void getProductUpdate(int page,int limit,String otime,String updateType,AbsCallback absCallback){
        // Paged version request: page and limit go out as JSON numbers, while otime and updateType
        // are passed through as strings. With org.json's put, a null string removes the key
        // instead of sending null.
        JSONObject jsonObject = new JSONObject();
        try{
            // The brand is sent as the string "7", not a number. Every request in these managers
            // that names a brand uses this same value.
            jsonObject.put("brand_id",Constants.BRAND_ID);
            jsonObject.put("page",page);
            jsonObject.put("limit",limit);
            jsonObject.put("otime",otime);
            jsonObject.put("update_type",updateType);
        } catch (JSONException e) {
            // A failed put is only logged; the request below is still sent with whatever keys were
            // added before the failure.
            LogUtils.e("getProductUpdate 参数错误");
        }
        // The token is read from LoginManager on each call, so the header carries the token
        // current at send time. OkGo's execute is asynchronous, so this method returns at once and
        // the result arrives through absCallback.
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_ProductUpdate))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 获取筛选器列表
     */
    public void getProductAttr(AbsCallback absCallback){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("brand_id",Constants.BRAND_ID);
        } catch (JSONException e) {
            LogUtils.e("getProductAttr 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_ProductAttr))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 获取品类筛选器
     */
    public void getProductType(AbsCallback absCallback){
        // Same one-key body as getProductAttr; only the endpoint differs.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("brand_id",Constants.BRAND_ID);
        } catch (JSONException e) {
            LogUtils.e("getProductType 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_ProductType))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }


    /**
     * 单品离线收藏
     */
    public void productFavOffLine(String productFavList, AbsCallback absCallback){
        // The favourites list is put as one string value, so whatever the caller encoded into it
        // reaches the server as a JSON string, not as a nested array.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("productfav_list",productFavList);
        } catch (JSONException e) {
            LogUtils.e("productFavOffLine 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SEND_ProductFavOffLine))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 更新收藏单品列表
     */
    public void getProductFav(String searchText,AbsCallback absCallback){
        // The body holds only searchtxt and no brand_id; a null searchText leaves the body as an
        // empty object.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("searchtxt",searchText);
        } catch (JSONException e) {
            LogUtils.e("getProductFav 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_ProductFav))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 单品分享
     */
    public void productShare(String productId,AbsCallback absCallback){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("product_id",productId);
        } catch (JSONException e) {
            LogUtils.e("productShare 参数错误");
        }
        // NO_CACHE tells OkGo not to use its response cache for this call. Requests without a
        // cacheMode line keep OkGo's configured default.
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_ProductShare))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(absCallback);
    }

    /**
     * 发送CAD图纸
     */
    public void sendProductCAD(String mail,String productId,AbsCallback absCallback){
        // The mail address goes out as given with the brand and product id; nothing here checks
        // its format.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("brand_id",Constants.BRAND_ID);
            jsonObject.put("mail",mail);
            jsonObject.put("product_id",productId);
        } catch (JSONException e) {
            LogUtils.e("sendProductCAD 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SEND_ProductCAD))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(absCallback);
    }


    /**
     * 更新单品图片
     */
    public void getProductImgUpdate(String otime,String updateType,AbsCallback absCallback){
        // Uses the same otime and update_type keys as getProductUpdate but without paging, and
        // turns caching off.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("brand_id",Constants.BRAND_ID);
            jsonObject.put("otime",otime);
            jsonObject.put("update_type",updateType);
        } catch (JSONException e) {
            LogUtils.e("getProductImgUpdate 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SEND_ProductImgUpdate))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(absCallback);
    }

    /**
     * 购物顾问
     */
    public void getShoppingQuestion(AbsCallback absCallback){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("brand_id",Constants.BRAND_ID);
        } catch (JSONException e) {
            LogUtils.e("getProductImgUpdate 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_ShoppingQuestion))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 购物推荐单品
     */
    public void getPushProduct(String attrs,AbsCallback absCallback){
        // attrs is forwarded as a single string, so the format of the chosen attributes is fixed
        // by the caller.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("brand_id",Constants.BRAND_ID);
            jsonObject.put("attrs",attrs);
        } catch (JSONException e) {
            LogUtils.e("getPushProduct 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_PushProduct))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 添加单品点击量
     */
    public void addProductClick(String productId,AbsCallback absCallback){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("product_id",productId);
        } catch (JSONException e) {
            LogUtils.e("addProductClick 参数错误");
        }
        // Caching is off, so each click count is posted rather than answered from OkGo's cache.
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_ADD_PRODUCTCLICK))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(absCallback);
    }

    /**
     * 记录用户搜索单品
     */
    public void saveProductSearchtxt(String searchText,AbsCallback absCallback){
        // The body is a map serialized by ConvertGson instead of a JSONObject, so there is no
        // JSONException to catch. The resulting string is posted through upJson(String).
        Map<String, String> map = new HashMap<>();
        map.put("searchtxt", searchText);
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SAVE_ProductSearchtxt))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(ConvertGson.toJson(map))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(absCallback);
    }

    /**
     * 记录用户最终筛选结果
     */
    public void saveProductAttr(String productAttrStr,AbsCallback absCallback){
        // Same map-based body as saveProductSearchtxt, with the chosen filter ids carried in the
        // single attr_id_str string.
        Map<String, String> map = new HashMap<>();
        map.put("attr_id_str", productAttrStr);
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SAVE_ProductAttr))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(ConvertGson.toJson(map))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(absCallback);
    }

}
