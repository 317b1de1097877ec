package com.netease.epay.sdk.base.event;

import android.os.Bundle;

/**
 * Stand-in for the NetEase epay SDK (billing, not rebuilt): the result event that EpayHelper hands to its callback.
 */
public class EpayEvent {
    public int biztype;
    public String apiScene;
    public boolean isSucc;
    public String code;
    public String desp;
    public String quickPayId;
    public boolean isCanShow;
    public boolean isOpened;
    public boolean isCanSet;
    public Object obj;
    public Bundle bundle;

    public EpayEvent(int biztype, boolean isSucc, String code, String desp) {
        this.biztype = biztype;
        this.isSucc = isSucc;
        this.code = code;
        this.desp = desp;
    }
}
