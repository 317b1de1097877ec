/*
 * Starts each request's parameters from the bus's platform, session and order ids, then can add
 * the current business type. build returns the same object the builder filled.
 */
package com.netease.epay.sdk.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.Bus;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * The common parameters of an SDK request: the flow's platform, session and order.
 */
public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public JsonBuilder() {
        Bus bus = BaseData.getBus();
        put("platformId", bus.orderPlatformId);
        put("sessionId", bus.sessionId);
        put("orderId", bus.orderId);
    }

    /**
     * Skips null or empty values, so when the bus lacks an id the key is absent rather than empty.
     */
    private void put(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            LogicUtil.jsonPut(json, key, value);
        }
    }

    public JsonBuilder addBizType() {
        if (CoreData.biz != null) {
            put("bizType", CoreData.biz.type);
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
