package com.seldarel.nabel.bean;

import java.io.Serializable;

/**
 * One choice of a service item.
 */
public class ItemAttrsBean implements Serializable {
    /**
     * A text id, kept next to the name so that a choice can be stored by id.
     */
    private String id;
    private String item_name;

    public String getId() {
        return id;
    }

    public String getItem_name() {
        return item_name;
    }

    /**
     * The option picker shows this text.
     */
    @Override
    public String toString() {
        // Returns null if item_name was never set.
        return item_name;
    }
}
