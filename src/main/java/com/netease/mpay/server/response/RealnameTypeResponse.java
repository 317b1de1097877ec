package com.netease.mpay.server.response;

/** The answer of a realname update: the kind of realname and whether anti-addiction applies. */
public class RealnameTypeResponse extends BaseResponse {
    public String realnameType;
    public boolean needAas;
}
