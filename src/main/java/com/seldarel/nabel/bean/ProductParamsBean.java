package com.seldarel.nabel.bean;

import io.realm.RealmObject;

/**
 * One name/value row of the product detail page; stored with the product and also built on the fly
 * from its attribute groups.
 */
public class ProductParamsBean extends RealmObject {
    private String param_name;
    private String param_value;

    public String getParam_name() {
        return param_name;
    }

    /**
     * Setters allow rows to be built from attribute groups. Rows made with new stay unmanaged
     * until added to Realm.
     */
    public void setParam_name(String param_name) {
        this.param_name = param_name;
    }

    public String getParam_value() {
        return param_value;
    }

    public void setParam_value(String param_value) {
        this.param_value = param_value;
    }
}
