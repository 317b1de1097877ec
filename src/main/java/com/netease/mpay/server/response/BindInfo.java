package com.netease.mpay.server.response;

/** The guest account a login binds to: its account (key) and bind ticket (value). */
public class BindInfo extends BaseResponse {
    public String key;
    public String value;

    public BindInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
