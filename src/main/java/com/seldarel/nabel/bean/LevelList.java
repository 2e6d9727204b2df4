package com.seldarel.nabel.bean;

/**
 * Shop or region offered at registration.
 */
public class LevelList {
    /**
     * There is no setter, so the value comes only from the parsed list.
     */
    private String level_name;

    public String getLevel_name() {
        return level_name;
    }

    /**
     * The option picker shows this text.
     */
    @Override
    public String toString() {
        return level_name;
    }
}
