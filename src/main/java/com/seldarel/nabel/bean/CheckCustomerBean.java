package com.seldarel.nabel.bean;

/**
 * Answer of the phone lookup: is_new "2" means a known customer, whose id, name and sex ("1" man,
 * "2" woman) come with it.
 */
public class CheckCustomerBean {
    private String is_new;
    /**
     * For a new customer these three may be absent and stay null.
     */
    private String customer_id;
    private String customer_name;
    private String customer_sex;

    public String getIs_new() {
        return is_new;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_sex() {
        return customer_sex;
    }
}
