package com.seldarel.nabel.bean;

import java.io.Serializable;

/**
 * One visit of a customer: arrival time, head count and stay in seconds; the id is the record id.
 */
public class CustomerRecodInfo implements Serializable {
    private String id;
    private String datetime;
    private String num;
    /**
     * Stay in seconds; shown rounded up to whole minutes.
     */
    private int time;

    public String getId() {
        return id;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getNum() {
        return num;
    }

    /**
     * Example: 61 seconds shows as 2 minutes, and 120 as 2.
     */
    public int getTime() {
        return time;
    }
}
