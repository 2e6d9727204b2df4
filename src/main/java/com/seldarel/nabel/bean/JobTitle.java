package com.seldarel.nabel.bean;

/**
 * Job title offered at registration.
 */
public class JobTitle {
    /**
     * There is no setter, so the value comes only from the parsed list.
     */
    private String jobtitle;

    public String getJobtitle() {
        return jobtitle;
    }

    /**
     * The option picker shows this text.
     */
    @Override
    public String toString() {
        return jobtitle;
    }
}
