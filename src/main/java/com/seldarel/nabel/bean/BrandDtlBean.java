package com.seldarel.nabel.bean;

import java.io.Serializable;

/**
 * Brand centre article, passed whole to the content screen as a Serializable extra. cms_type picks
 * how it shows: "2" image, "3" video, "4" web page, "5" pdf or link.
 */
public class BrandDtlBean implements Serializable {
    /**
     * All fields are Strings, which are Serializable. Any new field must be Serializable too, or
     * passing the bean as an extra fails.
     */
    private String title;
    private String create_time;
    private String cms_type;
    private String cover_img_path;
    private String img_path;
    private String video_path;
    private String out_url;

    public String getTitle() {
        return title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCms_type() {
        return cms_type;
    }

    public String getCover_img_path() {
        return cover_img_path;
    }

    public String getImg_path() {
        return img_path;
    }

    public String getVideo_path() {
        return video_path;
    }

    public String getOut_url() {
        return out_url;
    }
}
