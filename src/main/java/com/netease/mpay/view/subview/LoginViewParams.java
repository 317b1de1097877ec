/*
 * Carries the inputs for NoneUserLoginView: an accounts list plus an optional default mobile and
 * message, which the constructor leaves null and the chainable setters fill in.
 */
package com.netease.mpay.view.subview;

import java.util.ArrayList;

public class LoginViewParams {
    public ArrayList accounts;
    public String defaultMobile;
    public String message;

    public LoginViewParams(ArrayList accounts) {
        this.accounts = accounts;
        this.defaultMobile = null;
        this.message = null;
    }

    public LoginViewParams setDefaultMobile(String defaultMobile) {
        this.defaultMobile = defaultMobile;
        return this;
    }

    public LoginViewParams setMessage(String message) {
        this.message = message;
        return this;
    }
}
