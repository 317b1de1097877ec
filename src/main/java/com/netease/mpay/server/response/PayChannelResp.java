/*
 * Holds a payment channel's settings and can copy three of them onto an OrderInit.PayChannel,
 * overwriting that channel's fields.
 */
package com.netease.mpay.server.response;

public class PayChannelResp extends BaseResponse {

    public int channelId;
    public boolean enabled;
    public String signKey;
    public String returnUrl;
    public String notifyUrl;

    public void applyTo(OrderInit.PayChannel channel) {
        channel.balance = channelId;
        channel.name = returnUrl;
        channel.subtitle = notifyUrl;
    }
}
