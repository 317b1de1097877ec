package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.event.EpayEvent;

/**
 * Stand-in for the NetEase epay SDK (billing, not rebuilt): the callback of every EpayHelper flow.
 */
public interface EpayCallBack {
    void result(EpayEvent event);
}
