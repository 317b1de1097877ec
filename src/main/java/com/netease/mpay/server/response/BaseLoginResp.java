package com.netease.mpay.server.response;

/**
 * The epay SDK's login of the user for a payment: the user's epay credentials, the platform's
 * signature of them, and the order they pay.
 */
public class BaseLoginResp extends BaseResponse {
    public String orderId;
    public String payMethod;
    public String accountType;
    public String accountId;
    public String clientLoginId;
    public String clientLoginToken;
    public String epayClientId;
    public String ursDeviceId;
    public String platformSign;
    public long platformSignExpireTime;
    public String appPlatformId;
    public String orderPlatformId;
    public long clientTimeStamp;
    public String bizParamInfo;
}
