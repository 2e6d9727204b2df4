/*
 * Serializable holder for a list of TemplateBean entries plus a count value.
 */
package com.seldarel.nabel.bean;

import java.io.Serializable;
import java.util.List;

public class TemplateList implements Serializable{
    /**
     * This is set separately from template_list, and nothing here keeps it equal to the list's
     * size.
     */
    private int count;
    private List<TemplateBean> template_list;

    public List<TemplateBean> getTemplate_list() {
        return template_list;
    }

    public void setTemplate_list(List<TemplateBean> template_list) {
        this.template_list = template_list;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
