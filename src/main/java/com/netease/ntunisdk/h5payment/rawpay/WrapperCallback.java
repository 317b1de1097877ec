/*
 * Binds a method id to the caller's RawPayCallback so that each outcome reaches onFinish tagged
 * with that id. Every variant forwards to the same method, so the code, message and JSON alone
 * tell outcomes apart. onFinish sends one shared empty JSON object, and a null callback drops
 * every result.
 */
package com.netease.ntunisdk.h5payment.rawpay;

import org.json.JSONObject;

public class WrapperCallback {
    private String mMethodId;
    private RawPayCallback mCallback;
    private JSONObject mOriginJson;
    private static final JSONObject EMPTY_JSON = new JSONObject();

    public WrapperCallback(String methodId, RawPayCallback callback, JSONObject originJson) {
        this.mMethodId = methodId;
        this.mCallback = callback;
        this.mOriginJson = originJson;
    }

    void onSuccess(JSONObject json) {
        if (mCallback != null) {
            mCallback.onFinish(mMethodId, json, 0, "success");
        }
    }

    void onSuccess(JSONObject json, int code, String msg) {
        if (mCallback != null) {
            mCallback.onFinish(mMethodId, json, code, msg);
        }
    }

    void onFailure(JSONObject json, int code, String msg) {
        if (mCallback != null) {
            mCallback.onFinish(mMethodId, json, code, msg);
        }
    }

    void onFinish(int code, String msg) {
        if (mCallback != null) {
            mCallback.onFinish(mMethodId, EMPTY_JSON, code, msg);
        }
    }
}
