package com.seldarel.nabel.bean;

import java.util.Map;

/**
 * EventBus message about the image sync. Codes 3/1, 7/5 and 13/11 start/stop the product, case
 * and template image downloads; codes 2, 6 and 12 report their progress, with the map holding
 * the done count and the total (e.g. product_img_count and product_img_sum).
 */
public class MessageEvent {
    private int type_code;
    /**
     * The map is kept as passed, not copied. Values are Objects, so readers cast the counts.
     */
    private Map<String, Object> map;

    public MessageEvent(int type_code, Map<String, Object> map) {
        this.type_code = type_code;
        this.map = map;
    }

    public int getType_code() {
        return type_code;
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
