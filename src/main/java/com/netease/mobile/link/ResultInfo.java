package com.netease.mobile.link;

/** A server's message. */
public final class ResultInfo {
    public String message;
}
