package com.netease.mpay.server.response;

/**
 * Holds a single token string. Nothing is validated and null stays null.
 */
public class TokenResp extends BaseResponse {
    public String token;

    public TokenResp(String token) {
        this.token = token;
    }
}
