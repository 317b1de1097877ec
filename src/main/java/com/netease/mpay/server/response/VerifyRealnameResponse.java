package com.netease.mpay.server.response;

/** The answer of a realname check. */
public class VerifyRealnameResponse extends BaseResponse {
    public String realnameType;
    public boolean needAas;
    public String message;
}
