package com.seldarel.nabel.bean;

import io.realm.RealmObject;

/**
 * Realm-stored attribute value of a product. The id is text, matched by the filter's in() query on
 * attrs.sattrs.id.
 */
public class ProductAttrsSattrBean extends RealmObject {
    /**
     * Stored as a string, so an in() query must pass string ids, not ints.
     */
    private String id;// 属性值id
    private String attr_name;// 名字

    public String getId() {
        return id;
    }

    public String getAttr_name() {
        return attr_name;
    }
}
