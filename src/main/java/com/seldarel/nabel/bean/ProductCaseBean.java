package com.seldarel.nabel.bean;

import io.realm.RealmObject;

/**
 * Realm-stored case linked to a product. The id is text and is parsed to an int when the case is
 * opened.
 */
public class ProductCaseBean extends RealmObject {
    /**
     * Parsed to an int when the case is opened, so it must hold a plain integer.
     */
    private String id;
    private String case_name;
    private String preview;

    public String getId() {
        return id;
    }

    public String getCase_name() {
        return case_name;
    }

    public String getPreview() {
        return preview;
    }
}
