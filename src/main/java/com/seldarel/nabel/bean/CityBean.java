package com.seldarel.nabel.bean;

/**
 * City of the case filter. The sort letter comes from the base class; click marks the chosen row
 * and is kept on the client only.
 */
public class CityBean extends BasePinynBean {
    private String code;
    private String name;
    /**
     * Not part of the server data, so every freshly loaded city starts unselected (false).
     */
    private boolean click;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
