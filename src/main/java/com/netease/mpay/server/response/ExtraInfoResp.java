/*
 * Holds a title and a message, and the constructor always fixes the inherited TypedResp respType
 * to 2.
 */
package com.netease.mpay.server.response;

public class ExtraInfoResp extends TypedResp {
    public String title;
    public String message;

    public ExtraInfoResp(String title, String message) {
        super(2);
        this.title = title;
        this.message = message;
    }
}
