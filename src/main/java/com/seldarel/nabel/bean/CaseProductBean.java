package com.seldarel.nabel.bean;

import io.realm.RealmObject;

/**
 * Realm-stored product linked to a case. The id is text and is parsed to an int when the product
 * is opened.
 */
public class CaseProductBean extends RealmObject {
    /**
     * An empty or non-numeric id throws NumberFormatException when it is parsed on opening.
     */
    private String id;
    private String product_name;
    private String model_number;
    private String preview;

    public String getId() {
        return id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getModel_number() {
        return model_number;
    }

    public String getPreview() {
        return preview;
    }
}
