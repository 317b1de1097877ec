package com.netease.mobile.link.relatelogin;

/** Stand-in (mobile-link part; only what mpay calls): the related-login status the server keeps. */
public class UpdateRlStatusResp {
    public final int status;

    public UpdateRlStatusResp(int status) {
        this.status = status;
    }
}
