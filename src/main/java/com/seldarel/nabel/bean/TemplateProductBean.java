/*
 * Persists one product entry of a template as a Realm object: identifiers, display names, front
 * and back preview values, a sort position, and a RealmList of TemplateProductPriceBean rows
 * loaded along with it. TemplateSelect.getProduct reads product_id, alias_name, product_name and
 * preview from it to build a serializable Product. The back_preview, sort and price-list values
 * are not carried over there.
 */
package com.seldarel.nabel.bean;

import io.realm.RealmList;
import io.realm.RealmObject;

public class TemplateProductBean extends RealmObject{

    private String id;
    private String product_id;
    private String alias_name;
    private String preview;
    private String back_preview;
    private String product_name;
    /**
     * This is a plain String id rather than a Realm link, so resolving it to a TemplateAttrBean
     * takes a separate lookup.
     */
    private String template_attr_id;
    private int sort;
    /**
     * Per-product price rows as a Realm to-many relation; on a new unmanaged instance this stays
     * null until it is set.
     */
    private RealmList<TemplateProductPriceBean> template_product_price_list;

    /**
     * Realm needs this public no-argument constructor.
     */
    public TemplateProductBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getAlias_name() {
        return alias_name;
    }

    public void setAlias_name(String alias_name) {
        this.alias_name = alias_name;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getBack_preview() {
        return back_preview;
    }

    public void setBack_preview(String back_preview) {
        this.back_preview = back_preview;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getTemplate_attr_id() {
        return template_attr_id;
    }

    public void setTemplate_attr_id(String template_attr_id) {
        this.template_attr_id = template_attr_id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public RealmList<TemplateProductPriceBean> getTemplate_product_price_list() {
        return template_product_price_list;
    }

    public void setTemplate_product_price_list(RealmList<TemplateProductPriceBean> template_product_price_list) {
        this.template_product_price_list = template_product_price_list;
    }

}
