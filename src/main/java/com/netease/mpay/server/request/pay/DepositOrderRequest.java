/*
 * Creates a deposit order for a game, then reads back the order id, the pay channels to offer and
 * a default choice. buildParams turns the constructor values into form fields. parseResponse walks
 * pay_methods: it pulls the ecard balance out of the list, drops channels the app's PayChannels
 * check rejects and disabled ones with status 3, and fills one PayChannel for each remaining
 * entry. When the server names no default pay method, the first kept channel becomes the default.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.PayChannels;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.DepositOrderResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositOrderRequest extends ApiRequest {
    String userId;
    String token;
    String price;
    int refer;
    String payOrderId;
    /**
     * Null, true and false are sent as three distinct values, which is why the type is the boxed
     * Boolean.
     */
    Boolean screenOrientation;

    public DepositOrderRequest(String gameId,
                               String userId,
                               String token,
                               String price,
                               int refer,
                               String payOrderId,
                               Boolean screenOrientation) {
        super(1, "/games/" + gameId + "/deposit/orders");
        this.userId = userId;
        this.token = token;
        this.price = price;
        this.refer = refer;
        this.payOrderId = payOrderId;
        this.screenOrientation = screenOrientation;
    }

    @Override
    public ArrayList buildParams(Context ctx) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("id", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("price", price));
        params.add(new NameValuePair("refer", (refer) + ""));
        // pay_order_id is added only for a non-empty id, so null and "" both leave the field out
        // entirely.
        if (!TextUtils.isEmpty(payOrderId)) {
            params.add(new NameValuePair("pay_order_id", payOrderId));
        }
        // Encodes null as "0", true as "1" and false as "2".
        params.add(new NameValuePair("screen_orientation", screenOrientation == null ? "0" : screenOrientation ? "1" : "2"));
        return params;
    }

    @Override
    protected DepositOrderResp parseResponse(Context context, JSONObject json) throws JSONException {
        DepositOrderResp result = new DepositOrderResp();

        JSONObject order = getJsonObject(json, "order");
        result.orderId = getString(order, "id");

        result.defaultPayMethod = getString(json, "default_pay_method", "");
        // Every kept channel starts from this description: the order's price text, or the price
        // that was requested when the reply has none.
        String legacyDescription = getString(order, "price", price);

        JSONArray payChannelArgs = getJsonArray(json, "pay_methods");

        result.payChannels = new ArrayList<>();

        if (payChannelArgs.length() > 0) {
            for (int i = 0; i < payChannelArgs.length(); i++) {
                JSONObject channel = getJsonObject(payChannelArgs, i);

                OrderInit.PayChannel payChannel = new OrderInit.PayChannel();
                payChannel.payMethod = getString(channel, "key");
                // The ecard entry is not listed as a channel; only its balance is recorded before
                // the loop moves on. For example, pay_methods [ecard with balance 500, alipay]
                // gives ecardBalance 500 and one channel.
                if ("ecard".equals(payChannel.payMethod)) {
                    result.ecardBalance = getInt(channel, "balance", 0);
                    continue;
                }
                payChannel.enabled = getBoolean(channel, "enabled");
                // Channels rejected by the local PayChannels check are skipped even when the
                // server enables them.
                if (!PayChannels.isChannelEnabled(context, payChannel.payMethod)) {
                    continue;
                }

                // status is read only for disabled channels. Enabled ones use 0, which never
                // matches the exclusion below.
                int reasonStatus = !payChannel.enabled ? getInt(channel, "status") : 0;

                // disabled channels with status 3 are left out
                if (payChannel.enabled || !(3 == reasonStatus)) {
                    payChannel.name = getString(channel, "name");
                    payChannel.subtitle = getString(channel, "description");
                    payChannel.discountText = getString(channel, "icon_url");

                    payChannel.defaultDesc = legacyDescription;
                    // Enabled channels get a discount price, which defaults to the base
                    // description, plus a discount reason. Disabled channels store the server's
                    // reason text in iconUrl instead.
                    if (payChannel.enabled) {
                        payChannel.discountDesc = getString(channel, "discount_price", legacyDescription);
                        payChannel.customDiscount = getString(channel, "discount_reason", "");
                    } else {
                        payChannel.iconUrl = getString(channel, "reason", "");
                    }

                    payChannel.tags = new ArrayList<>();
                    JSONArray jsonArrTags = getJsonArray(channel, "tag_list");
                    // Tag entries that are not objects, or whose key is empty, are dropped, so
                    // tags holds only keyed tags.
                    if (jsonArrTags != null) {
                        for (int j = 0; j < jsonArrTags.length(); j++) {
                            JSONObject jsonTag = jsonArrTags.optJSONObject(j);
                            if (jsonTag == null) {
                                continue;
                            }
                            String key = getString(jsonTag, "key", "");
                            if (!TextUtils.isEmpty(key)) {
                                OrderInit.ChannelTag tag = new OrderInit.ChannelTag();
                                tag.key = key;
                                tag.imgUrl = getString(jsonTag, "img_url", "");
                                tag.desc = getString(jsonTag, "desc", "");
                                payChannel.tags.add(tag);
                            }
                        }
                    }

                    // Amount options are read only for an enabled mobilecard channel; every other
                    // channel leaves the field unset.
                    if (payChannel.enabled && "mobilecard".equals(payChannel.payMethod)) {
                        payChannel.amountOptionsJson = getString(channel, "select_amounts", "");
                    }

                    payChannel.extraInfo = getString(channel, "guide_download_text", "");
                    payChannel.channelExtra = getString(channel, "guide_download_url", "");
                    payChannel.isDefault = getBoolean(channel, "force_download", false);
                    result.payChannels.add(payChannel);
                }
            }
        }

        // Example: an empty default_pay_method with kept channels [alipay, wxpay] gives alipay.
        // With no kept channels it stays empty.
        if (TextUtils.isEmpty(result.defaultPayMethod)) {
            if (result.payChannels.size() > 0) {
                result.defaultPayMethod = result.payChannels.get(0).payMethod;
            }
        }

        result.defaultShowSize = getInt(json, "default_show_size");

        result.alipayAppId = getString(json, "alipay_app_id", "");

        return result;
    }
}
