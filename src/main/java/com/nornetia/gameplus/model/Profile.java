/*
 * User profile data; both fields default to "" so the getters never return null for absent keys.
 */
package com.nornetia.gameplus.model;

public class Profile {

    private String userid = "";

    private String nickname = "";

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

}
