package com.netease.ntunisdk;

import org.json.JSONException;
import org.json.JSONObject;

/** The respCode and respMsg of a channel's reply to an extendFunc call. */
public enum ExtendCode {
    SUCCESS(0, "success"),
    NO_EXIST_METHOD(1, "methodId not exist"),
    UNKNOWN_ERROR(10000, "未知错误");

    private final int code;
    private final String describe;

    ExtendCode(int code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    public int getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }

    /** Puts the code into the request, which becomes the reply. */
    public static void formatResult(JSONObject json, ExtendCode code) {
        try {
            json.put("respCode", code.code);
            json.put("respMsg", code.describe);
        } catch (JSONException e) {
            // the keys are not null
        }
    }
}
