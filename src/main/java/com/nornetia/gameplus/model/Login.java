/*
 * A data holder with only a message; it defaults to "" when no value is filled in.
 */
package com.nornetia.gameplus.model;

public class Login {

    private String message = "";

    public String getMessage() {
        return message;
    }

}
