/*
 * Sends authenticated POST requests through OkGo for the signed-in user's account data, messages,
 * cases, customers, service records, photo metadata and staff lookups. Each method gets its
 * endpoint from ApiManager.createRequestURL using an ApiServer constant. It adds the current
 * LoginManager token as the Access-User-Token header, optionally attaches a JSON body, and passes
 * the raw response to the caller's AbsCallback without parsing it. The earlier methods build
 * bodies with org.json JSONObject, while the later ones fill a HashMap that ConvertGson.toJson
 * serializes. Apart from the lazily created singleton, the class keeps no state, so its calls have
 * no required order.
 */
package com.seldarel.nabel.net;

import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;
import com.seldarel.nabel.bean.FootersBean;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.utils.ConvertGson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineManager {

    /**
     * Holds the shared instance. It stays null until getInstance first runs.
     */
    private static MineManager ourInstance;

    /**
     * Creates the instance on the first call and returns that same object afterwards. Because
     * requests carry no per-call fields here, any caller can reuse it.
     */
    public static MineManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new MineManager();
        }
        return ourInstance;
    }

    //获取用户信息
    public void getUserInfo(AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_GET_USERINFO);
        // No body is sent. The server can only tell whose info to return from the token header,
        // which is read from LoginManager on every call, so a new login affects the very next
        // request.
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        request.execute(callback);
    }
    //获取站内信
    public void getMyMsg(String msg_type,AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_GET_MYMSG);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // With a literal key and a String value this put does not throw in practice. Android's
            // JSONObject.put removes the mapping for a null value, so a null msg_type leaves the
            // key out instead of sending null.
            jsonObject.put("msg_type",msg_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // upJson sends the object as a JSON request body, and execute hands the response or error
        // to callback. The caller gets no return value from this method.
        request.upJson(jsonObject).execute(callback);
    }
    //删除站内信
    public void delMyMsg(String link_id,AbsCallback callback) {
        // The message to delete is identified only by link_id. The endpoint comes from the
        // STR_GET_MYDYMSG constant.
        String url = ApiManager.createRequestURL(ApiServer.STR_GET_MYDYMSG);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("link_id",link_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }
    //更新头像地址
    public void editHeadImg(String headImg,AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_EDIT_HEADIMG);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // A null or empty headImg omits the key, but the request is still sent with an empty
            // {} body.
            if (!TextUtils.isEmpty(headImg)) {
                jsonObject.put("headimg",headImg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }

    //获取积分排行
    public void getIntegralRanking(AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_GET_INTEGRALRANKING);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        // Takes no arguments and sends no body, so the ranking request depends only on the token
        // header.
        request.execute(callback);
    }

    //获取案例列表
    public void getMyCaseList( String status,String searchTxt,AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_GET_MYCASELIST);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // status is always put, while searchTxt is added only when non-empty. For example,
            // status "1" with an empty search posts {"status":"1"} alone.
            jsonObject.put("status",status);
            if (!TextUtils.isEmpty(searchTxt)) {
                jsonObject.put("searchtxt",searchTxt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }
    //客户列表
    public void getCustomerList(AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_GET_CUSTOMERLIST);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        // Sends no body, so the list returned is whatever the server links to the token's user.
        request.execute(callback);
    }

    //添加客户
    public void addCustomer( String customer_tel,String customer_name,String customer_sex,AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_ADD_CUSTOMER);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // All three fields are put unconditionally. Empty strings go out as "", but a null
            // value drops its key from the body.
            jsonObject.put("customer_tel",customer_tel);
            jsonObject.put("customer_name",customer_name);
            jsonObject.put("customer_sex",customer_sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }

    //获取客户资料
    public void getCustomerInfo(String customer_id, AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_GET_CUSTOMERINFO);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // The body is a single customer_id key. delCustomer uses the same shape, and
            // checkCustomer uses the same shape keyed by customer_tel instead.
            jsonObject.put("customer_id",customer_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }

    //删除客户资料
    public void delCustomer(String customer_id, AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_DEL_CUSTOMER);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id",customer_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }

    //检测电话号码是否存在
    public void checkCustomer(String customer_tel, AbsCallback callback) {
        // Only the phone number is sent. Whether it already exists comes back through the
        // callback's response, not from this method.
        String url = ApiManager.createRequestURL(ApiServer.STR_CHECK_CUSTOMER);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_tel",customer_tel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }

    //部位列表
    public void getRecordItem(AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_GET_RECORDITEM);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // The brand id comes from Constants, not from the caller, so every call asks for the
            // same brand's item list.
            jsonObject.put("brand_id",Constants.BRAND_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);

    }

    //记录详情
    public void getCustomerRecord(String record_id, AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_GET_CUSTOMERRECORD);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries only record_id. customerRecordQuit sends the same shape to a
            // different endpoint.
            jsonObject.put("record_id",record_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }

    //修改记录
    public void editCustomerRecord(String record_id,String pac_id,String customer_id,String is_new_customer,String item_attr_id,String record_remark, AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_EDIT_CUSTOMERRECORD);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("record_id",record_id);
            // The pac_id parameter is sent under the key "num", the same key customerRecordStart
            // uses for its pack_id.
            jsonObject.put("num",pac_id);
            jsonObject.put("customer_id",customer_id);
            // is_new_customer and item_attr_id are passed through as strings exactly as given. No
            // conversion or validation happens here.
            jsonObject.put("is_new_customer",is_new_customer);
            jsonObject.put("item_attr_id",item_attr_id);
            jsonObject.put("record_remark",record_remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }

    //修改客户信息
    public void editCustomer(String customer_id,String customer_tel, String customer_name,String customer_sex,  AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_EDIT_CUSTOMER);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // The body is addCustomer's three fields plus customer_id, all put unconditionally
            // with the same null and empty rules.
            jsonObject.put("customer_id",customer_id);

            jsonObject.put("customer_tel",customer_tel);
            jsonObject.put("customer_name",customer_name);
            jsonObject.put("customer_sex",customer_sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }

    /**
     * 开始服务接口
     * @param pack_id
     * @param callback
     */
    public void customerRecordStart(String pack_id,AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_CUSTOMER_RECORDSTART);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // Starting a service sends only the package number, under "num". customerRecordQuit
            // and customerRecordEnd take a record_id instead.
            jsonObject.put("num",pack_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }

    /**
     * 退出服务接口
     * @param record_id
     * @param callback
     */
    public void customerRecordQuit(String record_id,AbsCallback callback){
        String url = ApiManager.createRequestURL(ApiServer.STR_CUSTOMERRECORDQUIT);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // Quitting needs only record_id, unlike customerRecordEnd, which also sends the
            // customer and item fields.
            jsonObject.put("record_id",record_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }

    //结束服务提交
    public void customerRecordEnd(String record_id,String customer_id,String is_new_customer,String item_attr_id,String record_remark,AbsCallback callback){
        String url = ApiManager.createRequestURL(ApiServer.STR_CUSTOMER_RECORDEND);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // The body matches editCustomerRecord's except that "num" is absent.
            jsonObject.put("record_id",record_id);
            jsonObject.put("customer_id",customer_id);
            jsonObject.put("is_new_customer",is_new_customer);
            jsonObject.put("item_attr_id",item_attr_id);
            jsonObject.put("record_remark",record_remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }

    /**
     * 消费记录列表
     * @param callback
     */
    public void getCustomerRecordList(String is_new_customer,String searchtxt,AbsCallback callback){
        String url = ApiManager.createRequestURL(ApiServer.STR_GET_CUSTOMERRECORDLIST);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // Both filters are optional and checked independently. With neither set the body is
            // {}, and with only searchtxt "Li" it is {"searchtxt":"Li"}.
            if (!TextUtils.isEmpty(is_new_customer)) {
                jsonObject.put("is_new_customer",is_new_customer);
            }

            if (!TextUtils.isEmpty(searchtxt)) {
                jsonObject.put("searchtxt",searchtxt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.upJson(jsonObject).execute(callback);
    }


    /**
     * 消费上传照片
     * @param record_id
     * @param footers
     */
    public void addCustomerFooter(String record_id,List<FootersBean> footers,AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_ADD_CUSTOMERFOOTER);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        // This method builds its body as a map rather than a JSONObject. footers goes through
        // ConvertGson.toJson on its own before being placed in the map, and the whole map is then
        // converted again for the request body.
        Map<String, Object> map = new HashMap<>();
        map.put("record_id", record_id);
        map.put("footers", ConvertGson.toJson(footers));
        request.upJson(ConvertGson.toJson(map)).execute(callback);
    }

    //离线记录
    public void addOfflineRecordList(String record_list,AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_ADD_OFFLINERECORDLIST);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        Map<String, Object> map = new HashMap<>();
        // record_list arrives already as a String from the caller and is put into the map
        // unchanged.
        map.put("record_list", record_list);
        Log.e("111",ConvertGson.toJson(map));
        request.upJson(ConvertGson.toJson(map)).execute(callback);
    }


    /**
     * 查询员工
     * @param callback
     */
    public void getMemberList(String searchtxt,AbsCallback callback){
        String url = ApiManager.createRequestURL(ApiServer.STR_GET_MEMBERLIST);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        Map<String, Object> map = new HashMap<>();
        // An empty or null searchtxt leaves the map empty, so the posted body is the serialized
        // empty map.
        if (!TextUtils.isEmpty(searchtxt)) {
            map.put("searchtxt", searchtxt);
        }

        request.upJson(ConvertGson.toJson(map)).execute(callback);
    }
    /**
     * 员工信息
     * @param callback
     */
    public void getMemberInfo(String tag_user_id,AbsCallback callback){
        String url = ApiManager.createRequestURL(ApiServer.STR_GET_MemberInfo);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        Map<String, Object> map = new HashMap<>();
        // tag_user_id names the staff member to look up, while the token header still identifies
        // the caller.
        map.put("tag_user_id", tag_user_id);
        request.upJson(ConvertGson.toJson(map)).execute(callback);
    }

    /**
     * Sends no body and returns the count only through the callback response.
     */
    public void getUnreadMsgCount(AbsCallback callback) {
        String url = ApiManager.createRequestURL(ApiServer.STR_GET_UNREADMSGCOUNT);
        PostRequest<String> request = OkGo.<String>post(url).headers("Access-User-Token", LoginManager.getInstance().getUserToken());
        request.execute(callback);

    }
}
