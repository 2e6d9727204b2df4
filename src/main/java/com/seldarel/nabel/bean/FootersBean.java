package com.seldarel.nabel.bean;

/**
 * One footprint of a store visit: type "1" product or "2" case, url the id of what was viewed.
 */
public class FootersBean {
    private String type;
    private String url;

    /**
     * Both values are fixed at construction, and the class offers no getters.
     */
    public FootersBean(String type, String url) {
        this.type = type;
        this.url = url;
    }
}
