package com.seldarel.nabel.bean;

import java.io.Serializable;

/**
 * Product card shown in favourites, guide results and browsing records; also built locally for the
 * visit footprint. Flags are "1" for set.
 */
public class ProductFav implements Serializable {
    /**
     * An int id, unlike the text ids of cases and posts.
     */
    private int id;
    private String product_name;
    private String model_number;
    private String preview;
    /**
     * Uses the same "1" text flags as ProductBean, so values carry across without conversion.
     */
    private String isVR;
    private String isCAD;

    /**
     * Every field is set here and there are no setters, so a card is fixed once built.
     */
    public ProductFav(int id, String product_name, String model_number, String preview,
                      String isVR, String isCAD) {
        this.id = id;
        this.product_name = product_name;
        this.model_number = model_number;
        this.preview = preview;
        this.isVR = isVR;
        this.isCAD = isCAD;
    }

    public int getId() {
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

    public String getIsVR() {
        return isVR;
    }

    public String getIsCAD() {
        return isCAD;
    }
}
