package com.seldarel.nabel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Service item of a visit record with its choices; selectId and selectName hold the choice made on
 * the client.
 */
public class ItemArrBean implements Serializable {
    private String id;
    private String item_name;
    /**
     * Its elements are ItemAttrsBean, which is also Serializable, so the whole bean can be written
     * out.
     */
    private List<ItemAttrsBean> item_attrs;
    /**
     * The selection fields start null, which means no choice has been made yet. Only they have
     * setters.
     */
    private String selectId;
    private String selectName;

    public String getId() {
        return id;
    }

    public String getItem_name() {
        return item_name;
    }

    public List<ItemAttrsBean> getItem_attrs() {
        return item_attrs;
    }

    public String getSelectId() {
        return selectId;
    }

    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }

    public String getSelectName() {
        return selectName;
    }

    public void setSelectName(String selectName) {
        this.selectName = selectName;
    }
}
