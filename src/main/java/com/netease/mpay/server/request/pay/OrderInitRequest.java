package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Loads an order that the game created and the channels it can be paid with; signPay asks for the sign pay channels. */
public class OrderInitRequest extends ApiRequest {
    private final String gameId;
    private final String deviceId;
    private final String orderId;
    private final String extraData;
    private final boolean signPay;
    private final Boolean autoPay;

    public OrderInitRequest(String gameId, String deviceId, String orderId, String extraData, boolean signPay, Boolean autoPay) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/init");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.orderId = orderId;
        this.extraData = extraData;
        this.signPay = signPay;
        this.autoPay = autoPay;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("extra_data", extraData));
        params.add(new NameValuePair("sign_pay", signPay ? "1" : "0"));
        params.add(new NameValuePair("auto_pay", autoPay == null ? "" : (autoPay ? "1" : "0")));
        return params;
    }

    @Override
    protected OrderInit parseResponse(Context context, JSONObject json) throws JSONException {
        JSONObject order = getJSONObject(json, "order");
        OrderInit init = new OrderInit();
        init.orderId = getString(order, "id");
        init.orderName = getString(order, "name", "");
        init.productName = getString(order, "product_name", "");
        init.price = getString(order, "price", "");
        init.discountPrice = getString(order, "discount_price", "");
        init.payType = getInt(order, "pay_type");
        JSONArray channels = getJsonArray(json, "pay_channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject channel = getJsonObject(channels, i);
            OrderInit.PayChannel payChannel = new OrderInit.PayChannel();
            payChannel.payMethod = getString(channel, "key");
            payChannel.name = getString(channel, "name", "");
            payChannel.enabled = getBoolean(channel, "enabled", true);
            init.payChannels.add(payChannel);
        }
        return init;
    }
}
