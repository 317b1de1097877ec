/*
 * Loads an order and the channels to offer for it: buildParams sends the device, token and the
 * sign-pay and auto-pay switches, and parseResponse reads the order's fields, then walks
 * pay_methods and turns each channel that passes the local channel check into an
 * OrderInit.PayChannel. A channel's price text falls back on the order's display price, so the
 * order fields are set before the loop. Channels are added in the order the server lists them.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.PayChannels;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads an order that the game created and the channels it can be paid with (the pay_methods list of the deposit
 * order's answer); signPay asks for the sign pay channels.
 */
public class OrderInitRequest extends ApiRequest {
    private final String deviceId;
    private final String token;
    private final boolean signPay;
    private final Boolean autoPay;

    public OrderInitRequest(String gameId, String deviceId, String token, String orderId, boolean signPay, Boolean autoPay) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/init");
        this.deviceId = deviceId;
        this.token = token;
        this.signPay = signPay;
        this.autoPay = autoPay;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("sign_pay", signPay ? "1" : "0"));
        // autoPay has three states: null sends an empty value, true sends "1" and false sends "0";
        // the boxed Boolean is unboxed only after the null check.
        params.add(new NameValuePair("auto_pay", autoPay == null ? "" : (autoPay ? "1" : "0")));
        return params;
    }

    /**
     * The order's fields, and the answer's: default_pay_method (the channel selected at first), last_pay_method (the
     * last-pay shortcut), guide_pay_method (the pay guide), alipay_app_id, default_show_size (channels shown before
     * "more"). Each enabled channel that the app can pay with: its price (discount_price, else the order's), its
     * description, tags, balance (ecard), amounts (mobilecard), one-step pay (opened_one_step_pay) and sub-methods.
     */
    @Override
    protected OrderInit parseResponse(Context context, JSONObject json) throws JSONException {
        JSONObject order = getJSONObject(json, "order");
        OrderInit init = new OrderInit();
        init.orderId = getString(order, "id");
        init.orderName = getString(order, "name", "");
        init.price = getString(order, "price", "");
        init.discountPrice = getString(order, "discount_price", "");
        init.payType = getInt(order, "pay_type");
        init.productName = getString(json, "default_pay_method", "");
        init.productId = getString(json, "last_pay_method", "");
        init.productDesc = getString(json, "guide_pay_method", "");
        init.callbackUrl = getString(json, "alipay_app_id", "");
        init.payMode = getInt(json, "default_show_size");
        JSONArray channels = getJsonArray(json, "pay_methods");
        // A missing pay_methods array adds no channel; the null check sits in the loop condition,
        // so the absent and empty cases take the same path.
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject channel = getJsonObject(channels, i);
            OrderInit.PayChannel payChannel = new OrderInit.PayChannel();
            payChannel.payMethod = getString(channel, "key");
            // An absent enabled counts as true; it is read before the filter below but kept only
            // for channels that pass it.
            payChannel.enabled = getBoolean(channel, "enabled", true);
            // Channels that PayChannels.isChannelEnabled rejects are skipped before any other
            // field is read, so they never reach payChannels.
            if (!PayChannels.isChannelEnabled(context, payChannel.payMethod)) {
                continue;
            }
            payChannel.name = getString(channel, "name", "");
            payChannel.subtitle = getString(channel, "description", "");
            payChannel.discountText = getString(channel, "icon_url", "");
            // getDisplayPrice is taken from init, whose price fields were set above, so this loop
            // relies on that order of steps.
            payChannel.defaultDesc = init.getDisplayPrice();
            payChannel.discountDesc = getString(channel, "discount_price", init.getDisplayPrice());
            // Enabled channels get an empty string here; only disabled ones carry the server's
            // reason.
            payChannel.iconUrl = payChannel.enabled ? "" : getString(channel, "reason", "");
            payChannel.balance = getInt(channel, "balance", 0);
            payChannel.amountOptionsJson = getString(channel, "select_amounts", "");
            payChannel.extraInfo = getString(channel, "guide_download_text", "");
            payChannel.channelExtra = getString(channel, "guide_download_url", "");
            payChannel.flagPending = getBoolean(channel, "opened_one_step_pay", false);
            payChannel.tags = new ArrayList();
            JSONArray tags = getJsonArray(channel, "tag_list");
            for (int j = 0; tags != null && j < tags.length(); j++) {
                // optJSONObject gives null for an entry that is not an object, and such entries
                // are skipped instead of failing the whole answer.
                JSONObject jsonTag = tags.optJSONObject(j);
                if (jsonTag != null) {
                    OrderInit.ChannelTag tag = new OrderInit.ChannelTag();
                    tag.key = getString(jsonTag, "key", "");
                    tag.imgUrl = getString(jsonTag, "img_url", "");
                    tag.desc = getString(jsonTag, "desc", "");
                    payChannel.tags.add(tag);
                }
            }
            // parseJson runs after all the named fields are set and gets the same channel object.
            payChannel.parseJson(channel);
            init.payChannels.add(payChannel);
        }
        return init;
    }
}
