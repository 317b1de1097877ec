package com.netease.epay.sdk.controller;

import android.app.Activity;

import org.json.JSONObject;

/**
 * A flow's result: its code ("000000" is success), message, data and the activity it ended in.
 */
public class ControllerResult {
    public final String code;
    public final String msg;
    public final JSONObject otherParams;
    public final Activity activity;
    public final boolean isSuccess;

    public ControllerResult(String code, String msg, JSONObject otherParams, Activity activity) {
        this.code = code;
        this.msg = msg;
        this.otherParams = otherParams;
        this.activity = activity;
        this.isSuccess = "000000".equals(code);
    }
}
