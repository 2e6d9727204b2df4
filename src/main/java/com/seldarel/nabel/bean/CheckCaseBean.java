package com.seldarel.nabel.bean;

/**
 * One of the user's own cases with its review state. ischeck: "1" passed, "2" pending, "3"
 * withdrawing, "4" withdrawn, "5" refused (see reason), "6" withdrawal failed.
 */
public class CheckCaseBean {
    /**
     * This id is text, unlike the int id of the Realm-stored CaseBean.
     */
    private String id;
    private String case_name;
    private String preview;
    private float star;
    /**
     * Compared as text against "1" to "6". Any other value has no listed meaning.
     */
    private String ischeck;
    private String reason;

    public String getId() {
        return id;
    }

    public String getCase_name() {
        return case_name;
    }

    public String getPreview() {
        return preview;
    }

    public float getStar() {
        return star;
    }

    public String getIscheck() {
        return ischeck;
    }

    public String getReason() {
        return reason;
    }
}
