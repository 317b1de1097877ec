package com.netease.mpay.server.response;

/** What the realname form shows after a check: the message and whether it may close. */
public class IdVerifyResponse extends BaseResponse {
    public String message;
    public boolean showClose;
}
