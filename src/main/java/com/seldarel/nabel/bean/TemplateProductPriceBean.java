/*
 * Persists one price row of a template product as a Realm object, reached through
 * TemplateProductBean's price list; every value, the price figures included, is held as a String.
 */
package com.seldarel.nabel.bean;

import io.realm.RealmObject;

public class TemplateProductPriceBean  extends RealmObject{

    private String spec;
    /**
     * Because price and single_price are Strings, any arithmetic on them needs parsing by the
     * caller, and that parsing fails on null or non-numeric text.
     */
    private String price;
    private String single_area;
    private String single_price;
    private String product_id;

    public TemplateProductPriceBean() {
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSingle_area() {
        return single_area;
    }

    public void setSingle_area(String single_area) {
        this.single_area = single_area;
    }

    public String getSingle_price() {
        return single_price;
    }

    public void setSingle_price(String single_price) {
        this.single_price = single_price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
}
