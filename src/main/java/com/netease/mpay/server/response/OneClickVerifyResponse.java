package com.netease.mpay.server.response;

/** The answer of a carrier one-pass check: the mobile number and the accounts that use it. */
public class OneClickVerifyResponse extends AccountListResponse {
    public boolean registered;
    public String mobile;
    public boolean checkData;
}
