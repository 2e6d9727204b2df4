package com.seldarel.nabel.bean;

import java.util.List;

/**
 * Generic list payload: one page of rows and the number of pages.
 */
public class ListBean<T> {
    /**
     * A count of pages, not rows. Compare it with the page just loaded.
     */
    private int pages;
    private List<T> list;

    public int getPages() {
        return pages;
    }

    public List<T> getList() {
        return list;
    }
}
