/*
 * Persists one template layer as a Realm object, holding its id, name, sort position, is_top and
 * state values and owning template_id, plus two RealmList relations to TemplateAttrBean and
 * TemplateProductBean records that Realm stores and loads together with the layer. Each accessor
 * reads or writes one field. On a managed instance, Realm routes these accessors through its
 * generated proxy, so setters there must run inside a write transaction.
 */
package com.seldarel.nabel.bean;

import io.realm.RealmList;
import io.realm.RealmObject;

public class TemplateLayerBean extends RealmObject{

    private String id;
    private String template_layer_name;
    /**
     * Unlike is_top and state, which are Strings, this is a plain int and reads 0 when never set.
     */
    private int sort;
    private String is_top;
    private String state;
    private String template_id;
    private RealmList<TemplateAttrBean> template_attr_list;// 属性
    /**
     * Products attached to the layer directly, kept in a list separate from template_attr_list.
     */
    private RealmList<TemplateProductBean> template_product_no_attr_list;

    /**
     * Realm needs this public no-argument constructor to build instances when it loads them.
     */
    public TemplateLayerBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTemplate_layer_name() {
        return template_layer_name;
    }

    public void setTemplate_layer_name(String template_layer_name) {
        this.template_layer_name = template_layer_name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public RealmList<TemplateAttrBean> getTemplate_attr_list() {
        return template_attr_list;
    }

    public void setTemplate_attr_list(RealmList<TemplateAttrBean> template_attr_list) {
        this.template_attr_list = template_attr_list;
    }

    public RealmList<TemplateProductBean> getTemplate_product_no_attr_list() {
        return template_product_no_attr_list;
    }

    public void setTemplate_product_no_attr_list(RealmList<TemplateProductBean> template_product_no_attr_list) {
        this.template_product_no_attr_list = template_product_no_attr_list;
    }

}
