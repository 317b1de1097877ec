/*
 * Parses one-step pay JSON into a method name and signed params, or returns null.
 */
package com.netease.mpay.pay.onesteppay;

import android.text.TextUtils;

import com.netease.mpay.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键支付数据
 */
public class OneStepPayParams {

    public final String payMethod;
    public final String signParams;

    public OneStepPayParams(String payMethod, String signParams) {
        this.payMethod = payMethod;
        this.signParams = signParams;
    }

    public static OneStepPayParams parse(String periodPayConfig) {
        if (TextUtils.isEmpty(periodPayConfig)) {
            return null;
        }
        String method = null;
        String param = null;
        try {
            JSONObject jsonObject = new JSONObject(periodPayConfig);
            // optString returns an empty string for a missing key, so a missing value is rejected
            // below like an empty one.
            method = jsonObject.optString("pay_method");
            param = jsonObject.optString("sign_params");
        } catch (JSONException e) {
            // Malformed JSON is only logged; both values stay null and the check below returns
            // null.
            Logger2.logException(e);
        }
        if (TextUtils.isEmpty(method) || TextUtils.isEmpty(param)) {
            return null;
        }
        return new OneStepPayParams(method, param);
    }
}
