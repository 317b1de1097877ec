/*
 * Carries a username and password pair, and its only constructor stores both exactly as they are
 * passed in.
 */
package com.netease.mpay.server.response;

public class CredentialResp extends BaseResponse {
    public String username;
    public String password;

    public CredentialResp(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
