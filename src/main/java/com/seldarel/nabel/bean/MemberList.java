/*
 * Wraps the staff rows in one flat list; the tree comes from their level ids.
 */
package com.seldarel.nabel.bean;

import java.util.List;

/**
 * Staff tree rows.
 */
public class MemberList {
    private List<MemberBean> list;

    public List<MemberBean> getList() {
        return list;
    }
}
