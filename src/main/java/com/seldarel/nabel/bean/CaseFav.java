package com.seldarel.nabel.bean;

import java.io.Serializable;

/**
 * Case card shown in favourites and browsing records; also built locally for the visit footprint.
 * Flags are "1" for set.
 */
public class CaseFav implements Serializable {
    /**
     * A plain Serializable class, not a Realm one, so it can travel in intents and be built
     * without a database.
     */
    private int id;
    private String case_name;
    private float star;
    private String preview;
    private String isVR;
    private String isCAD;

    /**
     * isVR and isCAD are both Strings, so swapping them in a call still compiles.
     */
    public CaseFav(int id, String case_name, float star, String preview, String isVR,
                   String isCAD) {
        this.id = id;
        this.case_name = case_name;
        this.star = star;
        this.preview = preview;
        this.isVR = isVR;
        this.isCAD = isCAD;
    }

    public int getId() {
        return id;
    }

    public String getCase_name() {
        return case_name;
    }

    public float getStar() {
        return star;
    }

    public String getPreview() {
        return preview;
    }

    public String getIsVR() {
        return isVR;
    }

    public String getIsCAD() {
        return isCAD;
    }
}
