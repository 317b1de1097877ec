package com.netease.mobile.link;

/** A link's or verification's result: the phone. */
public final class LinkResult {
    public String data;
}
