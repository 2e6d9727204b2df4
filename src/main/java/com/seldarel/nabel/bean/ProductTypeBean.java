package com.seldarel.nabel.bean;

/**
 * Product category; pid 0 is the top level.
 */
public class ProductTypeBean {
    private int id;
    /**
     * An int, so a missing pid reads as 0 and the row lands at the top level.
     */
    private int pid;
    private String type_name;

    public int getId() {
        return id;
    }

    public int getPid() {
        return pid;
    }

    public String getType_name() {
        return type_name;
    }
}
