package com.seldarel.nabel.bean;

/**
 * Image to download during sync, or an uploaded image of a post (only path is set then). type "1"
 * asks for the thumbnail variant; otime / updatetime is the resume point.
 */
public class ImageUpdate {
    private String path;
    /**
     * Kept as text, so test it with "1".equals(type) and not with ==.
     */
    private String type;
    private String otime;
    private String updatetime;

    public String getPath() {
        return path;
    }

    /**
     * This is the only setter, so every other field comes from the parsed answer.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public String getOtime() {
        return otime;
    }

    public String getUpdatetime() {
        return updatetime;
    }
}
