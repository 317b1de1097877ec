package com.netease.mpay.server.response;

/** Whether the account passed the security check before a payment. */
public class SecurityStateResponse extends BaseResponse {
    public boolean verified;

    public boolean isVerified() {
        return verified;
    }
}
