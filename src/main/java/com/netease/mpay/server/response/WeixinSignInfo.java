package com.netease.mpay.server.response;

/**
 * Holds the nonce string, timestamp and signature as strings; toString prints all three, quoted,
 * under the label WeixinSignInfoResp.
 */
public class WeixinSignInfo {
    public String nonceStr;
    public String timestamp;
    public String signature;

    @Override
    public String toString() {
        return "WeixinSignInfoResp{" +
                "nonceStr='" + nonceStr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
