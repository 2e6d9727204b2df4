package com.seldarel.nabel.bean;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored product, synced page by page from getProductUpdate and saved with insertOrUpdate by
 * its int id. Flags (status, isback, isVR, isCAD, is_fav, is_top) are strings, "1" meaning set.
 * The filters query attrs.sattrs.id, so each attribute group keeps its values in sattrs.
 */
public class ProductBean extends RealmObject {
    /**
     * insertOrUpdate replaces the stored row with the same id, so a product sent again overwrites
     * the old row instead of adding a copy.
     */
    @PrimaryKey
    private int id;
    private String product_name;
    private String product_name_en;
    private String model_number;
    /**
     * Category ids wrapped in commas, e.g. ",3,12,", so a ",12," contains() match hits a whole id.
     */
    private String type_id_str;
    private String preview;
    private String content;
    /**
     * Each flag is compared with "1", so null and any other text both mean unset.
     */
    private String status;
    private String isback;
    private String isVR;
    private String isCAD;
    private String VR_url;
    private String is_top;
    private String is_fav;
    /**
     * An int so the hot ranking sorts by count rather than by text.
     */
    private int click_num;
    /**
     * Change time; the last synced row's value is the cursor for the next request.
     */
    private String otime;
    private RealmList<AttrsBean> attrs;// 属性
    private RealmList<ProductParamsBean> params;// 参数
    /**
     * Each img_path is relative and must be joined with the media host or the cache folder before
     * use.
     */
    private RealmList<ProductImgBean> product_img;// 详情图片
    /**
     * Case ids here are text and are parsed to an int later, so each must be a plain integer.
     */
    private RealmList<ProductCaseBean> case_list;// 相关案例

    public int getId() {
        return id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getModel_number() {
        return model_number;
    }

    public String getPreview() {
        return preview;
    }

    public String getContent() {
        return content;
    }

    public String getIsVR() {
        return isVR;
    }

    public String getIsCAD() {
        return isCAD;
    }

    public String getVR_url() {
        return VR_url;
    }

    public String getIs_fav() {
        return is_fav;
    }

    /**
     * On a managed object this setter must run inside a Realm write transaction.
     */
    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public String getOtime() {
        return otime;
    }

    /**
     * The in() query on attrs.sattrs.id matches a product when any of its groups holds one of the
     * ids.
     */
    public RealmList<AttrsBean> getAttrs() {
        return attrs;
    }

    public RealmList<ProductParamsBean> getParams() {
        return params;
    }

    public RealmList<ProductImgBean> getProduct_img() {
        return product_img;
    }

    public RealmList<ProductCaseBean> getCase_list() {
        return case_list;
    }

    /**
     * One attribute group of the product: its name and the values the product has in it.
     */
    public static class AttrsBean extends RealmObject {
        private String attr_name;
        private RealmList<ProductAttrsSattrBean> sattrs;

        public String getAttr_name() {
            return attr_name;
        }

        public RealmList<ProductAttrsSattrBean> getSattrs() {
            return sattrs;
        }
    }
}
