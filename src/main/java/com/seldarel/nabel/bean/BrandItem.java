package com.seldarel.nabel.bean;

/**
 * Article category of the brand centre, shown as its picture; the list is also kept as JSON for
 * offline use.
 */
public class BrandItem {
    /**
     * Renaming a field changes its JSON key, so lists already cached offline would read back
     * without that value.
     */
    private String id;
    private String type_name;
    private String img_path;// 分类图片

    public String getId() {
        return id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getImg_path() {
        return img_path;
    }
}
