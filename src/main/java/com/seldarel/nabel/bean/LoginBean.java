package com.seldarel.nabel.bean;

/**
 * Signed-in user as returned by login and kept in preferences; the token goes into every request's
 * Access-User-Token header.
 */
public class LoginBean {
    /**
     * There are no setters, so a new token means storing a new LoginBean rather than editing this
     * one.
     */
    private String access_user_token;
    /**
     * Kept as text, so leading zeros survive.
     */
    private String tel;
    private String realname;
    private String headimg;
    private String jobtitle;
    private String level_name;

    public String getAccess_user_token() {
        return access_user_token;
    }

    public String getTel() {
        return tel;
    }

    public String getRealname() {
        return realname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public String getLevel_name() {
        return level_name;
    }
}
