/*
 * Serializable selection result pairing a back_preview value with a list of Product entries. The
 * static getProduct method turns a Realm-backed TemplateProductBean into a plain Product, so the
 * selection can be passed on or serialized without holding Realm objects. The caller supplies the
 * layer name separately, because the product bean has no field for it.
 */
package com.seldarel.nabel.bean;

import java.io.Serializable;
import java.util.List;

public class TemplateSelect implements Serializable{

    private String back_preview;
    private List<Product> product_list;

    public String getBack_preview() {
        return back_preview;
    }

    public void setBack_preview(String back_preview) {
        this.back_preview = back_preview;
    }

    public List<Product> getProduct_list() {
        return product_list;
    }

    public void setProduct_list(List<Product> product_list) {
        this.product_list = product_list;
    }


    /**
     * Copies product_id, alias_name, product_name and preview from the bean and stores alias as
     * layer_name; total stays 0, and price and place stay null. A null bean throws
     * NullPointerException at the first getter call. For a bean with product_id "p1" and alias
     * "Front", the result has layer_name "Front" and type 1.
     */
    public static Product getProduct(TemplateProductBean templateProductBean, String alias){
        Product product = new Product();
        // Matches the default of Product.type, so a product built here and one built with new
        // Product() alone agree on type.
        product.setType(1);
        product.setProduct_id(templateProductBean.getProduct_id());
        product.setLayer_name(alias);
        product.setAlias_name(templateProductBean.getAlias_name());
        product.setProduct_name(templateProductBean.getProduct_name());
        product.setPreview(templateProductBean.getPreview());
        return product;
    }

    /**
     * Serializable like its holder, so a TemplateSelect with a product_list serializes whole.
     */
    public static class Product implements Serializable{
        private String product_id;
        private String alias_name;
        private String product_name;
        private String preview;
        private String layer_name;
        private long type = 1;
        /**
         * Starts at 0 and is left at 0 by getProduct; only setTotal changes it.
         */
        private double total = 0;
        private String price;
        private String place;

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

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getPreview() {
            return preview;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public String getLayer_name() {
            return layer_name;
        }

        public void setLayer_name(String layer_name) {
            this.layer_name = layer_name;
        }

        public long getType() {
            return type;
        }

        public void setType(long type) {
            this.type = type;
        }

        public double getTotal() {
            return total;
        }

        public void setTotal(double total) {
            this.total = total;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPlace() {
            return place;
        }

        public void setPlace(String place) {
            this.place = place;
        }
    }

}
