package com.seldarel.nabel.bean;

/**
 * Upload code (site) for adding a case from the workstation.
 */
public class CaseSiteBean {
    private String site;

    /**
     * Stays null when the answer has no site value.
     */
    public String getSite() {
        return site;
    }
}
