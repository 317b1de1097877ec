/*
 * Receives MPayBridge.pay results: data on success, or code, message and data on failure.
 */
package com.netease.mpay.bridge;

import org.json.JSONObject;

public interface DataCallback {
    void onSuccess(JSONObject reData);

    void onFailed(int errCode, String errMsg, JSONObject reData);
}
