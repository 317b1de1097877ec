/*
 * Holds the seven payment values as given to the constructor, with no checks or defaults, and
 * passes the trade type up to TypedResp as a fixed value.
 */
package com.netease.mpay.server.response;

/** The parameters of a WeChat SDK payment (trade type 4). */
public class WxPayResp extends TypedResp {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    public WxPayResp(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
        // The type is always 4, whatever arguments are passed.
        super(4);
        this.appId = appId;
        this.partnerId = partnerId;
        this.prepayId = prepayId;
        this.packageValue = packageValue;
        this.nonceStr = nonceStr;
        this.timeStamp = timeStamp;
        this.sign = sign;
    }
}
