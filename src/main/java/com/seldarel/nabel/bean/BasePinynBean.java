/*
 * Holds one sortLetters string with a plain getter and setter.
 */
package com.seldarel.nabel.bean;

public class BasePinynBean {
    String sortLetters;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
