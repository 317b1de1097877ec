package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.core.UserCredentials;

/**
 * The data of one SDK flow: the order, the platform and session it runs for and the user.
 */
public class Bus {
    public String orderId;
    public String orderPlatformId;
    public String sessionId;
    public String ssid;
    public String coreAccountId;
    public UserCredentials userCredentials;
    public String crosId;
}
