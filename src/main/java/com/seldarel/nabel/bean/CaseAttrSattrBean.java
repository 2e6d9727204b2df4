/*
 * Realm-stored feature value record with an id, a name and an image path, each with a plain getter
 * and setter. CaseAttrBean keeps these in its sattrs list.
 */
package com.seldarel.nabel.bean;

import io.realm.RealmObject;

public class CaseAttrSattrBean extends RealmObject {
    private String id;//特征属性值id
    private String attr_name;// 名字
    private String img_path;// 图片路径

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
}
