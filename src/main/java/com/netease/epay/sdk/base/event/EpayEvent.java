package com.netease.epay.sdk.base.event;

import android.os.Bundle;

/**
 * The result of an EpayHelper call that its callback gets: the business, whether it succeeded, the flow's code and
 * message, the card it paid or bound with, and the flow's data.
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
