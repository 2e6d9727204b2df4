package com.seldarel.nabel.bean;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored case, synced page by page from getCaseUpdate and saved with insertOrUpdate by its
 * int id. Only cases with status, ischeck and isback all "1" are listed; the filters query
 * attrs.sattrs.id, city_code, isVR and isCAD, and the list sorts by id, click_num or star.
 */
public class CaseBean extends RealmObject {
    /**
     * The primary key lets insertOrUpdate replace a stored case on sync instead of adding a second
     * row.
     */
    @PrimaryKey
    private int id;
    private String case_name;
    private String preview;
    private String content;
    /**
     * These flags are text, compared with "1". They are not booleans.
     */
    private String status;
    private String ischeck;
    private String isback;
    private String isVR;
    private String isCAD;
    private String VR_url;
    private String is_fav;
    private String province_name;
    private String city_name;
    private String town_name;
    private String city_code;
    /**
     * The field is an int, so sorting by click_num is numeric rather than alphabetical.
     */
    private int click_num;
    /**
     * Rating shown by the star bar, e.g. 4.5.
     */
    private float star;
    /**
     * Change time; the last synced row's value is the cursor for the next request.
     */
    private String otime;
    private RealmList<CaseAttrBean> attrs;// 特征
    private RealmList<CaseParamBean> params;// 参数
    private RealmList<CaseImgBean> case_img;// 详情图片
    private RealmList<CaseProductBean> product_list;// 相关产品

    public int getId() {
        return id;
    }

    public String getCase_name() {
        return case_name;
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
     * A local change is overwritten when a later sync writes the same id with insertOrUpdate.
     */
    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getTown_name() {
        return town_name;
    }

    public float getStar() {
        return star;
    }

    public String getOtime() {
        return otime;
    }

    public RealmList<CaseAttrBean> getAttrs() {
        return attrs;
    }

    public RealmList<CaseParamBean> getParams() {
        return params;
    }

    public RealmList<CaseImgBean> getCase_img() {
        return case_img;
    }

    public RealmList<CaseProductBean> getProduct_list() {
        return product_list;
    }
}
