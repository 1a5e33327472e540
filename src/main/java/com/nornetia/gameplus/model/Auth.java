/*
 * Holds the fields of an authentication result as a plain mutable bean, read and written only
 * through its getters and setters, with no checks or derived state between fields. Every String
 * field except token starts as an empty string, so its getter returns "" rather than null until a
 * setter stores something else.
 */
package com.nornetia.gameplus.model;

public class Auth {

    private String userid = "";

    private String sid = "";

    private String isband = "";

    private String ptaccount = "";

    private String loginname = "";

    private String startguide = "";

    private String ucid = "";

    private String ucnickname = "";

    private String lwid = "";

    private String lwusername = "";

    /**
     * Left at the int default of 0 until setResultcode runs; nothing in this class marks any value
     * as success or failure.
     */
    private int resultcode;

    /**
     * Unlike the other String fields, token has no initializer, so getToken returns null until
     * setToken is called.
     */
    private String token;

    public String getLwid() {
        return lwid;
    }

    public void setLwid(String lwid) {
        this.lwid = lwid;
    }

    public String getLwusername() {
        return lwusername;
    }

    public void setLwusername(String lwusername) {
        this.lwusername = lwusername;
    }

    public String getUcid() {
        return ucid;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public String getUcnickname() {
        return ucnickname;
    }

    public void setUcnickname(String ucnickname) {
        this.ucnickname = ucnickname;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * Setters store the argument as given, including null, so the empty-string defaults hold only
     * until the first call.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getIsband() {
        return isband;
    }

    public void setIsband(String isband) {
        this.isband = isband;
    }

    public String getPtaccount() {
        return ptaccount;
    }

    public void setPtaccount(String ptaccount) {
        this.ptaccount = ptaccount;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getStartguide() {
        return startguide;
    }

    public void setStartguide(String startguide) {
        this.startguide = startguide;
    }

    public int getResultcode() {
        return resultcode;
    }

    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
