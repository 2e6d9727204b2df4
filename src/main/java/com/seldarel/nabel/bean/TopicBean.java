package com.seldarel.nabel.bean;

import java.io.Serializable;

/**
 * Witness topic; passed back from the topic search as a Serializable extra.
 */
public class TopicBean implements Serializable {
    /**
     * Plain String fields keep the bean Serializable, so it can travel as an extra. The setters
     * let it be built on the client.
     */
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
