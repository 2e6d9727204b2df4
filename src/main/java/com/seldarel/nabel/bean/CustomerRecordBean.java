package com.seldarel.nabel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Content of one visit record, passed to the edit screen as a Serializable extra: head count,
 * remark, new/old customer text, the chosen service items and the products and cases viewed.
 */
public class CustomerRecordBean implements Serializable {
    private String num;
    private String record_remark;
    private String is_new_customer;
    private List<ItemArrBean> item_arr;
    /**
     * Each product and case in these lists must be Serializable for the record to pass as an
     * extra.
     */
    private List<ProductFav> product_list;
    private List<CaseFav> case_list;

    public String getNum() {
        return num;
    }

    public String getRecord_remark() {
        return record_remark;
    }

    public String getIs_new_customer() {
        return is_new_customer;
    }

    public List<ItemArrBean> getItem_arr() {
        return item_arr;
    }

    /**
     * The only setter here; every other field keeps what was received.
     */
    public void setItem_arr(List<ItemArrBean> item_arr) {
        this.item_arr = item_arr;
    }

    public List<ProductFav> getProduct_list() {
        return product_list;
    }

    public List<CaseFav> getCase_list() {
        return case_list;
    }
}
