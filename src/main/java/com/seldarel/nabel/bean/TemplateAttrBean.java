package com.seldarel.nabel.bean;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm-stored attribute (e.g. a colour) of a template layer, with the products offered for it.
 * Products point back to it through their template_attr_id.
 */
public class TemplateAttrBean extends RealmObject {
    /**
     * There is no primary key, so each copy is a separate row reached through its layer.
     */
    private String id;
    private String attr_name;
    /**
     * Compare a product's template_attr_id with this text id using equals.
     */
    private RealmList<TemplateProductBean> template_product_list;

    public String getId() {
        return id;
    }

    public String getAttr_name() {
        return attr_name;
    }

    public RealmList<TemplateProductBean> getTemplate_product_list() {
        return template_product_list;
    }
}
