package com.netease.mpay.bridge;

import org.json.JSONObject;

/** Result of a cloud-game call. */
public interface JsonCallback {
    void onResult(JSONObject result);
}
