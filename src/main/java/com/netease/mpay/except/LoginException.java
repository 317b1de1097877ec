/*
 * Checked exception that keeps the message strings passed to its constructor.
 */
package com.netease.mpay.except;

public class LoginException extends Exception {
    private String[] messages;

    public LoginException(String... messages) {
        this.messages = messages;
    }

}
