package com.netease.mobile.link;

/** A parameter of a request. */
public class RequestParam {
    public final String name;
    public final String value;

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
