/*
 * Holds one in-progress customer visit record in a process-wide singleton and queues finished
 * records for upload. Callers fill the fields through the setters and the add*FooterList methods.
 * setOfflineData then copies them into an OfflineRecord and appends it to a JSON array stored in
 * SpUtils under one key, so it must run before clear wipes the fields. addOfflineRecordList later
 * sends that whole array through MineManager and removes the sent part once the request succeeds.
 */
package com.seldarel.nabel.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Response;
import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.CaseFav;
import com.seldarel.nabel.bean.FootersBean;
import com.seldarel.nabel.bean.ItemArrBean;
import com.seldarel.nabel.bean.ProductFav;
import com.seldarel.nabel.callback.JsonCallback;
import com.seldarel.nabel.net.MineManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 开始记录单例
 */

public class RecordManager {

    /**
     * Created when the class loads; the constructor reads AppApplication.getInstance(), so the
     * application must be set up before the first getInstance call.
     */
    private static final RecordManager ourInstance = new RecordManager();
    private SpUtils spUtils;
    /**
     * Preferences key of the JSON array of queued OfflineRecord objects that setOfflineData and
     * addOfflineRecordList share.
     */
    private static final String OFFINEREORD = "OffineReord";

    private static final String SP_CODE_RECORD_TIME = "sp_code_record_time";

    /**
     * 	token
     */
    private String token;
    /**
     * 客户电话
     */
    private String customer_tel;
    /**
     * 客户性别
     */
    private String customer_sex;
    /**
     * 客户名字
     */
    private String customer_name;

    /**
     * 开始时间
     */
    private String start_time;
    /**
     * 是否是新顾客
     */
    private String is_new_customer;
    /**
     * 服务项目
     */
    private String item_attr_id;

    /**
     * 进店时间
     */
    private long recordTime = 0;

    /**
     *备注
     */
    private String record_remark;
    /**
     * 图文案例足迹
     */
    private List<CaseFav> caseFooter;
    /**
     * 产品足迹
     */
    private List<ProductFav> productFooter;
    /**
     *	服务人员（数组）
     */
    private List<ItemArrBean> item_attr;

    /**
     *	人数
     */
    private String num;

    /**
     * 	足迹（数组）
     */
    private List<FootersBean> footer_list;

    /**
     * Used only to turn footer_list into the string stored in each record; the queue itself goes
     * through ConvertGson.
     */
    private Gson gson;

    private RecordManager() {
        gson = new Gson();
        spUtils = AppApplication.getInstance().getSpUtils();
    }

    public static RecordManager getInstance() {
        return ourInstance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIs_new_customer() {
        return is_new_customer;
    }

    public void setIs_new_customer(String is_new_customer) {
        this.is_new_customer = is_new_customer;
    }

    public String getCustomer_tel() {
        return customer_tel;
    }

    public void setCustomer_tel(String customer_tel) {
        this.customer_tel = customer_tel;
    }

    public String getCustomer_sex() {
        return customer_sex;
    }

    public void setCustomer_sex(String customer_sex) {
        this.customer_sex = customer_sex;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }



    public List<ItemArrBean> getItem_attr() {
        return item_attr;
    }

    /**
     * Joins the non-null select ids with commas and drops the trailing comma, so ids 3, null, 7
     * give "3,7". A null or empty list, or one with only null ids, gives an empty string.
     */
    public String getItem_attr_ids() {
        String ids = "";
        if (item_attr != null && !item_attr.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (ItemArrBean itemArrBean : item_attr) {
                if (itemArrBean.getSelectId() != null) {
                    sb.append(itemArrBean.getSelectId());
                    sb.append(",");
                }
            }
            ids = sb.toString();
            if(ids.length()>0){
                ids=ids.substring(0,ids.length()-1);
            }
        }
        return ids;
    }

    public void setItem_attr(List<ItemArrBean> item_attr) {
        this.item_attr = item_attr;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    /**
     * Returns the same value as getRecordTime.
     */
    public long getStartRecodTime(){
          return recordTime;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getRecord_remark() {
        return record_remark;
    }

    public void setRecord_remark(String record_remark) {
        this.record_remark = record_remark;
    }

    public List<CaseFav> getCaseFooter() {
        return caseFooter;
    }
    public List<ProductFav> getProductFooter() {
        return productFooter;
    }

    public void addCaseFooterList(String videourl,CaseFav caseFav) {
        // Case footers get type "2" and the case's url. footer_list keeps case and product entries
        // together in the order they were added, and only footer_list goes into the stored record.
        FootersBean request = new FootersBean("2", videourl);
        if (footer_list == null) {
            footer_list = new ArrayList<>();
        }
        footer_list.add(request);
        if (caseFooter == null) {
            caseFooter = new ArrayList<>();
        }
        caseFooter.add(caseFav);

    }

    public void addProductFooterList(String url,ProductFav productFav) {
        // Same as addCaseFooterList but with type "1"; each list is created on its first add.
        FootersBean request = new FootersBean("1", url);
        if (footer_list == null) {
            footer_list = new ArrayList<>();
        }
        footer_list.add(request);
        if (productFooter == null) {
            productFooter = new ArrayList<>();
        }
        productFooter.add(productFav);
    }

    /**
     * Sends every queued record in one request and takes the sent ones off the queue only on
     * success, so failed uploads are tried again on a later call. Records queued while the request
     * was out stay for the next call.
     */
    public void addOfflineRecordList() {
        // An empty queue sends no request.
        String json = spUtils.getString(OFFINEREORD, "");
        LogUtils.d("addOfflineRecordList-----" + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        MineManager.getInstance().addOfflineRecordList(json,
                new JsonCallback<BaseRespone>() {
                    @Override
                    public void onSuccess(Response response) {
                        // setOfflineData only appends, so records queued meanwhile follow the
                        // sent ones in the stored list: they stay.
                        String queue = spUtils.getString(OFFINEREORD, "");
                        // The sent array without its closing bracket, plus a comma: json "[{a}]"
                        // gives "[{a},", so a queue of "[{a},{b}]" becomes "[" + "{b}]" = "[{b}]".
                        String sent = json.substring(0, json.length() - 1) + ",";
                        // A queue that has not changed is emptied; a queue whose start no longer
                        // matches is kept whole.
                        spUtils.put(OFFINEREORD, queue.equals(json) ? "" : queue.startsWith(sent) ? "[" + queue.substring(sent.length()) : queue);
                        LogUtils.d("addOfflineRecordList 离线添加记录成功");
                    }
                });
    }

    public void setOfflineData() {
        try {
            OfflineRecord record = new OfflineRecord();
            record.token = token;
            record.customer_tel = customer_tel;
            record.customer_sex = customer_sex;
            record.customer_name = customer_name;
            record.people_num = num;
            // The record's start_time comes from recordTime, not from the start_time field;
            // end_time is the time of this call.
            record.start_time = TimeUtils.millis2String(recordTime);
            record.end_time = TimeUtils.getNowTimeString();
            record.is_new_customer = is_new_customer;
            record.item_attr_id = getItem_attr_ids();
            record.record_remark = getRecord_remark();
            if (footer_list != null && !footer_list.isEmpty()) {
                // Footers are stored as a JSON string inside the record, so they are encoded twice
                // in the stored array; with no footers the field stays null.
                record.footer_list = gson.toJson(footer_list);
            }
            String json = spUtils.getString(OFFINEREORD, "");
            LogUtils.d("addOfflineRecordList-----" + json);
            List<OfflineRecord> mRecord = new ArrayList<>();
            if (!TextUtils.isEmpty(json)) {
                // Reads the queue back as a list so the new record can be appended.
                mRecord = ConvertGson.fromJson(json, new TypeToken<List<OfflineRecord>>() {
                }.getType());
            }
            if (mRecord == null) {
                mRecord = new ArrayList<>();
            }
            mRecord.add(record);
            // Writing is the last step, so an exception above leaves the stored queue unchanged
            // and drops only this record.
            spUtils.put(OFFINEREORD, ConvertGson.toJson(mRecord));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the in-memory record only; queued records in preferences are not touched.
     */
    public void clear() {
        token = null;
        customer_tel = null;
        customer_sex = null;
        customer_name = null;
        start_time = null;
        is_new_customer = null;
        item_attr_id = null;
        recordTime = 0;
        record_remark = null;
        caseFooter = null;
        productFooter = null;
        item_attr = null;
        num = null;
        footer_list = null;
        caseFooter = null;
        productFooter = null;
    }

    /**
     * Gson uses these field names as the JSON keys, so renaming one changes both the stored queue
     * and the uploaded body.
     */
    class OfflineRecord implements Serializable {
        String token;
        String customer_tel;
        String customer_sex;
        String customer_name;
        String end_time;
        String start_time;
        String people_num;
        String is_new_customer;
        String item_attr_id;
        String record_remark;
        String footer_list;
    }

}
