/*
 * Receives the final code, message and JSON of a raw H5 payment request.
 */
package com.netease.ntunisdk.h5payment.rawpay;

import org.json.JSONObject;

public interface RawPayCallback {
    void onFinish(String methodId, JSONObject responseData, int code, String message);
}
