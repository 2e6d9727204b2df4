/*
 * Realm-stored feature record holding an id, a name, an image path and a list of CaseAttrSattrBean
 * values. Each field has a plain getter and setter.
 */
package com.seldarel.nabel.bean;

import io.realm.RealmList;
import io.realm.RealmObject;

public class CaseAttrBean extends RealmObject{
    private String id;// 特征id
    private String attr_name;// 名字
    private String img_path;// 图片文件
    /**
     * As a RealmList of RealmObjects, the values are stored as linked CaseAttrSattrBean records.
     */
    private RealmList<CaseAttrSattrBean> sattrs;// 特征值列表

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttr_name() {
        return attr_name;
    }

    public void setAttr_name(String attr_name) {
        this.attr_name = attr_name;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public RealmList<CaseAttrSattrBean> getSattrs() {
        return sattrs;
    }

    public void setSattrs(RealmList<CaseAttrSattrBean> sattrs) {
        this.sattrs = sattrs;
    }
}
