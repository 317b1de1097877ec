package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.event.EpayEvent;

/**
 * The callback of every EpayHelper call.
 */
public interface EpayCallBack {
    void result(EpayEvent event);
}
