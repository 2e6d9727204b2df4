/*
 * Sends the requests for visit posts: public, own and tagged lists, topics and topic lists,
 * favourites, comments, sharing, creating, deleting, reporting and giving up a booking. Each
 * method builds a JSON body, adds the Access-User-Token header read from LoginManager at call
 * time, and posts through OkGo to a path from ApiManager.createRequestURL. The response goes to
 * the caller's AbsCallback unread. Paged lists take page and limit as strings, and three requests
 * leave out their search field when it is empty.
 */
package com.seldarel.nabel.net;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remark: 参观接口管理类
 */
public class WitnessManager {

    /**
     * Shared instance set by getInstance; the class keeps no other state.
     */
    private static WitnessManager ourInstance;

    /**
     * Lazily creates the instance on the first call; later calls return the same object.
     */
    public static WitnessManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new WitnessManager();
        }
        return ourInstance;
    }

    public WitnessManager() {

    }

    /**
     * 获取参观列表
     */
    public void getWitnessList(String pageNum,String pageSize,String searchTitle,AbsCallback absCallback){
        // Paging values are put as strings, so a page of "1" is sent as the JSON string "1", not
        // the number 1 that ProductManager sends.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id",Constants.BRAND_ID);
            jsonObject.put("page",pageNum);
            jsonObject.put("limit",pageSize);
            // TextUtils.isEmpty is true for both null and "", so a blank search sends a body of
            // only brand_id, page and limit.
            if(!TextUtils.isEmpty(searchTitle)){
                jsonObject.put("search_title",searchTitle);
            }
        } catch (JSONException e) {
            // A failed put is only logged; the request is still sent with the keys added before
            // it.
            LogUtils.e("getWitnessList 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_WITNESSLIST))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 获取我的参观列表
     */
    public void getMyWitnessList(String pageNum,String pageSize,String searchTitle,AbsCallback absCallback){
        // Same body rules as getWitnessList, including the empty-search check; only the endpoint
        // differs.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id",Constants.BRAND_ID);
            jsonObject.put("page",pageNum);
            jsonObject.put("limit",pageSize);
            if(!TextUtils.isEmpty(searchTitle)){
                jsonObject.put("search_title",searchTitle);
            }
        } catch (JSONException e) {
            LogUtils.e("getMyWitnessList 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_MYWITNESSLIST))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 参观放弃预约
     */
    public void witnessGiveUp(String witnessId,AbsCallback absCallback){
        // Only the visit id is sent; the body has no brand_id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("witness_id",witnessId);
        } catch (JSONException e) {
            LogUtils.e("witnessGiveUp 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_WITNESSGIVEUP))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 喜欢/取消
     */
    public void witnessFav(String witnessId,AbsCallback absCallback){
        // The body holds only the id, so whether this likes or unlikes is not chosen by the
        // client.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("witness_id",witnessId);
        } catch (JSONException e) {
            LogUtils.e("witnessFav 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_WITNESSFAV))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 参观文章分享
     */
    public void shareWitness(String witnessId,AbsCallback absCallback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id",Constants.BRAND_ID);
            jsonObject.put("witness_id",witnessId);
        } catch (JSONException e) {
            LogUtils.e("shareWitness 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SHAREWITNESS))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 参观文章评论
     */
    public void WitnessComment(String witnessId,String content,AbsCallback absCallback){
        // The text goes out under the key comment; an empty string is still sent, while a null
        // content removes the key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id",Constants.BRAND_ID);
            jsonObject.put("witness_id",witnessId);
            jsonObject.put("comment",content);
        } catch (JSONException e) {
            LogUtils.e("shareWitness 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_WITNESS_COMMENT))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 获取用户被@的参观列表
     */
    public void getTagWitnessList(String pageNum, String pageSize, String searchTitle,String tagUserId,AbsCallback absCallback){
        // tag_user_id is put without any check, unlike search_title, which is added only when
        // non-empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id",Constants.BRAND_ID);
            jsonObject.put("page",pageNum);
            jsonObject.put("limit",pageSize);
            jsonObject.put("tag_user_id",tagUserId);
            if(!TextUtils.isEmpty(searchTitle)){
                jsonObject.put("search_title",searchTitle);
            }
        } catch (JSONException e) {
            LogUtils.e("getTagWitnessList 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_TAGWITNESSLIST))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 获取参观文章话题
     */
    public void getWitnessTopicList(String searchText,AbsCallback absCallback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id",Constants.BRAND_ID);
            // keyword is added only when searchText is non-empty, so a blank search sends brand_id
            // alone.
            if(!TextUtils.isEmpty(searchText)){
                jsonObject.put("keyword",searchText);
            }
        } catch (JSONException e) {
            LogUtils.e("getWitnessTopicList 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_WITNESSTOPICLIST))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 增加参观文章话题
     */
    public void addWitnessTopic(String title,AbsCallback absCallback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id",Constants.BRAND_ID);
            jsonObject.put("title",title);
        } catch (JSONException e) {
            LogUtils.e("addWitnessTopic 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_ADDWITNESSTOPIC))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 新增参观
     */
    public void addWitness(String content, String addressText, String topicId, String videoUrl, String imgUrlList, String videoImg,AbsCallback absCallback){
        // Every field is put without checks. topicId goes out under topic_list and imgUrlList
        // under img_list, each as one string, and a null argument simply leaves its key out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id",Constants.BRAND_ID);
            jsonObject.put("content",content);
            jsonObject.put("address",addressText);
            jsonObject.put("topic_list",topicId);
            jsonObject.put("video_url",videoUrl);
            jsonObject.put("img_list",imgUrlList);
            jsonObject.put("video_img",videoImg);
        } catch (JSONException e) {
            LogUtils.e("addWitness 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_SEND_ADDWITNESS))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 删除参观
     */
    public void delWitness(String witnessId,AbsCallback absCallback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("witness_id",witnessId);
        } catch (JSONException e) {
            LogUtils.e("delWitness 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_DELWITNESS))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 参观投诉
     */
    public void reportWitness(String witnessId ,AbsCallback absCallback){
        // A report carries only the visit id, with no reason text.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("witness_id",witnessId);
        } catch (JSONException e) {
            LogUtils.e("reportWitness 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_REPORTWITNESS))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 获取用户参观收藏
     */
    public void getWitnessFavList(String searchText,AbsCallback absCallback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand_id",Constants.BRAND_ID);
            // Unlike the list requests, search_title is put here without the empty check, so "" is
            // sent as an empty string while null leaves the key out.
            jsonObject.put("search_title",searchText);
        } catch (JSONException e) {
            LogUtils.e("getWitnessFavList 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_WITNESSFAVLIST))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 获取话题内参观列表
     */
    public void topicGetWitnessList(String pageNum,String pageSize,String topicId ,AbsCallback absCallback){
        JSONObject jsonObject = new JSONObject();
        try {
            // A topic's list sends topic_id with string paging and no brand_id.
            jsonObject.put("topic_id",topicId);
            jsonObject.put("page",pageNum);
            jsonObject.put("limit",pageSize);
        } catch (JSONException e) {
            LogUtils.e("topicGetWitnessList 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_GET_TOPIC_WITNESSLIST))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

    /**
     * 删除评论
     */
    public void delComment(String commentId,AbsCallback absCallback){
        JSONObject jsonObject = new JSONObject();
        try {
            // The comment id is sent under the plain key id.
            jsonObject.put("id",commentId);
        } catch (JSONException e) {
            LogUtils.e("delComment 参数错误");
        }
        OkGo.<String>post(ApiManager.createRequestURL(ApiServer.STR_DEL_COMMENT))
                .headers("Access-User-Token",LoginManager.getInstance().getUserToken())
                .upJson(jsonObject)
                .execute(absCallback);
    }

}
