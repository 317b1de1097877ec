package com.netease.mpay.server.response;

/**
 * Holds a single token string. Nothing is validated and null stays null.
 */
public class TokenResp extends BaseResponse {
    public String token;
    /** the page to open next, and the message to show, when the server gives them */
    public String url;
    public String message;

    public TokenResp(String token) {
        this.token = token;
    }
}
