package com.seldarel.nabel.bean;

/**
 * Response carrying the new favourite flag on top of the SimpleResponse fields.
 */
public class WitnessFav extends SimpleResponse {
    /**
     * Read at the top level beside status and msg, not from inside a data field.
     */
    private String is_fav;

    public String getIs_fav() {
        return is_fav;
    }
}
