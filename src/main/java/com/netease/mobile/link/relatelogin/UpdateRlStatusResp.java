package com.netease.mobile.link.relatelogin;

/** The related login's status after an update. */
public final class UpdateRlStatusResp {
    public final int status;

    public UpdateRlStatusResp(int status) {
        this.status = status;
    }
}
