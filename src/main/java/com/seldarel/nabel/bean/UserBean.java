/*
 * Serializable holder for a user's profile values: name, phone, type and level names, head image,
 * and integral with its ranking.
 */
package com.seldarel.nabel.bean;

import java.io.Serializable;

public class UserBean implements Serializable {
    /**
     * integral and integral_ranking are Strings, not numbers, so sorting or comparing them needs
     * parsing by the caller; compared as text, "10" sorts before "9".
     */
    private String integral;
    private String realname;
    private String tel;
    private String type_name;
    private String integral_ranking;
    /**
     * Like every other field here, this is a String with no default, so any value never set is
     * null.
     */
    private String headimg;
    private String level_name;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getIntegral_ranking() {
        return integral_ranking;
    }

    public void setIntegral_ranking(String integral_ranking) {
        this.integral_ranking = integral_ranking;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }
}
