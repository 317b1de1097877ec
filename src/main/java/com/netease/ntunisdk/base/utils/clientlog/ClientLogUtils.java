package com.netease.ntunisdk.base.utils.clientlog;

import com.netease.ntunisdk.base.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds client log entries. */
public class ClientLogUtils {
    /** A server call's url and the given name/value pairs of its answer. */
    public static JSONObject serverApiRawInfo(String url, String[] pairs) throws JSONException {
        JSONObject info = new JSONObject().put("url", url);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            info.put(pairs[i], pairs[i + 1]);
        }
        return info;
    }

    public static void addOrderInfo2Json(OrderInfo order, JSONObject json) {
        try {
            json.put("product_id", order.getProductId()).put("order_id", order.getOrderId())
                    .put("sdk_order_id", order.getSdkOrderId()).put("order_etc", order.getOrderEtc());
        } catch (JSONException e) {
            // the keys are not null
        }
    }
}
