/*
 * Push notice data with four string fields defaulting to "". The packageName getter reads the
 * lowercase field packagename.
 */
package com.nornetia.gameplus.model;

public class PushNotice {

    private String type = "";

    private String title = "";

    private String message = "";

    private String packagename = "";

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPackageName() {
        return packagename;
    }

}
