package com.seldarel.nabel.bean;

/**
 * Row of the staff tree: types 1 is a group (level_id, under plevel_id), anything else a person in
 * that group.
 */
public class MemberBean {
    private String id;
    /**
     * Compare with 1 only. Any other value, including the 0 default of a missing field, means a
     * person.
     */
    private int types;
    private String level_id;
    /**
     * Links a group to its parent group's level_id, which builds the tree.
     */
    private String plevel_id;
    private String name;
    private String jobtitle;
    private String headimg;

    public String getId() {
        return id;
    }

    public int getTypes() {
        return types;
    }

    public String getLevel_id() {
        return level_id;
    }

    public String getPlevel_id() {
        return plevel_id;
    }

    public String getName() {
        return name;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public String getHeadimg() {
        return headimg;
    }
}
