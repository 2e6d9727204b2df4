package com.seldarel.nabel.bean;

/**
 * Share answer: QR code image, page link and the new share count.
 */
public class ShareBean {
    private String qcode;
    private String site;
    /**
     * The new total from the server. Set it on the post instead of adding one.
     */
    private int share_count;

    public String getQcode() {
        return qcode;
    }

    public String getSite() {
        return site;
    }

    public int getShare_count() {
        return share_count;
    }
}
