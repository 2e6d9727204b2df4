package com.seldarel.nabel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Customer of the store, listed by initial and passed between screens as a Serializable extra.
 * customer_sex is "1" man or "2" woman, sex its display text; list holds the customer's visits.
 */
public class CustomerBean extends BasePinynBean implements Serializable {
    private String id;
    private String customer_name;
    private String customer_tel;
    private String customer_sex;
    private String sex;
    private String jobtitle;
    private String realname;
    /**
     * May be null when no visits come with the customer. Every element is Serializable, so the
     * visits travel with the customer in an extra.
     */
    private List<CustomerRecodInfo> list;

    public String getId() {
        return id;
    }

    /**
     * Setters let a customer be filled in on the client. sex, jobtitle, realname and list are
     * read-only here.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_tel() {
        return customer_tel;
    }

    public void setCustomer_tel(String customer_tel) {
        this.customer_tel = customer_tel;
    }

    public String getCustomer_sex() {
        return customer_sex;
    }

    public void setCustomer_sex(String customer_sex) {
        this.customer_sex = customer_sex;
    }

    public String getSex() {
        return sex;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public String getRealname() {
        return realname;
    }

    public List<CustomerRecodInfo> getList() {
        return list;
    }
}
