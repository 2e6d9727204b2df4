package com.seldarel.nabel.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Menu row of ItemAdapter: item type 1 is an icon row with a name, type 2 a plain white row.
 */
public class ItemBean implements MultiItemEntity {
    private int itemType;
    private int img;// 图标资源id
    private String name;

    /**
     * All fields are set here only; there are no setters.
     */
    public ItemBean(int itemType, int img, String name) {
        this.itemType = itemType;
        this.img = img;
        this.name = name;
    }

    @Override
    public int getItemType() {
        // The adapter picks the row layout from this value, as MultiItemEntity requires.
        return itemType;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
}
